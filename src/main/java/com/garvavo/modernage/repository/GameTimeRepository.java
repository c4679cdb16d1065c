/*
 * Saves and loads the game calendar: load builds a GameTime from one GAME_TIME row, save writes
 * one, and dropTable clears the table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.GameTime;

/**
 * The game calendar in the single GAME_TIME row.
 */
public class GameTimeRepository extends DatabaseRepositoryImpl<GameTime> {

    /**
     * The first row, or null when none is stored.
     */
    public GameTime load() {
        // The constructor takes YEAR, MONTH and DAY first, then CHECKED_BUTTON and IS_DEFEATED.
        // Columns are read by name.
        return readFirst("SELECT * FROM GAME_TIME", null, cursor -> new GameTime(integer(cursor, "YEAR"),
                integer(cursor, "MONTH"), integer(cursor, "DAY"), integer(cursor, "CHECKED_BUTTON"),
                integer(cursor, "IS_DEFEATED")));
    }

    public void save(GameTime time) {
        if (time == null) return;
        DatabaseHelper.save(createInsertStatement(time));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM GAME_TIME");
    }

    public SQLiteStatement createInsertStatement(GameTime time) {
        // Column order here differs from the constructor: ?1 is CHECKED_BUTTON and ?4 is YEAR, so
        // the getters must follow this list.
        return compile("INSERT INTO GAME_TIME (CHECKED_BUTTON,DAY,MONTH,YEAR,IS_DEFEATED) VALUES (?1, ?2, ?3, ?4, ?5)",
                time.getCheckedButton(), time.getDay(), time.getMonth(), time.getYear(), time.getIsDefeated());
    }
}
