package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.QueueItem;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.QueueItemRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player's production queue of one kind, one item per type, as FossilBuildingController keeps
 * its own: an order adds amount and days to the type's item, every day takes one day off, and a unit
 * is finished each day the days left fit into the time the remaining units still need. A batch
 * queue (drafts, drills) instead finishes the whole amount when its days run out.
 */
public abstract class BuildQueueController<E extends Enum<E>, Q extends QueueItem> implements GameControllerObserver {

    protected final List<Q> queueItems;
    private final QueueItemType queueItemType;

    @SuppressWarnings("unchecked")
    protected BuildQueueController(QueueItemType queueItemType) {
        this.queueItemType = queueItemType;
        List<? extends QueueItem> stored = new QueueItemRepository().listAll("COUNTRY_ID", PlayerCountry.getInstance().getId(), queueItemType);
        queueItems = stored == null ? new ArrayList<>() : new ArrayList<>((List<Q>) stored);
    }

    protected abstract Q createItem(E type, BigInteger amount, BigInteger days, int countryId);

    /** Days one unit of the type takes without bonuses. */
    protected abstract double getBaseDays(E type);

    /** Production speed: base days are divided by it. */
    protected BigDecimal getSpeedCoeff(E type) {
        return BigDecimal.ONE;
    }

    /** Called once for every finished unit. */
    protected abstract void complete(E type, long amount);

    /** A batch queue finishes all its units together once the days run out. */
    protected boolean isBatch() {
        return false;
    }

    /** Called after each day, for screens to refresh. */
    protected void queueChanged() {
    }

    @SuppressWarnings("unchecked")
    protected E typeOf(Q item) {
        return (E) (Object) item.getType();
    }

    public Q getItem(E type) {
        for (Q item : queueItems) {
            if (typeOf(item) == type) {
                return item;
            }
        }
        return null;
    }

    public BigInteger getQueueSize(E type) {
        Q item = getItem(type);
        return item == null ? BigInteger.ZERO : item.getAmount();
    }

    public BigInteger getDaysLeft(E type) {
        Q item = getItem(type);
        return item == null ? BigInteger.ZERO : item.getDaysLeft();
    }

    /** The formatted date the type's queue finishes, "" when nothing is queued. */
    public String getEndDate(E type) {
        BigInteger daysLeft = getDaysLeft(type);
        if (daysLeft.signum() == 0 || getQueueSize(type).signum() == 0) {
            return "";
        }
        return CalendarController.getInstance().getFormatTime(daysLeft);
    }

    /** Days for amount units: base days divided by the speed, one decimal, at least one day a unit. */
    public BigDecimal calculateDays(E type, BigInteger amount) {
        BigDecimal count = isBatch() ? BigDecimal.ONE.min(new BigDecimal(amount)) : new BigDecimal(amount);
        BigDecimal days = count.multiply(BigDecimal.valueOf(getBaseDays(type)))
                .divide(getSpeedCoeff(type), 1, RoundingMode.HALF_UP);
        return days.compareTo(count) < 0 ? count : days;
    }

    public void addToQueue(E type, BigInteger amount) {
        BigDecimal daysTemp = calculateDays(type, amount);
        BigInteger days = daysTemp.compareTo(BigDecimal.ONE) < 0 ? BigInteger.ONE
                : daysTemp.setScale(0, RoundingMode.HALF_UP).toBigInteger();
        Q item = getItem(type);
        if (item == null) {
            item = createItem(type, amount, days, PlayerCountry.getInstance().getId());
            new QueueItemRepository().save(item, queueItemType);
            queueItems.add(item);
        } else {
            item.setAmount(item.getAmount().add(amount));
            item.setDaysLeft(isBatch() ? item.getDaysLeft().max(days) : item.getDaysLeft().add(days));
            new DatabaseRepositoryImpl().update(item);
        }
    }

    /** Empties the type's queue without refund; the item is kept for later orders. */
    public void removeAllFromQueue(E type) {
        Q item = getItem(type);
        if (item != null) {
            item.setAmount(BigInteger.ZERO);
            item.setDaysLeft(BigInteger.ZERO);
            new DatabaseRepositoryImpl().update(item);
        }
    }

    /** Finishes every queued unit of the item at once (instant build). */
    public void endZeroDay(Q item) {
        if (item == null || item.getAmount().signum() <= 0) {
            return;
        }
        complete(typeOf(item), item.getAmount().longValue());
        item.setAmount(BigInteger.ZERO);
        item.setDaysLeft(BigInteger.ZERO);
        new DatabaseRepositoryImpl().update(item);
        queueChanged();
    }

    /**
     * Rescales the days left of every item by the factor (above 1 shortens, below 1 lengthens),
     * kept between one day per unit (one day for a batch) and the full time.
     */
    public void changeDaysLeft(BigDecimal coefficient) {
        for (Q item : queueItems) {
            if (item.getAmount().signum() == 0) {
                continue;
            }
            BigInteger max = calculateDays(typeOf(item), item.getAmount()).toBigInteger();
            BigInteger change = new BigDecimal(item.getDaysLeft()).multiply(coefficient.subtract(BigDecimal.ONE))
                    .setScale(0, RoundingMode.UP).toBigInteger();
            BigInteger min = isBatch() ? BigInteger.ONE : item.getAmount();
            BigInteger days = item.getDaysLeft().subtract(change).max(min).min(max);
            item.setDaysLeft(days);
        }
        queueChanged();
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        for (int i = queueItems.size() - 1; i >= 0; i--) {
            Q item = queueItems.get(i);
            if (item.getAmount().signum() == 0) {
                if (item.getDaysLeft().signum() != 0) {
                    item.setDaysLeft(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(item);
                }
                continue;
            }
            item.setDaysLeft(item.getDaysLeft().subtract(BigInteger.ONE).max(BigInteger.ZERO));
            if (isBatch()) {
                if (item.getDaysLeft().signum() == 0) {
                    endZeroDay(item);
                }
                continue;
            }
            BigDecimal remainingDays = calculateDays(typeOf(item), item.getAmount().subtract(BigInteger.ONE));
            if (new BigDecimal(item.getDaysLeft()).compareTo(remainingDays) <= 0) {
                complete(typeOf(item), 1);
                item.setAmount(item.getAmount().subtract(BigInteger.ONE));
                new DatabaseRepositoryImpl().update(item);
            }
        }
        queueChanged();
    }
}
