/*
 * Narrows the generic queue entry to army unit types, so the stored type comes back as
 * ArmyUnitType and the entry reports itself as ARMY_UNIT.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Units being drafted.
 */
public class ArmyUnitQueueItem extends QueueItem {

    private ArmyUnitQueueItem() {
    }

    public ArmyUnitQueueItem(ArmyUnitType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public ArmyUnitType getType() {
        // The cast holds while type was set through this class's constructor or JSON setter, both
        // of which accept only ArmyUnitType.
        return (ArmyUnitType) type;
    }

    @JsonProperty("type")
    private void setInnerType(ArmyUnitType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.ARMY_UNIT;
    }
}
