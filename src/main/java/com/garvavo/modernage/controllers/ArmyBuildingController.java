/*
 * Keeps the player's army-building queue on top of BuildQueueController and tracks the electricity
 * that finished buildings draw. The base class schedules and ticks the queue and calls complete,
 * which lands in buildBuilding. buildBuilding raises the building count, stores it, adds to the
 * electricity total and reports to the BUILD mission. The constructor fills the electricity total
 * from the buildings the player already has.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.ArmyBuildingFactory;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.ArmyBuildingQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * The player's queue of army buildings (barracks, stables, shipyards …) and the electricity the
 * built ones draw. Building speed follows the laws, the religion and the building officer.
 */
public class ArmyBuildingController extends BuildQueueController<ArmyBuildType, ArmyBuildingQueueItem> {

    /**
     * Shared instance; reset drops it, so the next getInstance rebuilds the queue from storage and
     * recomputes electricity from the player's buildings.
     */
    private static ArmyBuildingController ourInstance;

    /**
     * Running total in step with the building counts: each building's amount times its
     * per-building draw, raised again by every buildBuilding call.
     */
    private double electricityConsumption;

    private ArmyBuildingController() {
        super(QueueItemType.ARMY_BUILDING);
        for (ArmyBuilding building : PlayerCountry.getInstance().getArmyBuildings()) {
            // For example, 3 buildings drawing 2.5 each add 7.5.
            electricityConsumption += building.getAmount() * ArmyBuildingFactory.getElectricityConsumption(building.getType());
        }
    }

    public static ArmyBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ArmyBuildingController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<ArmyBuildingQueueItem> getArmyBuildingQueueItems() {
        return queueItems;
    }

    public ArmyBuildingQueueItem getArmyBuildingQueueItem(ArmyBuildType type) {
        return getItem(type);
    }

    /**
     * The amount still queued for the type, or zero when the type has no queue item.
     */
    public BigInteger getArmyBuildingQueueItemsByType(ArmyBuildType type) {
        return getQueueSize(type);
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    @Override
    protected ArmyBuildingQueueItem createItem(ArmyBuildType type, BigInteger amount, BigInteger days, int countryId) {
        return new ArmyBuildingQueueItem(type, amount, days, countryId);
    }

    @Override
    protected double getBaseDays(ArmyBuildType type) {
        return ArmyBuildingFactory.getDays(type);
    }

    @Override
    protected BigDecimal getSpeedCoeff(ArmyBuildType type) {
        // Every type gets the same coefficient; with 1.25 and 10 base days, calculateDays gives
        // 8.0 days a unit.
        return buildSpeedCoeff();
    }

    /** Laws, religion and the building officer together; 1 is the normal speed. */
    static BigDecimal buildSpeedCoeff() {
        GameEngineController engine = GameEngineController.getInstance();
        // Product of three factors, so a 1 from each keeps the normal speed.
        return engine.getLawsController().getFactoriesMinesBuildCoeff()
                .multiply(engine.getReligionController().getBuildSpeedCoeff())
                .multiply(OfficersController.getInstance().getBuildSpeedCoeff());
    }

    @Override
    protected void complete(ArmyBuildType type, long amount) {
        // The base class passes 1 for each unit finished on a day, or the whole queued amount on
        // an instant build.
        buildBuilding(type, amount);
    }

    @Override
    protected void queueChanged() {
        UpdatesListener.updateFrag(DraftBuildFragment.class);
    }

    /** Adds finished buildings of the type to the player's country; they count for its BUILD mission. */
    public void buildBuilding(ArmyBuildType type, long amount) {
        ArmyBuilding building = PlayerCountry.getInstance().getArmyBuildingByType(type);
        building.setAmount(building.getAmount() + amount);
        // Adds only the new buildings' draw, so the total keeps matching the counts.
        electricityConsumption += amount * ArmyBuildingFactory.getElectricityConsumption(type);
        new DatabaseRepositoryImpl().update(building);
        MissionsController missionsController = MissionsController.getInstance();
        // The mission update is skipped when getInstance yields null.
        if (missionsController != null) missionsController.updateMission(MissionType.BUILD, type.toString(), amount);
    }
}
