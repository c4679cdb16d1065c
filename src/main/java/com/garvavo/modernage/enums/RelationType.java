package com.garvavo.modernage.enums;

/**
 * From worst to best relations.
 */
public enum RelationType {
    HATE,
    DISLIKE,
    TENSITY,
    NEUTRAL,
    HARMONY,
    FRIENDSHIP,
    AFFECTION
}
