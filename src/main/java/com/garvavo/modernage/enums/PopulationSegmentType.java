package com.garvavo.modernage.enums;

/**
 * Population segments. Names are passed between screens and read back with fromString().
 */
public enum PopulationSegmentType {
    PEASANTS,
    ARTISANS,
    WARRIORS,
    SPIES,
    SABOTEURS;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static PopulationSegmentType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
