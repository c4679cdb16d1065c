package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.fragments.ProductionMilitaryFragment;
import com.garvavo.modernage.models.ArmyUnitQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

/**
 * The player's draft queue: units of each type being trained. Finished units join the army; the
 * religion changes the draft speed.
 */
public class DraftController extends BuildQueueController<ArmyUnitType, ArmyUnitQueueItem> {

    private static DraftController ourInstance;

    private DraftController() {
        super(QueueItemType.ARMY_UNIT);
    }

    public static DraftController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DraftController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<ArmyUnitQueueItem> getArmyUnitQueueItems() {
        return queueItems;
    }

    public ArmyUnitQueueItem getArmyUnitsQueueItem(ArmyUnitType type) {
        return getItem(type);
    }

    public BigInteger getArmyUnitsInQueue(ArmyUnitType type) {
        return getQueueSize(type);
    }

    /** Drops the type's draft; the units are not trained. */
    public void removeFromQueue(ArmyUnitType type) {
        removeAllFromQueue(type);
    }

    /** Cuts the days left of every draft down to what the current speed needs. */
    public void updateUnitBuildingTime() {
        for (ArmyUnitQueueItem item : queueItems) {
            BigInteger needed = calculateDays(typeOf(item), item.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger();
            if (item.getDaysLeft().compareTo(needed) > 0) {
                item.setDaysLeft(needed);
                new DatabaseRepositoryImpl().update(item);
            }
        }
        queueChanged();
    }

    /** Restarts every draft from its full time, as after an army embargo. */
    public void resetDaysLeft() {
        for (ArmyUnitQueueItem item : queueItems) {
            if (item.getAmount().signum() > 0) {
                item.setDaysLeft(calculateDays(typeOf(item), item.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger());
                new DatabaseRepositoryImpl().update(item);
            }
        }
    }

    @Override
    protected boolean isBatch() {
        return true;
    }

    @Override
    protected ArmyUnitQueueItem createItem(ArmyUnitType type, BigInteger amount, BigInteger days, int countryId) {
        return new ArmyUnitQueueItem(type, amount, days, countryId);
    }

    @Override
    protected double getBaseDays(ArmyUnitType type) {
        return ArmyUnitFactory.costBuild(type).getTime();
    }

    @Override
    protected BigDecimal getSpeedCoeff(ArmyUnitType type) {
        return BigDecimal.ONE.divide(GameEngineController.getInstance().getReligionController().getArmyDraftSpeed(), 4, RoundingMode.HALF_UP);
    }

    /** Trained units join the army, and their upkeep is added for the days left of the period. */
    @Override
    protected void complete(ArmyUnitType type, long amount) {
        PlayerCountry player = PlayerCountry.getInstance();
        player.addArmyUnitByType(type, BigDecimal.valueOf(amount));
        player.updateAddMaintenanceArmy(type, BigDecimal.valueOf(amount));
        UpdatesListener.update(ArmyUnitUpdated.class);
    }

    @Override
    protected void queueChanged() {
        UpdatesListener.updateFrag(ProductionMilitaryFragment.class);
    }
}
