/*
 * Holds the saved game date, the selected speed button and the defeat flag as plain ints, set
 * through the constructor or setters and written out together by getUpdateString into GAME_TIME.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * The date in the game (month 0-based, as in Calendar), the id of the selected speed button and
 * whether the player has been defeated (non-zero).
 */
public class GameTime implements Savable {

    private int year;
    private int month;
    private int day;
    private int checkedButton;
    private int isDefeated;

    /**
     * A no-argument constructor for Jackson, which can call it through reflection and then fill
     * the fields through the setters.
     */
    private GameTime() {
    }

    public GameTime(int year, int month, int day, int checkedButton, int isDefeated) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.checkedButton = checkedButton;
        this.isDefeated = isDefeated;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getCheckedButton() {
        return checkedButton;
    }

    public void setCheckedButton(int checkedButton) {
        this.checkedButton = checkedButton;
    }

    public int getIsDefeated() {
        return isDefeated;
    }

    public void setIsDefeated(int isDefeated) {
        this.isDefeated = isDefeated;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The columns come in a different order from the constructor, with checkedButton first and
        // year last, so the arguments must follow the format text, not the field order. There is
        // no WHERE clause, so every GAME_TIME row receives these values.
        return String.format(Locale.US, "UPDATE GAME_TIME SET CHECKED_BUTTON = %d, DAY = %d, MONTH = %d, YEAR = %d, " +
                        "IS_DEFEATED = %d",
                checkedButton, day, month, year, isDefeated);
    }
}
