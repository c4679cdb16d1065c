/*
 * Represents one division row. The constructor fixes its target, head count and timers, and
 * getUpdateString writes them back as an UPDATE of the DIVISION row matched by id. daysTotal is
 * seeded from daysLeft, so the original length stays known while daysLeft changes through its
 * setter.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A division of spies or saboteurs sent to a country (or with an invasion, targetInvasionId). The head
 * count is decimal text; isActive is 1 while it is at work. daysLeftToCheck counts down to its next
 * report.
 */
public class Division implements Savable {

    /**
     * Boxed and set by neither constructor, so it stays null until assigned through setId.
     * getUpdateString uses it to pick the row.
     */
    private Integer id;
    private int targetCountryId;
    private int targetInvasionId;
    /**
     * Kept as text rather than a number, and getUpdateString wraps it in single quotes.
     */
    private String amount;
    private int isActive;
    private int daysLeft;
    private int daysTotal;
    private int daysCooldown;
    private int daysLeftToCheck;
    /**
     * type and armyUnitType are set only through their setters and do not appear in
     * getUpdateString.
     */
    private String type;
    private String armyUnitType;

    /**
     * Leaves all ints at 0 and references at null. Because it is private, only reflection can use
     * it.
     */
    private Division() {
    }

    public Division(int targetCountryId, int targetInvasionId, String amount, int isActive, int daysLeft,
                    int daysCooldown, int daysLeftToCheck) {
        this.targetCountryId = targetCountryId;
        this.targetInvasionId = targetInvasionId;
        this.amount = amount;
        this.isActive = isActive;
        this.daysLeft = daysLeft;
        // Copies the starting length. With daysLeft 10, daysTotal is 10 and stays 10 after
        // setDaysLeft(3) unless setDaysTotal changes it.
        this.daysTotal = daysLeft;
        this.daysCooldown = daysCooldown;
        this.daysLeftToCheck = daysLeftToCheck;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public int getTargetInvasionId() {
        return targetInvasionId;
    }

    public void setTargetInvasionId(int targetInvasionId) {
        this.targetInvasionId = targetInvasionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getDaysTotal() {
        return daysTotal;
    }

    public void setDaysTotal(int daysTotal) {
        this.daysTotal = daysTotal;
    }

    public int getDaysCooldown() {
        return daysCooldown;
    }

    public void setDaysCooldown(int daysCooldown) {
        this.daysCooldown = daysCooldown;
    }

    public int getDaysLeftToCheck() {
        return daysLeftToCheck;
    }

    public void setDaysLeftToCheck(int daysLeftToCheck) {
        this.daysLeftToCheck = daysLeftToCheck;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArmyUnitType() {
        return armyUnitType;
    }

    public void setArmyUnitType(String armyUnitType) {
        this.armyUnitType = armyUnitType;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Locale.US keeps the digits in ASCII. Every value except amount is written bare with %d,
        // and both target ids are rewritten on each update.
        return String.format(Locale.US, "UPDATE DIVISION SET AMOUNT = '%s', IS_ACTIVE = %d, DAYS_LEFT = %d, DAYS_COOLDOWN = %d, " +
                        "DAYS_LEFT_TO_CHECK = %d, DAYS_TOTAL = %d, TARGET_COUNTRY_ID = %d, " +
                        "TARGET_INVASION_ID = %d WHERE DIVISION_ID = %d",
                amount, isActive, daysLeft, daysCooldown, daysLeftToCheck, daysTotal, targetCountryId,
                targetInvasionId, id);
    }
}
