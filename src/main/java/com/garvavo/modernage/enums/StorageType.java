/*
 * Four storage kinds; fromString turns a saved name back into its constant.
 */
package com.garvavo.modernage.enums;

/**
 * Stored by name.
 */
public enum StorageType {
    GOLD,
    FOSSIL,
    DOMESTIC,
    MILITARY;

    public static StorageType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            // Unmatched names give null, but a null name still throws.
            return null;
        }
    }
}
