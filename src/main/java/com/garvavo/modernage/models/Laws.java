/*
 * Keeps the active military and economic law, each with its own day counter, and writes all four
 * values as one UPDATE on LAWS.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * The military and economic laws in force and the days left until a law being passed takes effect.
 */
public class Laws implements Savable {

    private LawMilitaryType currentMilitaryLaw;
    private LawEconomicType currentEconomicLaw;
    /**
     * The counters are held as given; nothing in this class decrements them or swaps the law when
     * they reach zero.
     */
    private int militaryDaysLeft;
    private int economicDaysLeft;

    public LawMilitaryType getCurrentMilitaryLaw() {
        return currentMilitaryLaw;
    }

    public void setCurrentMilitaryLaw(LawMilitaryType currentMilitaryLaw) {
        this.currentMilitaryLaw = currentMilitaryLaw;
    }

    public LawEconomicType getCurrentEconomicLaw() {
        return currentEconomicLaw;
    }

    public void setCurrentEconomicLaw(LawEconomicType currentEconomicLaw) {
        this.currentEconomicLaw = currentEconomicLaw;
    }

    public int getMilitaryDaysLeft() {
        return militaryDaysLeft;
    }

    public void setMilitaryDaysLeft(int militaryDaysLeft) {
        this.militaryDaysLeft = militaryDaysLeft;
    }

    public int getEconomicDaysLeft() {
        return economicDaysLeft;
    }

    public void setEconomicDaysLeft(int economicDaysLeft) {
        this.economicDaysLeft = economicDaysLeft;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // There is no WHERE clause, so these columns are set on every row of LAWS. The enums are
        // written through %s, that is through their toString, inside quotes; a null law goes out
        // as the text 'null'.
        return String.format(Locale.US, "UPDATE LAWS SET MILITARY_LAW = '%s', ECONOMIC_LAW = '%s', MILITARY_DAYS_LEFT = %d, " +
                        "ECONOMIC_DAYS_LEFT = %d",
                currentMilitaryLaw, currentEconomicLaw, militaryDaysLeft, economicDaysLeft);
    }
}
