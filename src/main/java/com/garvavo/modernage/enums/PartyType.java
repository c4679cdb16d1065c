package com.garvavo.modernage.enums;

/**
 * Order follows the party list rows (HighlightController): FEAST is row 0, WORSHIP row 5.
 */
public enum PartyType {
    FEAST,
    FAIR,
    CARNIVAL,
    TOURNAMENT,
    THEATER,
    WORSHIP
}
