/*
 * Mutable record of a festivity type and the days it has left, filled through setters.
 * getUpdateString saves only daysLeft.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A festivity (feast, tournament ...) being held and the days it still lasts.
 */
public class Party implements Savable {

    private PartyType type;
    private int daysLeft;

    public PartyType getType() {
        return type;
    }

    public void setType(PartyType type) {
        this.type = type;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The WHERE clause matches the type alone, so every row of that type gets this value.
        // daysLeft is written as given, with no lower bound.
        return String.format(Locale.US, "UPDATE PARTY SET DAYS_LEFT = %d WHERE TYPE = '%s'",
                daysLeft, type);
    }
}
