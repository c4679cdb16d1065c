package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.MilitaryActionType;

/**
 * One campaign shown in the campaign list and as a movement on the map: its kind, the countries
 * involved, the days left of totalDays and the date it ends. uniqueId identifies the invasion,
 * caravan or asset behind it; armySpy marks spies travelling with an army, which are not drawn.
 */
public class MilitaryAction {

    private int uniqueId;
    private MilitaryActionType type;
    private int countryId;
    private String countryName;
    private int targetCountryId;
    private int invasionId;
    private int daysLeft;
    private int totalDays;
    private String finishDate;
    private boolean armySpy;

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public MilitaryActionType getType() {
        return type;
    }

    public void setType(MilitaryActionType type) {
        this.type = type;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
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

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public boolean isArmySpy() {
        return armySpy;
    }

    public void setArmySpy(boolean armySpy) {
        this.armySpy = armySpy;
    }
}
