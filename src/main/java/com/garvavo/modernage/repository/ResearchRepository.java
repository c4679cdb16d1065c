/*
 * Saves and restores the food, fossil and military research levels held in the RESEARCH table.
 * load rebuilds a Research model from one row, and createInsertStatement writes the three levels
 * back as text.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Research;

public class ResearchRepository extends DatabaseRepositoryImpl {

    public Research load() {
        Cursor cursor = getCursor("SELECT * FROM RESEARCH", null);
        // Returns null when no cursor is available.
        if (cursor == null) return null;

        int indexFoodLevel = cursor.getColumnIndex("FOOD");
        int indexFossilLevel = cursor.getColumnIndex("FOSSIL");
        int indexMilitaryLevel = cursor.getColumnIndex("MILITARY");

        // Only the first row is read; any further rows are ignored.
        cursor.moveToNext();
        Research res = new Research();

        res.setFoodLevel(cursor.getInt(indexFoodLevel));
        res.setFossilLevel(cursor.getInt(indexFossilLevel));
        res.setMilitaryLevel(cursor.getInt(indexMilitaryLevel));

        closeCursor(cursor);

        return res;
    }

    public void save(Research research) {
        if (research == null) return;
        DatabaseHelper.save(createInsertStatement(research));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        // Empties the table while keeping its schema.
        return getDb().compileStatement("DELETE FROM RESEARCH");
    }

    /**
     * The three levels are bound as text in FOOD, FOSSIL, MILITARY order, matching the columns
     * that load reads.
     */
    public SQLiteStatement createInsertStatement(Research research) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO RESEARCH (FOOD,FOSSIL,MILITARY ) VALUES (?1, ?2, ?3)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(research.getFoodLevel()),
                String.valueOf(research.getFossilLevel()),
                String.valueOf(research.getMilitaryLevel())
        });
        return statement;
    }
}
