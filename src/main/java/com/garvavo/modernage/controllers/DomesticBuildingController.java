/*
 * Runs the player's domestic building queue on top of BuildQueueController, supplying the base
 * days, the speed factor, item creation and the completion step that the inherited queue logic
 * calls. When a queued batch finishes, complete hands it to buildBuilding, which raises the
 * country's building count, adds to the electricity draw, saves the building and reports to the
 * BUILD mission; a news entry follows. The electricity total is a running sum held only in memory.
 * The constructor seeds it from the buildings already owned, and every later change of a building
 * count must pass through addElectricity or decElectricity to keep it in step.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.DomesticBuildingQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's queue of food and goods buildings (farms, mills, tailors …) and the electricity the
 * built ones draw. Building speed follows the laws, the religion and the building officer.
 */
public class DomesticBuildingController extends BuildQueueController<DomesticBuildingType, DomesticBuildingQueueItem> {

    /**
     * Created on first use by getInstance; after reset the next call builds a fresh controller
     * that re-sums electricity from the country's current buildings.
     */
    private static DomesticBuildingController ourInstance;

    /**
     * Sum of amount times per-building energy over all owned buildings; it is never reloaded from
     * storage after construction.
     */
    private double electricityConsumption;

    private DomesticBuildingController() {
        super(QueueItemType.DOMESTIC_BUILDING);
        // Seeds the running total: for example, 3 farms at energy 2 plus 1 mill at energy 5 give
        // 11.
        for (DomesticBuilding building : PlayerCountry.getInstance().getDomesticBuildings()) {
            addElectricity(building.getType(), building.getAmount());
        }
    }

    public static DomesticBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DomesticBuildingController();
        }
        return ourInstance;
    }

    /**
     * Only drops the static reference; an instance a caller still holds keeps working, and the
     * next getInstance builds a new one.
     */
    public void reset() {
        ourInstance = null;
    }

    public List<DomesticBuildingQueueItem> getDomesticBuildingQueueItems() {
        // Returns the queue list itself, not a copy, so callers see later changes and any change
        // they make alters the queue.
        return queueItems;
    }

    public DomesticBuildingQueueItem getDomesticBuildingQueueItem(DomesticBuildingType type) {
        return getItem(type);
    }

    public BigInteger getDomesticBuildingQueueItemsByType(DomesticBuildingType type) {
        return getQueueSize(type);
    }

    public void addBuildingToQueue(DomesticBuildingType type, BigInteger amount) {
        addToQueue(type, amount);
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    public void addElectricity(DomesticBuildingType type, long amount) {
        // Example: adding 4 buildings whose cost gives energy 3 raises the total by 12; a negative
        // amount lowers it, like decElectricity.
        electricityConsumption += amount * DomesticBuildFactory.costBuild(type).getEnergy();
    }

    public void decElectricity(DomesticBuildingType type, long amount) {
        // The total is not clamped, so removing more than was added leaves it negative.
        electricityConsumption -= amount * DomesticBuildFactory.costBuild(type).getEnergy();
    }

    @Override
    protected DomesticBuildingQueueItem createItem(DomesticBuildingType type, BigInteger amount, BigInteger days, int countryId) {
        return new DomesticBuildingQueueItem(type, amount, days, countryId);
    }

    @Override
    protected double getBaseDays(DomesticBuildingType type) {
        return DomesticBuildFactory.costBuild(type).getTime();
    }

    @Override
    protected BigDecimal getSpeedCoeff(DomesticBuildingType type) {
        // Shares the army building queue's speed factor, so both queues speed up or slow down
        // together.
        return ArmyBuildingController.buildSpeedCoeff();
    }

    @Override
    protected void complete(DomesticBuildingType type, long amount) {
        buildBuilding(type, amount);
        // The news text reuses the military building completion string, with the type's production
        // name inserted.
        NewsController.getInstance().addNews(GameEngineController.getString(R.string.news_military_building_complete,
                GameEngineController.getString(StringsFactory.getProductionBuild(String.valueOf(type)))), 100);
    }

    @Override
    protected void queueChanged() {
        // Refreshes the domestic production screen after any queue change.
        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
    }

    /** Adds finished buildings of the type to the player's country; they count for its BUILD mission. */
    public void buildBuilding(DomesticBuildingType type, long amount) {
        DomesticBuilding building = PlayerCountry.getInstance().getDomesticBuildingByType(type);
        // The long sum is cast to int, so a total above Integer.MAX_VALUE wraps around.
        building.setAmount((int) (building.getAmount() + amount));
        // Keeps the electricity total in step with the new count before the building is saved.
        addElectricity(type, amount);
        new DatabaseRepositoryImpl().update(building);
        MissionsController missionsController = MissionsController.getInstance();
        // When there is no missions controller, the mission update is skipped and the buildings
        // still count.
        if (missionsController != null) missionsController.updateMission(MissionType.BUILD, type.toString(), amount);
    }

    /** Adds buildings taken over from another country; types missing from the map stay as they are. */
    public void addDomesticBuildings(HashMap<DomesticBuildingType, Integer> buildings) {
        for (Map.Entry<DomesticBuildingType, Integer> entry : buildings.entrySet()) {
            // Null, zero or negative counts are skipped, leaving buildings and electricity
            // unchanged; each positive entry goes through buildBuilding and so also counts for the
            // BUILD mission.
            if (entry.getValue() != null && entry.getValue() > 0) {
                buildBuilding(entry.getKey(), entry.getValue());
            }
        }
    }
}
