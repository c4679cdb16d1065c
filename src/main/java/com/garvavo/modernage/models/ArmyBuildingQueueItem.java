/*
 * Narrows the generic queue entry to army building types: the constructor hands the typed value to
 * QueueItem, getType casts the stored type back, and queueType tags the entry as ARMY_BUILDING.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Army buildings (barracks, forges ...) under construction.
 */
public class ArmyBuildingQueueItem extends QueueItem {

    private ArmyBuildingQueueItem() {
    }

    public ArmyBuildingQueueItem(ArmyBuildType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public ArmyBuildType getType() {
        return (ArmyBuildType) type;
    }

    /**
     * Private setter bound to the JSON "type" property, so reading saved data restores the enum
     * into the inherited field.
     */
    @JsonProperty("type")
    private void setInnerType(ArmyBuildType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.ARMY_BUILDING;
    }
}
