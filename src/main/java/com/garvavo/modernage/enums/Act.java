package com.garvavo.modernage.enums;

/**
 * State of a 3D battle unit.
 */
public enum Act {
    LIVE,
    WAIT,
    MOVE,
    ATTACK,
    MOVE_AND_ATTACK,
    FLY,
    DEAD,
    TEST
}
