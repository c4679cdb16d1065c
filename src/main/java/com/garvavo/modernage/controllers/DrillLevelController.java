package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.fragments.DraftDrillFragment;
import com.garvavo.modernage.fragments.DrillFragment;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.DrillLevelQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * Drills raise the level of a unit type: each queued drill of a type finishes as one batch and adds
 * its amount of levels. Every game day of drilling costs gold; forges speed the drills up. The day
 * rule runs once per game date, so screens may call it to catch up safely.
 */
public class DrillLevelController extends BuildQueueController<ArmyUnitType, DrillLevelQueueItem> {

    private static final double DAYS_PER_LEVEL = 10;
    /** Share of the daily maintenance of the drilled units paid as drill cost. */
    private static final double DRILL_COST_COEFF = 0.5;

    private static DrillLevelController ourInstance;

    private Date lastDate;

    private DrillLevelController() {
        super(QueueItemType.DRILL_LEVEL);
        lastDate = CalendarController.getInstance().getCurrentDateTime();
    }

    public static DrillLevelController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DrillLevelController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<DrillLevelQueueItem> getDrillLevelQueueItems() {
        return queueItems;
    }

    public DrillLevelQueueItem getBuildingByType(ArmyUnitType type) {
        return getItem(type);
    }

    /** Gold per day of all running drills. */
    public BigDecimal calculateTotalDrillCost() {
        BigDecimal cost = BigDecimal.ZERO;
        for (DrillLevelQueueItem item : queueItems) {
            if (item.getAmount().signum() > 0) {
                ArmyUnit unit = PlayerCountry.getInstance().getArmyUnitByType(typeOf(item));
                cost = cost.add(PlayerCountry.getInstance().getArmyUnitMaintenanceCost(typeOf(item), new BigDecimal(unit.getAmount()))
                        .multiply(BigDecimal.valueOf(DRILL_COST_COEFF)));
            }
        }
        return cost;
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        if (currentDate.equals(lastDate)) {
            return;
        }
        lastDate = currentDate;
        super.dayChangedEvent(currentDate);
    }

    @Override
    protected boolean isBatch() {
        return true;
    }

    @Override
    protected DrillLevelQueueItem createItem(ArmyUnitType type, BigInteger amount, BigInteger days, int countryId) {
        return new DrillLevelQueueItem(type, amount, days, countryId);
    }

    /** Each level takes longer: ten days for the first, twenty for the second … */
    @Override
    protected double getBaseDays(ArmyUnitType type) {
        return DAYS_PER_LEVEL * (PlayerCountry.getInstance().getArmyUnitByType(type).getLevel() + 1)
                / ArmyUnitFactory.getArmyUnitSpeed(type);
    }

    @Override
    protected BigDecimal getSpeedCoeff(ArmyUnitType type) {
        return PlayerCountry.getInstance().getDrillUnitSpeedCoeff();
    }

    @Override
    protected void complete(ArmyUnitType type, long amount) {
        ArmyUnit unit = PlayerCountry.getInstance().getArmyUnitByType(type);
        unit.setLevel((int) (unit.getLevel() + amount));
        new DatabaseRepositoryImpl().update(unit);
    }

    @Override
    protected void queueChanged() {
        UpdatesListener.updateFrag(DrillFragment.class);
        UpdatesListener.updateFrag(DraftDrillFragment.class);
    }
}
