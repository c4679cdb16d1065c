/*
 * Each game day, the bonus is recomputed first. Then, for every domestic good, the output of the
 * player's buildings is added to the stock, the population's consumption is subtracted, and the
 * result is stored, clamped at zero. One building's output is its base per-day value times one
 * plus the artisans bonus and the shared bonus, times the ideology factor. When fossil power falls
 * short, that output is also scaled by the electricity share. The player's warned-food flag keeps
 * the shortage message from repeating: it is set with the first message and cleared only on a day
 * with no shortage.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.DomesticBuildingFactory;
import com.garvavo.modernage.messages.WarningFoodMessage;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Food and goods, as FossilResourcesController does for fossils: every day each domestic building
 * produces its output (raised by the artisans, the laws, the religion, the food research and the
 * ideology, cut by a shortage of electricity) and the population eats and uses its share per person.
 * The first shortage of a good is reported once, until every good suffices again.
 */
public class DomesticResourcesController implements GameControllerObserver {

    /**
     * Created on first use; after reset the next getInstance builds a new one and reads the bonus
     * again.
     */
    private static DomesticResourcesController ourInstance;

    /**
     * Sum of the extra fractions from laws, religion and food research; the constructor fills it
     * at once through recalculateBonus.
     */
    private BigDecimal bonus = BigDecimal.ZERO;
    /**
     * Ideology production factor, applied to the whole multiplier rather than added to it.
     */
    private BigDecimal coef = BigDecimal.ONE;

    private DomesticResourcesController() {
        recalculateBonus();
    }

    public static DomesticResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DomesticResourcesController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    /** Re-reads the shared bonus (laws, religion, food research) and the ideology factor. */
    public void recalculateBonus() {
        LawsController laws = LawsController.getInstance();
        // Each law coefficient counts only its part above one. For example, law coefficients 1.1
        // and 1.05, religion 0.1 and food level 2 give 0.1 + 0.05 + 0.1 + 0.1 = 0.35.
        bonus = laws.getCivilianProductionAmountCoeff().subtract(BigDecimal.ONE)
                .add(laws.getCivilianProductionSpeedCoeff().subtract(BigDecimal.ONE))
                .add(ReligionController.getInstance().getFoodAndResourcesSpeed())
                .add(BigDecimal.valueOf(ResearchController.getInstance().getResearch().getFoodLevel() * 0.05));
        coef = BigDecimal.valueOf(IdeologyController.getInstance().getProductionCof());
    }

    /** Output of one building of the type a day, to two decimals. */
    public BigDecimal getBuildingProductionPerDay(DomesticBuildingType type) {
        // Example: artisans bonus 0.2, bonus 0.35 and ideology factor 1.1 give (1 + 0.2 + 0.35) ×
        // 1.1 = 1.705.
        BigDecimal multiplier = BigDecimal.ONE.add(PlayerCountry.getInstance().getArtisansBonus(false)).add(bonus).multiply(coef);
        BigDecimal amount = BigDecimal.valueOf(DomesticBuildFactory.costBuild(type).getPerDay()).multiply(multiplier);
        FossilResourcesController fossil = FossilResourcesController.getInstance();
        // Only a power shortfall scales output: 10 a day at 1.705 is 17.05, and at an electricity
        // share of 0.6 it drops to 10.23.
        if (!fossil.isElectricityEnough()) {
            amount = amount.multiply(fossil.getElectricityPercent());
        }
        // Rounded per building before the count multiplies it, so the daily total is this rounded
        // value times the number of buildings.
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getDomesticResourceDailyProduction(DomesticBuildingType type) {
        DomesticBuilding building = PlayerCountry.getInstance().getDomesticBuildingByType(type);
        // A type with no entry in the country yields zero instead of failing.
        return building == null ? BigDecimal.ZERO
                : getBuildingProductionPerDay(type).multiply(BigDecimal.valueOf(building.getAmount()));
    }

    public BigDecimal getDomesticResourceDailyConsumption(DomesticBuildingType type) {
        // Consumption scales with the whole population: for example, 1,000,000 people at 0.002
        // each use 2000.00 a day.
        return PlayerCountry.getInstance().getResourcesByType(OtherResourceType.POPULATION)
                .multiply(BigDecimal.valueOf(DomesticBuildingFactory.getPerManPerDay(type)))
                .setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        // Refreshing first makes law, religion, research and ideology changes made since the last
        // day count today.
        recalculateBonus();
        PlayerCountry player = PlayerCountry.getInstance();
        DomesticBuildingType shortage = null;
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            // A meeting restriction zeroes the output for the type, but consumption still applies
            // and the mission is credited with zero.
            BigDecimal produced = MeetingsController.getInstance().getProductionRestricted(String.valueOf(type))
                    ? BigDecimal.ZERO : getDomesticResourceDailyProduction(type);
            // Stock plus output minus consumption: for example, 50 + 30 − 100 gives −70, which is
            // stored as zero and marks a shortage.
            BigDecimal amount = player.getResourcesByType(type).add(produced).subtract(getDomesticResourceDailyConsumption(type));
            if (amount.signum() < 0) {
                amount = BigDecimal.ZERO;
                // Only the first short type in enum order is kept, and it is the one named in the
                // message.
                if (shortage == null) {
                    shortage = type;
                }
            }
            player.setResourcesByType(type, amount);
            MissionsController missionsController = MissionsController.getInstance();
            if (missionsController != null) missionsController.updateMission(MissionType.PRODUCE, type.toString(), produced.doubleValue());
        }
        // The message goes out only when the flag moves from 0 to 1. Later short days send nothing
        // until a day with every good covered resets it.
        if (shortage != null && player.getWarnedFood() == 0) {
            player.setWarnedFood(1);
            GameEngineController.getInstance().getMessagesController().addMessage(new WarningFoodMessage(shortage.name()));
        } else if (shortage == null && player.getWarnedFood() == 1) {
            player.setWarnedFood(0);
        }
    }
}
