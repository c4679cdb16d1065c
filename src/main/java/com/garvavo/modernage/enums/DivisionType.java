/*
 * Declares two division kinds, SPY and SABOTEUR, with no other data.
 */
package com.garvavo.modernage.enums;

public enum DivisionType {
    SPY,
    SABOTEUR
}
