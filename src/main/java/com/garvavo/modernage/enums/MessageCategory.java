package com.garvavo.modernage.enums;

/**
 * Message tabs; MessagesActivity indexes values() with its tabId extra.
 */
public enum MessageCategory {
    COMMON,
    ACTION,
    MILITARY;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static MessageCategory fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
