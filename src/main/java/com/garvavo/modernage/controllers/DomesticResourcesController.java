package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.DomesticBuildingFactory;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.observer.GameControllerObserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Food and goods: every day each domestic building produces its output (raised by the laws, the
 * religion and the food research) and the population consumes its share per person.
 */
public class DomesticResourcesController implements GameControllerObserver {

    private static DomesticResourcesController ourInstance;

    private BigDecimal bonus;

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

    /** Re-reads the production bonus from the laws, the religion and the food research. */
    public void recalculateBonus() {
        bonus = BigDecimal.ONE
                .add(LawsController.getInstance().getCivilianProductionAmountCoeff().subtract(BigDecimal.ONE))
                .add(ReligionController.getInstance().getFoodAndResourcesSpeed())
                .add(BigDecimal.valueOf(ResearchController.getInstance().getResearch().getFoodLevel() * 0.05));
    }

    /** Output of one building of the type a day, with the bonus. */
    public BigDecimal getBuildingProductionPerDay(DomesticBuildingType type) {
        return BigDecimal.valueOf(DomesticBuildFactory.costBuild(type).getPerDay()).multiply(bonus);
    }

    public BigDecimal getDomesticResourceDailyProduction(DomesticBuildingType type) {
        DomesticBuilding building = PlayerCountry.getInstance().getDomesticBuildingByType(type);
        return getBuildingProductionPerDay(type).multiply(BigDecimal.valueOf(building.getAmount()));
    }

    public BigDecimal getDomesticResourceDailyConsumption(DomesticBuildingType type) {
        return PlayerCountry.getInstance().getResourcesByType(OtherResourceType.POPULATION)
                .multiply(BigDecimal.valueOf(DomesticBuildingFactory.getPerManPerDay(type)))
                .setScale(4, RoundingMode.HALF_UP);
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        recalculateBonus();
        PlayerCountry player = PlayerCountry.getInstance();
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            BigDecimal amount = player.getResourcesByType(type)
                    .add(getDomesticResourceDailyProduction(type))
                    .subtract(getDomesticResourceDailyConsumption(type));
            player.setResourcesByType(type, amount.max(BigDecimal.ZERO));
        }
    }
}
