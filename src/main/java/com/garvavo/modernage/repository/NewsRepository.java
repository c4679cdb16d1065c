package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * The news ticker's top message and its locale, in the single NEWS row that
 * NewsController.getUpdateString rewrites.
 */
public class NewsRepository extends DatabaseRepositoryImpl<String> {

    /**
     * The first row as "message" and "locale"; null when there is no cursor or no row.
     */
    public HashMap<String, String> loadAll() {
        Cursor cursor = getCursor("SELECT * FROM NEWS", null);
        if (cursor == null) return null;
        HashMap<String, String> data = null;
        if (cursor.moveToFirst()) {
            data = new HashMap<>();
            data.put("message", text(cursor, "TOP_MESSAGE"));
            data.put("locale", text(cursor, "LOCALE"));
        }
        closeCursor(cursor);
        return data;
    }

    /**
     * Writes the empty row at once, so later updates have a row to change.
     */
    public void init() {
        compile("INSERT INTO NEWS (TOP_MESSAGE,LOCALE) VALUES (?1, ?2)", "", "").executeInsert();
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM NEWS");
    }
}
