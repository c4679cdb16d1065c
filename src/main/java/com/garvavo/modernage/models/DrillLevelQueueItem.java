/*
 * Queue entry for drill level work, typed by ArmyUnitType and reported as DRILL_LEVEL.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Drill (level) upgrades of a unit type.
 */
public class DrillLevelQueueItem extends QueueItem {

    private DrillLevelQueueItem() {
    }

    public DrillLevelQueueItem(ArmyUnitType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public ArmyUnitType getType() {
        // Casts the inherited field, which the constructor and setInnerType fill only with
        // ArmyUnitType.
        return (ArmyUnitType) type;
    }

    /**
     * Lets Jackson read the JSON property type as an ArmyUnitType.
     */
    @JsonProperty("type")
    private void setInnerType(ArmyUnitType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.DRILL_LEVEL;
    }
}
