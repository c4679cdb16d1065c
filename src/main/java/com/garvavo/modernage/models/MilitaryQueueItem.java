/*
 * Narrows the generic queue item to military building types and tags it MILITARY for the queue.
 * Jackson creates it through the private constructor and sets its type through the private setter
 * bound to the type property.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Military goods produced by the player.
 */
public class MilitaryQueueItem extends QueueItem {

    /**
     * Private no-argument constructor, reachable by a mapper through reflection but not by other
     * code.
     */
    private MilitaryQueueItem() {
    }

    public MilitaryQueueItem(MilitaryBuildingType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public MilitaryBuildingType getType() {
        // Casts the inherited type field; if that field holds a value of another class, this
        // throws ClassCastException.
        return (MilitaryBuildingType) type;
    }

    /**
     * Bound to the JSON property type, so deserialization can set the inherited field even though
     * the setter is private.
     */
    @JsonProperty("type")
    private void setInnerType(MilitaryBuildingType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.MILITARY;
    }
}
