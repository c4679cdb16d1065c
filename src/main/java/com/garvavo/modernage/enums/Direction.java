/*
 * Names the two directions, UP and DOWN, a caller can pick.
 */
package com.garvavo.modernage.enums;

public enum Direction {
    UP,
    DOWN
}
