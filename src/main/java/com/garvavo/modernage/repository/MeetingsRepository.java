/*
 * Maps MEETINGS rows to Meeting objects and back, keyed by MEETING_ID. listAll reads every row,
 * rebuilding TYPE and STATE as enum constants. save hands a 12-column insert to
 * DatabaseHelper.save, delete removes a meeting by id through deleteInTransactionById, and
 * dropTable deletes every row while keeping the table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.models.Meeting;

import java.util.List;

/**
 * One MEETINGS row per pending or finished meeting, found by MEETING_ID.
 */
public class MeetingsRepository extends DatabaseRepositoryImpl<Meeting> {

    @Override
    public List<Meeting> listAll() {
        return readAll("SELECT * FROM MEETINGS", null, cursor -> {
            // PLAYER_AGREED is read as an int, not through bool like ACCEPTED, and RESOURCE_TYPE
            // stays plain text.
            Meeting meeting = new Meeting();
            meeting.setMeetingId(integer(cursor, "MEETING_ID"));
            meeting.setCountryId(integer(cursor, "COUNTRY_ID"));
            meeting.setType(enumValue(MeetingsType.class, cursor, "TYPE"));
            meeting.setDaysToVote(integer(cursor, "DAYS_TO_VOTE"));
            meeting.setAccepted(bool(cursor, "ACCEPTED"));
            meeting.setPlayerAgreed(integer(cursor, "PLAYER_AGREED"));
            meeting.setDaysForHistory(integer(cursor, "DAYS_FOR_HISTORY"));
            meeting.setTotalDays(integer(cursor, "TOTAL_DAYS"));
            meeting.setDaysToExpire(integer(cursor, "DAYS_TO_EXPIRE"));
            meeting.setState(enumValue(MeetingStateType.class, cursor, "STATE"));
            meeting.setTargetCountryId(integer(cursor, "TARGET_COUNTRY_ID"));
            meeting.setResourceType(text(cursor, "RESOURCE_TYPE"));
            return meeting;
        });
    }

    public void save(Meeting meeting) {
        if (meeting == null) return;
        DatabaseHelper.save(createInsertStatement(meeting));
    }

    @Override
    public void delete(int meetingId) {
        // Only MEETINGS is touched here; MEETINGS_HISTORY rows for the same meeting are left in
        // their own table.
        deleteInTransactionById("DELETE FROM MEETINGS WHERE MEETING_ID = ?", meetingId);
    }

    @Override
    public void dropTable() {
        // The compiled statement empties the table and is closed right after it runs.
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MEETINGS");
    }

    public SQLiteStatement createInsertStatement(Meeting meeting) {
        // placeholders(12) must agree with the twelve columns and the twelve values, which are
        // bound by position in the listed order.
        return compile("INSERT INTO MEETINGS (MEETING_ID,COUNTRY_ID,TYPE,DAYS_TO_VOTE,ACCEPTED,PLAYER_AGREED," +
                        "DAYS_FOR_HISTORY,TOTAL_DAYS,DAYS_TO_EXPIRE,STATE,TARGET_COUNTRY_ID,RESOURCE_TYPE) VALUES (" +
                        placeholders(12) + ")",
                meeting.getMeetingId(), meeting.getCountryId(), meeting.getType(), meeting.getDaysToVote(),
                meeting.isAccepted(), meeting.getPlayerAgreed(), meeting.getDaysForHistory(), meeting.getTotalDays(),
                meeting.getDaysToExpire(), meeting.getState(), meeting.getTargetCountryId(), meeting.getResourceType());
    }
}
