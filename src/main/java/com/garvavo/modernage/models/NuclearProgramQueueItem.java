package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.QueueItemType;

import java.util.Locale;

/**
 * The single running step of a country's nuclear program. It has no inner type, so its row is
 * found by owner and queue kind alone.
 */
public class NuclearProgramQueueItem extends QueueItem {

    public NuclearProgramQueueItem() {
    }

    @JsonIgnore
    @Override
    public Enum getType() {
        return type;
    }

    @Override
    public QueueItemType queueType() {
        return QueueItemType.NUCLEAR;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE QUEUE_ITEM SET AMOUNT = '%s', DAYS_LEFT = '%s' " +
                        "WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, daysLeft, countryId, queueType());
    }
}
