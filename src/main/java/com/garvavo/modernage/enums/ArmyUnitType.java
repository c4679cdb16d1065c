package com.garvavo.modernage.enums;

/**
 * Order follows the draft list rows (HighlightController): SWORDSMAN is row 0, WARSHIP row 5.
 * Names are stored in the database.
 */
public enum ArmyUnitType {
    SWORDSMAN,
    SPEARMAN,
    ARCHER,
    HORSEMAN,
    SIEGE_WEAPON,
    WARSHIP;

    private static final ArmyUnitType[] LAND = {SWORDSMAN, SPEARMAN, ARCHER, HORSEMAN, SIEGE_WEAPON};

    /**
     * Every unit except WARSHIP. A new array on each call.
     */
    public static ArmyUnitType[] land() {
        return LAND.clone();
    }

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static ArmyUnitType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
