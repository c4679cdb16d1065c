package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.HighscoreType;

import java.util.HashMap;

/**
 * One HIGH_SCORE row per highscore type with its value.
 */
public class HighscoreRepository extends DatabaseRepositoryImpl<Integer> {

    /**
     * Every stored value by type; a later row of the same type replaces an earlier one. Null when
     * no cursor is available.
     */
    public HashMap<HighscoreType, Integer> loadAll() {
        Cursor cursor = getCursor("SELECT * FROM HIGH_SCORE", null);
        if (cursor == null) return null;
        HashMap<HighscoreType, Integer> map = new HashMap<>();
        while (cursor.moveToNext()) {
            HighscoreType type = enumValue(HighscoreType.class, cursor, "TYPE");
            if (type != null) map.put(type, integer(cursor, "VALUE"));
        }
        closeCursor(cursor);
        return map;
    }

    public void save(HighscoreType type, Integer value) {
        if (type == null || value == null) return;
        DatabaseHelper.save(createInsertStatement(type, value));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM HIGH_SCORE");
    }

    public SQLiteStatement createInsertStatement(HighscoreType type, Integer value) {
        return compile("INSERT INTO HIGH_SCORE (TYPE,VALUE) VALUES (?1, ?2)", type, value);
    }
}
