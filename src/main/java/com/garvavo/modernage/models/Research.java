/*
 * Keeps three research levels in int fields, looks one up by industry type, and writes all three
 * back as one SQL UPDATE.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * Research levels of the food, raw materials and military industries.
 */
public class Research implements Savable {

    private int foodLevel;
    private int fossilLevel;
    private int militaryLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public int getFossilLevel() {
        return fossilLevel;
    }

    public void setFossilLevel(int fossilLevel) {
        this.fossilLevel = fossilLevel;
    }

    public int getMilitaryLevel() {
        return militaryLevel;
    }

    public void setMilitaryLevel(int militaryLevel) {
        this.militaryLevel = militaryLevel;
    }

    /**
     * Level of the industry the type belongs to; 0 for types without research.
     */
    public int getLevelForType(IndustryType type) {
        // Only FOOD, FOSSIL and MILITARY map to a field; every other IndustryType falls to the
        // default and reads as level 0, so an industry needs a case here to report research, and a
        // null type throws from the switch.
        switch (type) {
            case FOOD:
                return foodLevel;
            case FOSSIL:
                return fossilLevel;
            case MILITARY:
                return militaryLevel;
            default:
                return 0;
        }
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The statement has no WHERE clause, so it sets the same three columns on every RESEARCH
        // row.
        return String.format(Locale.US, "UPDATE RESEARCH SET FOOD = %d, FOSSIL = %d, MILITARY = %d",
                foodLevel, fossilLevel, militaryLevel);
    }
}
