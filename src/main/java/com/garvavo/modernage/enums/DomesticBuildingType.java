package com.garvavo.modernage.enums;

/**
 * Food and goods production. The domestic production list and its highlight use ordinal() as
 * the row.
 */
public enum DomesticBuildingType {
    WHEAT,
    FLOUR,
    BREAD,
    COWS,
    MEAT,
    SHEEP,
    FUR,
    CLOTHES,
    HATS,
    HORSES,
    SALT,
    INCENSE
}
