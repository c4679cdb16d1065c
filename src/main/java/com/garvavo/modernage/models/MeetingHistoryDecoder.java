/*
 * Carries the same six fields as MeetingHistory with no save logic, so a vote record can be
 * serialized and restored. One constructor copies from a MeetingHistory, and MeetingHistory has
 * the inverse constructor.
 */
package com.garvavo.modernage.models;

/**
 * Flat copy of MeetingHistory as the cloud save writes it (MeetingsController.getMeetingsHistoryDecoder);
 * new MeetingHistory(decoder) turns it back.
 */
public class MeetingHistoryDecoder {

    private int id;
    private int meetingId;
    private int countryId;
    private boolean agreed;
    private int attitude;
    private int votes;

    /**
     * Empty constructor for deserialization; the fields start at 0 and false.
     */
    public MeetingHistoryDecoder() {
    }

    /**
     * Reads every value through the public getters. This constructor and its counterpart in
     * MeetingHistory must list the same fields, or a round trip drops one.
     */
    public MeetingHistoryDecoder(MeetingHistory history) {
        id = history.getId();
        meetingId = history.getMeetingId();
        countryId = history.getCountryId();
        agreed = history.isAgreed();
        attitude = history.getAttitude();
        votes = history.getVotes();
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
}
