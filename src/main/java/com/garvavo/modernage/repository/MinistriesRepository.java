/*
 * Keeps the player's ministry values as MINISTRIES rows of ministry name, department and value.
 * loadAll feeds each row back through Ministries.setMinistry, while saveAll walks every
 * MinistriesType.Ministries constant and hands one insert per department to DatabaseHelper.save.
 * dropTable deletes every row.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.models.Ministries;

import java.util.Map;

/**
 * The player's ministry department values, one MINISTRIES row per ministry and department.
 */
public class MinistriesRepository extends DatabaseRepositoryImpl<Ministries> {

    /**
     * Null when no row is stored or no cursor is available.
     */
    public Ministries loadAll() {
        Cursor cursor = getCursor("SELECT * FROM MINISTRIES", null);
        if (cursor == null) return null;
        Ministries ministries = new Ministries();
        while (cursor.moveToNext()) {
            // VALUE is narrowed to short, so a stored number outside -32768 to 32767 wraps: 40000
            // comes back as -25536.
            ministries.setMinistry(text(cursor, "MINISTRY"), text(cursor, "DEPARTMENT"),
                    (short) integer(cursor, "VALUE"));
        }
        closeCursor(cursor);
        return ministries;
    }

    /**
     * Queues one insert per department of every ministry.
     */
    public void saveAll(Ministries ministries) {
        if (ministries == null) return;
        for (MinistriesType.Ministries ministry : MinistriesType.Ministries.values()) {
            Map<String, Short> departments = ministries.getMinistry(ministry);
            // A ministry with no department map is skipped rather than saved as empty.
            if (departments == null) continue;
            for (Map.Entry<String, Short> entry : departments.entrySet()) {
                DatabaseHelper.save(createInsertStatement(ministry, entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MINISTRIES");
    }

    public SQLiteStatement createInsertStatement(MinistriesType.Ministries ministry, String department, Short value) {
        // The ministry is stored by its enum name, which is the text loadAll later passes back to
        // setMinistry.
        return compile("INSERT INTO MINISTRIES (MINISTRY,DEPARTMENT,VALUE) VALUES (?1, ?2, ?3)",
                ministry.name(), department, value);
    }
}
