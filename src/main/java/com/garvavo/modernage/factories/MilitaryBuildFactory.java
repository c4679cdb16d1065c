/*
 * Keeps one fixed table from each military good to a CostBuild that holds its production days and
 * the resources one unit uses. Resources are keyed by the fossil building type that produces them,
 * such as SAWMILL for wood. The static initializer fills the table once, and costBuild reads it.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.models.CostBuild;

import java.util.EnumMap;
import java.util.Map;

/**
 * Military goods: days one unit takes and the resources it is made of.
 */
public class MilitaryBuildFactory {

    /**
     * An EnumMap keyed by the good; any type left out of the initializer has no entry.
     */
    private static final Map<MilitaryBuildingType, CostBuild> costs = new EnumMap<>(MilitaryBuildingType.class);

    static {
        costs.put(MilitaryBuildingType.SWORD, new CostBuild(1)
                .put(FossilBuildingType.IRON_MINE, 5)
                .put(FossilBuildingType.SAWMILL, 2));
        costs.put(MilitaryBuildingType.SPEAR, new CostBuild(0.5)
                .put(FossilBuildingType.SAWMILL, 3)
                .put(FossilBuildingType.IRON_MINE, 1));
        costs.put(MilitaryBuildingType.BOW, new CostBuild(1)
                .put(FossilBuildingType.SAWMILL, 4)
                .put(FossilBuildingType.PLUMBUM_MINE, 1));
        costs.put(MilitaryBuildingType.SHIELD, new CostBuild(2)
                .put(FossilBuildingType.SAWMILL, 5)
                .put(FossilBuildingType.IRON_MINE, 3)
                .put(FossilBuildingType.COPPER_MINE, 1));
        costs.put(MilitaryBuildingType.HELMET, new CostBuild(1.5)
                .put(FossilBuildingType.IRON_MINE, 3)
                .put(FossilBuildingType.COPPER_MINE, 2));
        // A ship takes ten days and uses more material than any other good here: 300 wood, 80
        // iron, 30 copper and 10 rubber.
        costs.put(MilitaryBuildingType.SHIP, new CostBuild(10)
                .put(FossilBuildingType.SAWMILL, 300)
                .put(FossilBuildingType.IRON_MINE, 80)
                .put(FossilBuildingType.COPPER_MINE, 30)
                .put(FossilBuildingType.RUBBER_MINE, 10));
    }

    /** The shared cost of one unit of the good. */
    public static CostBuild costBuild(MilitaryBuildingType type) {
        // Returns the instance stored in the map rather than a copy, or null for a type without an
        // entry.
        return costs.get(type);
    }
}
