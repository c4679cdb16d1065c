package com.garvavo.modernage.enums;

/**
 * Measure the player took against an epidemy; stored by name.
 */
public enum EpidemyMeasureType {
    NONE,
    VACCINATION;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static EpidemyMeasureType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
