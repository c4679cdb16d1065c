/*
 * Queue entry for domestic building work. It narrows the shared QueueItem type to
 * DomesticBuildingType and reports DOMESTIC_BUILDING as its queue kind.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Food and goods buildings under construction.
 */
public class DomesticBuildingQueueItem extends QueueItem {

    private DomesticBuildingQueueItem() {
    }

    public DomesticBuildingQueueItem(DomesticBuildingType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public DomesticBuildingType getType() {
        // Casts the inherited field, which the constructor and setInnerType fill only with
        // DomesticBuildingType.
        return (DomesticBuildingType) type;
    }

    /**
     * Jackson binds the JSON property type here, so it is read as a DomesticBuildingType.
     */
    @JsonProperty("type")
    private void setInnerType(DomesticBuildingType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.DOMESTIC_BUILDING;
    }
}
