package com.garvavo.modernage.factories;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.DomesticBuilding;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Costs of the food and goods buildings, taken from the constants of DomesticBuildingFactory:
 * days, electricity, output per day, and wood, stone and gold.
 */
public class DomesticBuildFactory {

    private static final Map<DomesticBuildingType, CostBuild> costs = new EnumMap<>(DomesticBuildingType.class);

    static {
        DomesticBuildingFactory factory = new DomesticBuildingFactory();
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            costs.put(type, new CostBuild(factory.getDays(type), factory.getElectricityConsumption(type),
                    Double.parseDouble(factory.getProduction(type)))
                    .put(FossilBuildingType.SAWMILL, factory.getWood(type).intValue())
                    .put(FossilBuildingType.QUARRY, factory.getStone(type).intValue())
                    .put(OtherResourceType.GOLD, factory.getGold(type).intValue()));
        }
    }

    /** The shared cost of one building of the type. */
    public static CostBuild costBuild(DomesticBuildingType type) {
        return costs.get(type);
    }

    /** One building per type with the country's starting count. */
    public static List<DomesticBuilding> createDefaultBuildings(int countryId) {
        return new DomesticBuildingFactory().createDefaultBuildings(countryId);
    }
}
