package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.badlogic.gdx.math.Vector2;
import com.garvavo.modernage.models.MapNameGroupsAndLines;

import java.util.Map;

/**
 * The name lines of annexed country groups on the map, one MAP_NAME_GROUPS row per group. The
 * line is stored as "x,y;x,y;...". The map redraws these groups from worker threads, so every
 * write here runs at once instead of waiting for the next transaction.
 */
public class MapNameGroupsAndLinesRepository extends DatabaseRepositoryImpl<MapNameGroupsAndLines> {

    /**
     * Every stored group with its line; null when no cursor is available or nothing is stored.
     */
    public MapNameGroupsAndLines load() {
        Cursor cursor = getCursor("SELECT * FROM MAP_NAME_GROUPS", null);
        if (cursor == null) return null;
        MapNameGroupsAndLines groups = new MapNameGroupsAndLines();
        while (cursor.moveToNext()) {
            String name = text(cursor, "GROUP_NAME");
            groups.getAnnexedCountriesIds().add(name);
            groups.getLines().put(name, toVertices(text(cursor, "GROUP_LINE")));
        }
        closeCursor(cursor);
        return groups;
    }

    /**
     * Replaces the stored line of the group.
     */
    public void save(String name, Vector2[] vertices) {
        if (name == null) return;
        synchronized (MapNameGroupsAndLinesRepository.class) {
            delete(name);
            compile("INSERT INTO MAP_NAME_GROUPS (GROUP_NAME,GROUP_LINE) VALUES (?1, ?2)", name, toText(vertices))
                    .executeInsert();
        }
    }

    public void save(MapNameGroupsAndLines groups) {
        if (groups == null) return;
        for (Map.Entry<String, Vector2[]> entry : groups.getLines().entrySet()) {
            save(entry.getKey(), entry.getValue());
        }
    }

    public void delete(String name) {
        compile("DELETE FROM MAP_NAME_GROUPS WHERE GROUP_NAME = ?1", name).executeUpdateDelete();
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = getDb().compileStatement("DELETE FROM MAP_NAME_GROUPS");
        statement.execute();
        statement.close();
    }

    private static String toText(Vector2[] vertices) {
        if (vertices == null) return "";
        StringBuilder builder = new StringBuilder();
        for (Vector2 vertex : vertices) {
            if (builder.length() > 0) builder.append(';');
            builder.append(vertex.x).append(',').append(vertex.y);
        }
        return builder.toString();
    }

    private static Vector2[] toVertices(String text) {
        if (text == null || text.isEmpty()) return new Vector2[0];
        String[] points = text.split(";");
        Vector2[] vertices = new Vector2[points.length];
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            vertices[i] = new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        }
        return vertices;
    }
}
