/*
 * Records wars in WARS_HISTORY as an invader id, a target id and a date. listAll reads every row
 * back, and save hands an insert to DatabaseHelper.save. delete matches a row on all three values,
 * since no id is stored, and dropTable clears the rows.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.WarHistory;

import java.util.List;

/**
 * One WARS_HISTORY row per war: who invaded whom and when.
 */
public class WarHistoryRepository extends DatabaseRepositoryImpl<WarHistory> {

    @Override
    public List<WarHistory> listAll() {
        return readAll("SELECT * FROM WARS_HISTORY", null, cursor -> {
            WarHistory history = new WarHistory();
            history.setInvaderId(integer(cursor, "INVADER_ID"));
            history.setTargetId(integer(cursor, "TARGET_ID"));
            history.setDate(text(cursor, "DATE"));
            return history;
        });
    }

    public void save(WarHistory history) {
        // A null history is ignored.
        if (history == null) return;
        DatabaseHelper.save(createInsertStatement(history));
    }

    /** Removes the war's row, found by its countries and date. */
    public void delete(WarHistory history) {
        // Unlike save, this runs the statement at once. Every row with the same invader, target
        // and date is removed, so duplicates are deleted together.
        compile("DELETE FROM WARS_HISTORY WHERE INVADER_ID = ?1 AND TARGET_ID = ?2 AND DATE = ?3",
                history.getInvaderId(), history.getTargetId(), history.getDate()).executeUpdateDelete();
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        try {
            // The finally block closes the statement even if execute throws.
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM WARS_HISTORY");
    }

    public SQLiteStatement createInsertStatement(WarHistory history) {
        return compile("INSERT INTO WARS_HISTORY (INVADER_ID,TARGET_ID,DATE) VALUES (?1, ?2, ?3)",
                history.getInvaderId(), history.getTargetId(), history.getDate());
    }
}
