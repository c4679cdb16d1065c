package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.libgdx.model.BorderOnMap;

import java.util.List;

/**
 * One MAP_BORDER row per border drawn on the map, found by its name. Positions are not stored;
 * the map sets them when it loads.
 */
public class MapBordersRepository extends DatabaseRepositoryImpl<BorderOnMap> {

    /**
     * Null when no cursor is available or nothing is stored.
     */
    public List<BorderOnMap> loadAll() {
        return readAll("SELECT * FROM MAP_BORDER", null, cursor -> {
            BorderOnMap border = new BorderOnMap();
            border.setName(text(cursor, "NAME"));
            border.setType(integer(cursor, "TYPE"));
            border.setVisible(bool(cursor, "VISIBLE"));
            border.setUpdated(bool(cursor, "UPDATED"));
            return border;
        });
    }

    public void save(BorderOnMap border) {
        if (border == null) return;
        DatabaseHelper.save(createInsertStatement(border));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MAP_BORDER");
    }

    public SQLiteStatement createInsertStatement(BorderOnMap border) {
        return compile("INSERT INTO MAP_BORDER (NAME,TYPE,VISIBLE,UPDATED) VALUES (?1, ?2, ?3, ?4)",
                border.getName(), border.getType(), border.isVisible(), border.isUpdated());
    }
}
