package com.garvavo.modernage.enums;

/**
 * Effect shown over a 3D battle unit.
 */
public enum Effect {
    NONE,
    ATTACK,
    POWER,
    SPY
}
