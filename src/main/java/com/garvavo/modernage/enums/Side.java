/*
 * Two sides, PLAYER and BOT, in a plain enum with no fields.
 */
package com.garvavo.modernage.enums;

public enum Side {
    PLAYER,
    BOT
}
