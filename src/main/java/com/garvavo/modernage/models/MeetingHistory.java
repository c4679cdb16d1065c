/*
 * Holds one country's vote on one meeting and saves it as an UPDATE on MEETINGS_HISTORY. It can be
 * created empty for a mapper to fill, or copied field by field from a MeetingHistoryDecoder, which
 * is the matching flat form and copies back the other way.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * How one country voted on a meeting: for or against (agreed), its attitude to the resolution
 * (0..100) and the votes it cast.
 */
public class MeetingHistory implements Savable {

    private int id;
    private int meetingId;
    private int countryId;
    private boolean agreed;
    private int attitude;
    private int votes;

    /**
     * Empty constructor, so a mapper can create the object and then fill it through the setters.
     */
    public MeetingHistory() {
    }

    /**
     * Rebuilds the entry from its cloud-save form.
     */
    public MeetingHistory(MeetingHistoryDecoder decoder) {
        // Copies all six fields, id included, so a restored entry keeps the identity it had when
        // saved.
        id = decoder.getId();
        meetingId = decoder.getMeetingId();
        countryId = decoder.getCountryId();
        agreed = decoder.isAgreed();
        attitude = decoder.getAttitude();
        votes = decoder.getVotes();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public int getAttitude() {
        return attitude;
    }

    public void setAttitude(int attitude) {
        this.attitude = attitude;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The row is found by meetingId and countryId together, not by id, and only the vote
        // fields change. Example: agreed with attitude 70 and 3 votes gives AGREED = 1, ATTITUDE =
        // 70, VOTES = 3.
        return String.format(Locale.US, "UPDATE MEETINGS_HISTORY SET AGREED = %d, ATTITUDE = %d, VOTES = %d " +
                "WHERE MEETING_ID = %d AND COUNTRY_ID = %d", agreed ? 1 : 0, attitude, votes, meetingId, countryId);
    }
}
