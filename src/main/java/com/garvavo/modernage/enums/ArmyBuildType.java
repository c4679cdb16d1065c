package com.garvavo.modernage.enums;

/**
 * Order follows the army building list rows (HighlightController): STABLE is row 0, AERODROME
 * row 5. Names are stored in the database.
 */
public enum ArmyBuildType {
    STABLE,
    BARRACKS,
    SHIPYARD,
    FORGE,
    WORKSHOP,
    AERODROME;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static ArmyBuildType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
