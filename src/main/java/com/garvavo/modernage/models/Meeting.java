/*
 * Holds the state of one assembly resolution and saves it as an UPDATE on the MEETINGS row that
 * matches meetingId. Numeric fields go out through %d and booleans as 1 or 0. The type, state and
 * resource text pass through text(), which writes SQL NULL for a missing value and a quoted,
 * escaped string otherwise. The day counters are only stored here; nothing in this class counts
 * them down.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A resolution put to the assembly by a country: its type, target country or resource, the days
 * left to vote and until it expires, its state, whether it passed and the player's vote (1 for,
 * other values against or not voted).
 */
public class Meeting implements Savable {

    private int meetingId;
    private int countryId;
    private MeetingsType type;
    private int daysToVote;
    private boolean accepted;
    /**
     * An int rather than a boolean, so it can hold more than two values; the update writes it
     * unchanged.
     */
    private int playerAgreed;
    private int daysForHistory;
    private int totalDays;
    private int daysToExpire;
    private MeetingStateType state;
    private int targetCountryId;
    /**
     * Plain text rather than an enum. It may be null, which text() turns into SQL NULL.
     */
    private String resourceType;

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public MeetingsType getType() {
        return type;
    }

    public void setType(MeetingsType type) {
        this.type = type;
    }

    public int getDaysToVote() {
        return daysToVote;
    }

    public void setDaysToVote(int daysToVote) {
        this.daysToVote = daysToVote;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public int getPlayerAgreed() {
        return playerAgreed;
    }

    public void setPlayerAgreed(int playerAgreed) {
        this.playerAgreed = playerAgreed;
    }

    public int getDaysForHistory() {
        return daysForHistory;
    }

    public void setDaysForHistory(int daysForHistory) {
        this.daysForHistory = daysForHistory;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getDaysToExpire() {
        return daysToExpire;
    }

    public void setDaysToExpire(int daysToExpire) {
        this.daysToExpire = daysToExpire;
    }

    public MeetingStateType getState() {
        return state;
    }

    public void setState(MeetingStateType state) {
        this.state = state;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Example: a null state gives STATE = NULL, and a resource text of x'y gives RESOURCE_TYPE
        // = 'x''y'. countryId and targetCountryId are written as well, while meetingId only
        // selects the row.
        return String.format(Locale.US, "UPDATE MEETINGS SET COUNTRY_ID = %d, TYPE = %s, DAYS_TO_VOTE = %d, ACCEPTED = %d, " +
                        "PLAYER_AGREED = %d, DAYS_FOR_HISTORY = %d, TOTAL_DAYS = %d, DAYS_TO_EXPIRE = %d, " +
                        "STATE = %s, TARGET_COUNTRY_ID = %d, RESOURCE_TYPE = %s WHERE MEETING_ID = %d",
                countryId, text(type), daysToVote, accepted ? 1 : 0, playerAgreed, daysForHistory, totalDays,
                daysToExpire, text(state), targetCountryId, text(resourceType), meetingId);
    }

    /**
     * Quotes a value for the SQL text. Null becomes the bare keyword NULL; anything else becomes
     * its String.valueOf form in single quotes, with each inner quote doubled as SQL string
     * literals require.
     */
    private static String text(Object value) {
        return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
