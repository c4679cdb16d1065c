package com.garvavo.modernage.enums;

/**
 * Military goods. The military production list and its highlight use ordinal() as the row;
 * IndustryType declares the same goods first and in the same order.
 */
public enum MilitaryBuildingType {
    SWORD,
    SPEAR,
    BOW,
    SHIELD,
    HELMET,
    SHIP;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static MilitaryBuildingType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
