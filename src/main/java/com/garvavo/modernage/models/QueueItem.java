package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

/**
 * One entry of a production queue: how many of a type are still ordered, the days left and the
 * owning country. All kinds share the QUEUE_ITEM table; TYPE holds the queue kind (queueType) and
 * INNER_TYPE the item's own enum.
 */
public abstract class QueueItem implements Savable {

    protected Enum type;
    protected BigInteger amount;
    protected BigInteger daysLeft;
    protected int countryId;

    protected QueueItem() {
    }

    protected QueueItem(Enum type, BigInteger amount, BigInteger daysLeft, int countryId) {
        this.type = type;
        this.amount = amount;
        this.daysLeft = daysLeft;
        this.countryId = countryId;
    }

    public Enum getType() {
        return type;
    }

    public BigInteger getAmount() {
        return amount;
    }

    public void setAmount(BigInteger amount) {
        this.amount = amount;
    }

    public BigInteger getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(BigInteger daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * The queue kind stored in QUEUE_ITEM.TYPE for this item class.
     */
    public abstract QueueItemType queueType();

    /**
     * Rewrites amount and days of the row that matches owner, queue kind and inner type.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE QUEUE_ITEM SET AMOUNT = '%s', DAYS_LEFT = '%s' " +
                        "WHERE COUNTRY_ID = %d AND TYPE = '%s' AND INNER_TYPE = '%s'",
                amount, daysLeft, countryId, queueType(), type);
    }
}
