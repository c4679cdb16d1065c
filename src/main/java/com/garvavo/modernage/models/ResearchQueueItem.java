/*
 * A queue entry whose inner type is an IndustryType and whose queue kind is always RESEARCH.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Research levels of an industry in progress.
 */
public class ResearchQueueItem extends QueueItem {

    private ResearchQueueItem() {
    }

    public ResearchQueueItem(IndustryType type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @Override
    public IndustryType getType() {
        return (IndustryType) type;
    }

    /**
     * Jackson binds this private setter to the JSON property "type", so an item built through the
     * private no-argument constructor still gets its inner type.
     */
    @JsonProperty("type")
    private void setInnerType(IndustryType type) {
        this.type = type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.RESEARCH;
    }
}
