/*
 * Tracks one warehouse's type, level and upgrade countdown and renders them as an SQL UPDATE on
 * STORAGES.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A warehouse: its level and the days left until an upgrade under way is done.
 */
public class Storage implements Savable {

    /**
     * The storage type is the row key of the update and is written by enum name, so a null type
     * would put the literal 'null' in the WHERE clause.
     */
    private StorageType storageType;
    private int storageLevel;
    private int daysToUpgrade;

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public int getStorageLevel() {
        return storageLevel;
    }

    public void setStorageLevel(int storageLevel) {
        this.storageLevel = storageLevel;
    }

    public int getDaysToUpgrade() {
        return daysToUpgrade;
    }

    public void setDaysToUpgrade(int daysToUpgrade) {
        this.daysToUpgrade = daysToUpgrade;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Only level and upgrade days are written; this statement never changes the type itself.
        return String.format(Locale.US, "UPDATE STORAGES SET STORAGE_LEVEL = %d, DAYS_TO_UPGRADE = %d WHERE STORAGE_TYPE = '%s'",
                storageLevel, daysToUpgrade, storageType);
    }
}
