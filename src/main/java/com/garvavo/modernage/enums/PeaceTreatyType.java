/*
 * Seven treaty lengths in order, from ONE_MONTH up to THREE_YEARS.
 */
package com.garvavo.modernage.enums;

public enum PeaceTreatyType {
    ONE_MONTH,
    TWO_MONTH,
    SIX_MONTH,
    NINE_MONTH,
    ONE_YEAR,
    TWO_YEARS,
    THREE_YEARS
}
