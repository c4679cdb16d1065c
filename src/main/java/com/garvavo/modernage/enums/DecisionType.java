package com.garvavo.modernage.enums;

/**
 * Player's answer to a message; stored by name.
 */
public enum DecisionType {
    NONE,
    AGREED,
    DISAGREED;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static DecisionType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
