/*
 * Holds one country's religion and conversion countdown and renders them as a single SQL UPDATE on
 * the RELIGION table, keyed by the country id; the setters only store values, so the statement
 * reflects whatever was set last.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A country's religion and the days until a conversion under way completes.
 */
public class Religion implements Savable {

    private int countryId;
    private ReligionType currentReligion;
    private int daysToReligionChange;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public ReligionType getCurrentReligion() {
        return currentReligion;
    }

    public void setCurrentReligion(ReligionType currentReligion) {
        this.currentReligion = currentReligion;
    }

    public int getDaysToReligionChange() {
        return daysToReligionChange;
    }

    public void setDaysToReligionChange(int daysToReligionChange) {
        this.daysToReligionChange = daysToReligionChange;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The religion is written by its enum name in quotes and the days as a bare integer; a
        // null religion becomes the text 'null', and a country with no matching row updates
        // nothing.
        return String.format(Locale.US, "UPDATE RELIGION SET CURRENT_RELIGION = '%s', CHANGE_DAYS_LEFT = %d WHERE COUNTRY_ID = %d",
                currentReligion, daysToReligionChange, countryId);
    }
}
