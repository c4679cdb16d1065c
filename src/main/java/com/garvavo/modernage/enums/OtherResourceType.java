/*
 * Cost and stock keys beside the building types; DomesticBuildFactory uses GOLD as a cost key.
 */
package com.garvavo.modernage.enums;

public enum OtherResourceType {
    GOLD,
    GOLD_PER_DAY,
    POPULATION
}
