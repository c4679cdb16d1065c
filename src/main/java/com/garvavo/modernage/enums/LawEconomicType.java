/*
 * Six economic law kinds as plain constants, with no data or methods.
 */
package com.garvavo.modernage.enums;

public enum LawEconomicType {
    IMPROVED_PRODUCTION,
    IMPROVED_GOODS_PRODUCTION,
    IMPROVED_BUILDING,
    IMPROVED_EXPORT,
    IMPROVED_IMPORT,
    IMPROVED_DIPLOMACY
}
