/*
 * Stores one country's ideology state through plain accessors and renders it as an UPDATE of that
 * country's IDEOLOGY row.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A country's ideology, the one before it and the days until a change under way completes.
 */
public class Ideology implements Savable {

    private int countryId;
    private IdeologyType currentIdeology;
    private IdeologyType prevIdeology;
    /**
     * No constructor sets the fields, so a new Ideology starts with both ideologies null and zero
     * days until the setters run.
     */
    private int daysToIdeologyChange;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public IdeologyType getCurrentIdeology() {
        return currentIdeology;
    }

    public void setCurrentIdeology(IdeologyType currentIdeology) {
        this.currentIdeology = currentIdeology;
    }

    public IdeologyType getPrevIdeology() {
        return prevIdeology;
    }

    public void setPrevIdeology(IdeologyType prevIdeology) {
        this.prevIdeology = prevIdeology;
    }

    public int getDaysToIdeologyChange() {
        return daysToIdeologyChange;
    }

    public void setDaysToIdeologyChange(int daysToIdeologyChange) {
        this.daysToIdeologyChange = daysToIdeologyChange;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Enum values are written by their toString inside quotes, and a null ideology becomes the
        // text 'null', because String.format prints null that way. daysToIdeologyChange goes to
        // CHANGE_DAYS_LEFT, and countryId selects the row.
        return String.format(Locale.US, "UPDATE IDEOLOGY SET CURRENT_IDEOLOGY = '%s', PREV_IDEOLOGY = '%s', " +
                        "CHANGE_DAYS_LEFT = %d WHERE COUNTRY_ID = %d",
                currentIdeology, prevIdeology, daysToIdeologyChange, countryId);
    }
}
