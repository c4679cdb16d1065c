/*
 * Holds one trade deal's terms and delivery state, and turns the parts that change in transit into
 * an SQL UPDATE on TRADE_DEALS keyed by the deal id.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A purchase (buySell 1) or sale (0) of a resource with a country: amount, price, the caravan that
 * carries it and when it arrives.
 */
public class TradeDeal implements Savable {

    /**
     * The deal id is the row key in getUpdateString.
     */
    private int id;
    /**
     * buySell is an int flag rather than a boolean, and nothing here rejects values other than 0
     * and 1.
     */
    private int buySell;
    private int countryId;
    private String resType;
    private BigDecimal amount;
    private BigDecimal price;
    private int daysLeft;
    /**
     * The receipt date is kept as a preformatted string and written back in quotes as is.
     */
    private String dateOfReceipt;
    private int caravanId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBuySell() {
        return buySell;
    }

    public void setBuySell(int buySell) {
        this.buySell = buySell;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getDateOfReceipt() {
        return dateOfReceipt;
    }

    public void setDateOfReceipt(String dateOfReceipt) {
        this.dateOfReceipt = dateOfReceipt;
    }

    public int getCaravanId() {
        return caravanId;
    }

    public void setCaravanId(int caravanId) {
        this.caravanId = caravanId;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Only days left, receipt date and caravan are written; changes to country, resource,
        // amount or price on this object are not saved by this statement.
        return String.format(Locale.US, "UPDATE TRADE_DEALS SET DAYS_LEFT = %d, DATE_OF_RECEIPT = '%s', " +
                        "CARAVAN_ID = %d WHERE DEAL_ID = %d",
                daysLeft, dateOfReceipt, caravanId, id);
    }
}
