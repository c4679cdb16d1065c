package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * How many food or goods buildings of one type a country has, with what one costs, how long it
 * takes to build, what it yields per day and how much of its product one person uses per day.
 */
public class DomesticBuilding implements Savable {

    private int countryId;
    private DomesticBuildingType type;
    private Integer amount = 0;
    private Integer buildingTime;
    private Integer goldNeeded;
    private Integer stoneNeeded;
    private Integer woodNeeded;
    private Double productionPerDay;
    private Double consumedPerManPerDay;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public DomesticBuildingType getType() {
        return type;
    }

    public void setType(DomesticBuildingType type) {
        this.type = type;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getBuildingTime() {
        return buildingTime;
    }

    public void setBuildingTime(Integer buildingTime) {
        this.buildingTime = buildingTime;
    }

    public Integer getGoldNeeded() {
        return goldNeeded;
    }

    public void setGoldNeeded(Integer goldNeeded) {
        this.goldNeeded = goldNeeded;
    }

    public Integer getStoneNeeded() {
        return stoneNeeded;
    }

    public void setStoneNeeded(Integer stoneNeeded) {
        this.stoneNeeded = stoneNeeded;
    }

    public Integer getWoodNeeded() {
        return woodNeeded;
    }

    public void setWoodNeeded(Integer woodNeeded) {
        this.woodNeeded = woodNeeded;
    }

    public Double getProductionPerDay() {
        return productionPerDay;
    }

    public void setProductionPerDay(Double productionPerDay) {
        this.productionPerDay = productionPerDay;
    }

    public Double getConsumedPerManPerDay() {
        return consumedPerManPerDay;
    }

    public void setConsumedPerManPerDay(Double consumedPerManPerDay) {
        this.consumedPerManPerDay = consumedPerManPerDay;
    }

    /**
     * Rewrites the count of this building type in the owner's COUNTRY_BUILDING row.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE COUNTRY_BUILDING SET AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }
}
