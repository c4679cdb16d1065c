/*
 * Epidemy kinds, read back from stored names; fromString gives null rather than throwing when a
 * name matches no constant.
 */
package com.garvavo.modernage.enums;

/**
 * Stored by name.
 */
public enum EpidemyType {
    FLU,
    MEASLES,
    TUBERCULOSIS,
    URTI,
    UNKNOWN;

    public static EpidemyType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
