/*
 * One population group of one country, filled through setters. getUpdateString writes count,
 * goldCost and growth back to the row matched by countryId and type.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * One group of the player's population (peasants, artisans, warriors, spies, saboteurs): its size, what it costs in gold and how fast it grows.
 */
public class PopulationSegment implements Savable {

    private int countryId;
    private PopulationSegmentType type;
    /**
     * Starts at zero rather than null, so a new segment formats as 0.
     */
    private BigDecimal count = BigDecimal.ZERO;
    private double goldCost;
    private double growth;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public PopulationSegmentType getType() {
        return type;
    }

    public void setType(PopulationSegmentType type) {
        this.type = type;
    }

    public BigDecimal getCount() {
        return count;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public double getGoldCost() {
        return goldCost;
    }

    public void setGoldCost(double goldCost) {
        this.goldCost = goldCost;
    }

    public double getGrowth() {
        return growth;
    }

    public void setGrowth(double growth) {
        this.growth = growth;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // count is quoted BigDecimal text. goldCost and growth go in unquoted through %s as
        // Double.toString text, such as 0.5, or 1.0E-4 for very small values. Country and type
        // select the row.
        return String.format(Locale.US, "UPDATE POPULATION_SEGMENT SET COUNT = '%s', GOLD_COST = %s, GROWTH = %s " +
                "WHERE COUNTRY_ID = %d AND TYPE = '%s'", count, goldCost, growth, countryId, type);
    }
}
