/*
 * A queue entry for buildings of a FossilBuildingType. It reuses QueueItem's amount, days-left and
 * country state and reports its queue kind as FOSSIL_BUILDING.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Mines, quarries and plants under construction.
 */
public class FossilBuildingQueueItem extends QueueItem {

    private FossilBuildingQueueItem() {
    }

    public FossilBuildingQueueItem(FossilBuildingType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public FossilBuildingType getType() {
        return (FossilBuildingType) type;
    }

    /**
     * This private setter is annotated so Jackson can fill the inherited type field with a
     * FossilBuildingType when reading JSON; getType then casts it back.
     */
    @JsonProperty("type")
    private void setInnerType(FossilBuildingType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.FOSSIL_BUILDING;
    }
}
