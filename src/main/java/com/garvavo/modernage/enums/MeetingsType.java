/*
 * Kinds of meeting, stored by name; fromString maps a stored name back and returns null instead of
 * throwing when none matches.
 */
package com.garvavo.modernage.enums;

/**
 * Stored by name.
 */
public enum MeetingsType {
    NO_WARS,
    NO_ANNEXATIONS,
    EMBARGO_ARMY_BUILD,
    EMBARGO_MUNITION_TRADE,
    PRODUCTION_RESTRICTED,
    INVASION_RESOLUTION;

    public static MeetingsType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
