package com.garvavo.modernage.enums;

/**
 * Mines and plants. The order follows the columns of the country availability table
 * (gold, iron, copper, lead, oil, aluminum, rubber, wood, stone, uranium); the fossil production
 * list and its highlight use ordinal() as the row.
 */
public enum FossilBuildingType {
    GOLD_MINE,
    IRON_MINE,
    COPPER_MINE,
    PLUMBUM_MINE,
    OIL_MINE,
    ALUMINUM_MINE,
    RUBBER_MINE,
    SAWMILL,
    QUARRY,
    URANIUM_MINE,
    POWER_PLANT;

    private static final FossilBuildingType[] RES_BUT_GOLD = {
            IRON_MINE, COPPER_MINE, PLUMBUM_MINE, OIL_MINE, ALUMINUM_MINE, RUBBER_MINE, SAWMILL, QUARRY,
            URANIUM_MINE, POWER_PLANT
    };

    /**
     * Every type except GOLD_MINE, in declaration order. A new array on each call.
     */
    public static FossilBuildingType[] getResButGold() {
        return RES_BUT_GOLD.clone();
    }
}
