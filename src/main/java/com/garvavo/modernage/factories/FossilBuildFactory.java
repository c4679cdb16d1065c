package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.FossilBuilding;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Mines, the sawmill, the quarry and the power plant: days to build one, electricity it uses,
 * output per day (electricity for the power plant) and its cost in wood, stone and gold.
 */
public class FossilBuildFactory {

    private static final Map<FossilBuildingType, CostBuild> costs = new EnumMap<>(FossilBuildingType.class);

    static {
        costs.put(FossilBuildingType.GOLD_MINE, cost(60, 1.0, 10, 15000, 30000, 500));
        costs.put(FossilBuildingType.IRON_MINE, cost(30, 1.0, 5, 6000, 12000, 150));
        costs.put(FossilBuildingType.COPPER_MINE, cost(30, 1.0, 4, 6000, 12000, 150));
        costs.put(FossilBuildingType.PLUMBUM_MINE, cost(30, 1.0, 4, 6000, 12000, 150));
        costs.put(FossilBuildingType.SAWMILL, cost(10, 0.5, 12, 1000, 3000, 50));
        costs.put(FossilBuildingType.QUARRY, cost(10, 0.5, 14, 3000, 1000, 50));
        costs.put(FossilBuildingType.OIL_MINE, cost(45, 1.5, 3, 9000, 15000, 300));
        costs.put(FossilBuildingType.ALUMINUM_MINE, cost(45, 2.0, 2.5, 9000, 15000, 300));
        costs.put(FossilBuildingType.RUBBER_MINE, cost(45, 1.0, 2.5, 9000, 12000, 300));
        costs.put(FossilBuildingType.URANIUM_MINE, cost(90, 3.0, 0.5, 20000, 40000, 1000));
        costs.put(FossilBuildingType.POWER_PLANT, cost(40, 0, 70, 12000, 25000, 400));
    }

    private static CostBuild cost(double days, double energy, double perDay, int wood, int stone, int gold) {
        return new CostBuild(days, energy, perDay)
                .put(FossilBuildingType.SAWMILL, wood)
                .put(FossilBuildingType.QUARRY, stone)
                .put(OtherResourceType.GOLD, gold);
    }

    /** The shared cost of one building of the type. */
    public static CostBuild costBuild(FossilBuildingType type) {
        return costs.get(type);
    }

    public static double getDays(FossilBuildingType type) {
        return costs.get(type).getTime();
    }

    /**
     * One building per type with the country's starting count: CountryConstants.fossilBuildings
     * for the mines and, for power plants, two plus one per million inhabitants.
     */
    public static List<FossilBuilding> createDefaultBuildings(int countryId) {
        List<FossilBuilding> buildings = new ArrayList<>();
        for (FossilBuildingType type : FossilBuildingType.values()) {
            long amount = type == FossilBuildingType.POWER_PLANT
                    ? 2 + CountryConstants.populations[countryId] / 1000000
                    : CountryConstants.getFossilBuildingsById(type, countryId);
            buildings.add(new FossilBuilding(countryId, type, amount));
        }
        return buildings;
    }
}
