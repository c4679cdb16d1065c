package com.garvavo.modernage.enums;

/**
 * Placement of a 3D battle unit or hint.
 */
public enum Position {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    DOWN,
    HORIZONTAL_TOP,
    HORIZONTAL_DOWN,
    VERTICAL_LEFT,
    VERTICAL_RIGHT,
    DIAGONAL_TOP_LEFT,
    DIAGONAL_TOP_RIGHT,
    DIAGONAL_DOWN_LEFT,
    DIAGONAL_DOWN_RIGHT
}
