/*
 * Stores one mercenary hire, with its type code, its target and its march countdown, and saves it
 * as an UPDATE on the MERCENARIES row that matches mercenariesId.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * Mercenaries hired against or for targetCountryId, with the days left of their march.
 */
public class Mercenaries implements Savable {

    private int mercenariesId;
    /**
     * The kind of hire as an int code; this class gives the values no meaning and writes them
     * unchanged.
     */
    private int type;
    private int targetCountryId;
    /**
     * Counted against totalDays; nothing in this class decrements either value.
     */
    private int daysLeft;
    private int totalDays;

    public int getMercenariesId() {
        return mercenariesId;
    }

    public void setMercenariesId(int mercenariesId) {
        this.mercenariesId = mercenariesId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // All four numbers go out through %d with Locale.US, and mercenariesId only selects the
        // row without being changed. Example: 3 of 5 days left toward country 7 gives DAYS_LEFT =
        // 3, TOTAL_DAYS = 5, TARGET_COUNTRY_ID = 7.
        return String.format(Locale.US, "UPDATE MERCENARIES SET DAYS_LEFT = %d, TOTAL_DAYS = %d, TARGET_COUNTRY_ID = %d, " +
                        "TYPE = %d WHERE MERCENARIES_ID = %d",
                daysLeft, totalDays, targetCountryId, type, mercenariesId);
    }
}
