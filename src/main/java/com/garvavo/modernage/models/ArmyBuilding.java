/*
 * Carries one army building type's count and its wood, stone and iron cost for a country. It
 * writes the count back as an SQL UPDATE keyed by country id and type; the costs stay in memory
 * and are not part of the update.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * How many buildings of one army type (barracks, stables ...) a country has, and what one costs.
 */
public class ArmyBuilding implements Savable {

    private int countryId;
    private ArmyBuildType type;
    /**
     * A long, printed whole by the %d in the update.
     */
    private long amount;
    private int woodNeededAmount;
    private int stoneNeededAmount;
    private int ironNeededAmount;

    /**
     * All counts start at zero and type at null until set.
     */
    public ArmyBuilding() {
    }

    public ArmyBuilding(int countryId, ArmyBuildType type, long amount) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public ArmyBuildType getType() {
        return type;
    }

    public void setType(ArmyBuildType type) {
        this.type = type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getWoodNeededAmount() {
        return woodNeededAmount;
    }

    public void setWoodNeededAmount(int woodNeededAmount) {
        this.woodNeededAmount = woodNeededAmount;
    }

    public int getStoneNeededAmount() {
        return stoneNeededAmount;
    }

    public void setStoneNeededAmount(int stoneNeededAmount) {
        this.stoneNeededAmount = stoneNeededAmount;
    }

    public int getIronNeededAmount() {
        return ironNeededAmount;
    }

    public void setIronNeededAmount(int ironNeededAmount) {
        this.ironNeededAmount = ironNeededAmount;
    }

    /**
     * Rewrites the count of this building type in the owner's COUNTRY_BUILDING row.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The type is inserted through its toString inside quotes and has to match the stored TYPE
        // value, so exactly the row for this country and type is changed.
        return String.format(Locale.US, "UPDATE COUNTRY_BUILDING SET AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }
}
