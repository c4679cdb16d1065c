/*
 * Keeps one days-researched count for each BigResearchType in the BIG_RESEARCH table and reads
 * them back as a map from type to days. A type first gets its row through save, which inserts it.
 * Later changes go through update, which only rewrites a row already there. dropTable clears every
 * row.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.BigResearchType;

import java.util.HashMap;

public class BigResearchRepository extends DatabaseRepositoryImpl {

    public HashMap<BigResearchType, Integer> listAllHashMap() {
        Cursor cursor = getCursor("SELECT * FROM BIG_RESEARCH", null);
        if (cursor == null) {
            // A null cursor gives null rather than an empty map.
            return null;
        }

        HashMap<BigResearchType, Integer> map = new HashMap<>();

        int columnNameType = cursor.getColumnIndex("BIG_RESEARCH_TYPE");
        int columnDaysType = cursor.getColumnIndex("DAYS_RESEARCH");

        while (cursor.moveToNext()) {
            String typeResearch = cursor.getString(columnNameType);
            Integer days = cursor.getInt(columnDaysType);
            // Because HashMap.put replaces existing entries, two rows that resolve to the same
            // type leave only the later row's days in the map.
            map.put(BigResearchType.fromString(typeResearch), days);
        }

        closeCursor(cursor);
        return map;
    }

    public void save(BigResearchType researchType, Integer days) {
        // A null type or day count skips the insert.
        if (researchType == null || days == null) return;

        SQLiteStatement statement = createInsertStatement(researchType, days);
        DatabaseHelper.save(statement);
    }

    /** Stores the days researched of a type that already has its row. */
    public void update(BigResearchType researchType, int days) {
        SQLiteStatement statement = getDb().compileStatement(
                "UPDATE BIG_RESEARCH SET DAYS_RESEARCH = ?1 WHERE BIG_RESEARCH_TYPE = ?2");
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(days), String.valueOf(researchType)});
        // The statement is closed in finally, so it is released even if the update throws; a type
        // with no row matches nothing and the call changes nothing.
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * The daysLeft argument is bound to ?2 and stored in DAYS_RESEARCH; the type's text goes to
     * ?1.
     */
    public SQLiteStatement createInsertStatement(BigResearchType researchType, Integer daysLeft) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO BIG_RESEARCH (BIG_RESEARCH_TYPE,DAYS_RESEARCH ) VALUES (?1, ?2)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(researchType),
                String.valueOf(daysLeft)
        });
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM BIG_RESEARCH");
    }
}
