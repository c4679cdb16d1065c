package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.MeetingHistory;

import java.util.List;

/**
 * One MEETINGS_HISTORY row per country and meeting: how the country stood and voted. Rows are
 * found by their own ID, which MeetingHistory keeps as its id.
 */
public class MeetingsHistoryRepository extends DatabaseRepositoryImpl<MeetingHistory> {

    @Override
    public List<MeetingHistory> listAll() {
        return readAll("SELECT * FROM MEETINGS_HISTORY", null, cursor -> {
            MeetingHistory history = new MeetingHistory();
            history.setId(integer(cursor, "ID"));
            history.setMeetingId(integer(cursor, "MEETING_ID"));
            history.setCountryId(integer(cursor, "COUNTRY_ID"));
            history.setAgreed(bool(cursor, "AGREED"));
            history.setAttitude(integer(cursor, "ATTITUDE"));
            history.setVotes(integer(cursor, "VOTES"));
            return history;
        });
    }

    /**
     * Inserts the row at once, not with the next transaction, and returns its new ID; -1 when the
     * insert fails.
     */
    public int save(MeetingHistory history) {
        if (history == null) return -1;
        return (int) createInsertStatement(history).executeInsert();
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM MEETINGS_HISTORY WHERE ID = ?", id);
    }

    public void deleteByMeetingId(int meetingId) {
        deleteInTransactionById("DELETE FROM MEETINGS_HISTORY WHERE MEETING_ID = ?", meetingId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MEETINGS_HISTORY");
    }

    /**
     * A history without an id (0 or less) gets the next free ID from the table.
     */
    public SQLiteStatement createInsertStatement(MeetingHistory history) {
        return compile("INSERT INTO MEETINGS_HISTORY (ID,MEETING_ID,COUNTRY_ID,AGREED,ATTITUDE,VOTES) " +
                        "VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                history.getId() > 0 ? history.getId() : null, history.getMeetingId(), history.getCountryId(),
                history.isAgreed(), history.getAttitude(), history.getVotes());
    }
}
