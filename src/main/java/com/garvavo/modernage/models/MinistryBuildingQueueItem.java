/*
 * Queue entry for ministry buildings being built. It hands type, amount, days left and country to
 * QueueItem and reports MINISTRY_PRODUCTION as its queue kind.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.QueueItemType;

import java.math.BigInteger;

/**
 * Ministry buildings under construction; the type is one of the MinistriesType.*.Build enums.
 */
public class MinistryBuildingQueueItem extends QueueItem {

    /**
     * No-argument constructor that Jackson can use even though it is private.
     */
    private MinistryBuildingQueueItem() {
    }

    public MinistryBuildingQueueItem(Enum type, BigInteger amount, BigInteger daysLeft, int countryId) {
        super(type, amount, daysLeft, countryId);
    }

    @JsonProperty("type")
    private void setInnerType(String type) {
        // The saved type is a name string, which buildFromString turns back into a Build constant
        // held in the inherited type field.
        this.type = MinistriesType.buildFromString(type);
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.MINISTRY_PRODUCTION;
    }
}
