/*
 * Stores each country's current religion and the countdown to a religion change in the RELIGION
 * table. load rebuilds every row as a Religion model, inserts bind all fields as text, and deletes
 * remove rows by country id.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.models.Religion;

import java.util.ArrayList;
import java.util.List;

public class ReligionRepository extends DatabaseRepositoryImpl {

    /**
     * Returns null when no cursor is available, and an empty list when the table has no rows.
     */
    public List<Religion> load() {

        List<Religion> data = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM RELIGION ", null);
        if (cursor == null) return null;

        int currentReligion = cursor.getColumnIndex("CURRENT_RELIGION");
        int daysToReligionChange = cursor.getColumnIndex("CHANGE_DAYS_LEFT");
        int countryId = cursor.getColumnIndex("COUNTRY_ID");

        while (cursor.moveToNext()) {
            Religion religion = new Religion();
            String value = cursor.getString(currentReligion);

            // a missing religion is stored as the text "null"
            if (!value.equals("null")) {
                religion.setCurrentReligion(ReligionType.fromString(value));
            }

            religion.setDaysToReligionChange(cursor.getInt(daysToReligionChange));
            religion.setCountryId(cursor.getInt(countryId));
            data.add(religion);
        }
        closeCursor(cursor);

        return data;
    }

    public void save(Religion religion) {
        // A null religion is ignored.
        if (religion == null) return;
        DatabaseHelper.save(createInsertStatement(religion));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        // Empties the table without dropping it.
        return getDb().compileStatement("DELETE FROM RELIGION");
    }

    public SQLiteStatement createInsertStatement(Religion religion) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO RELIGION (CURRENT_RELIGION,CHANGE_DAYS_LEFT,COUNTRY_ID ) VALUES (?1, ?2, ?3)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(religion.getCurrentReligion()),
                String.valueOf(religion.getDaysToReligionChange()),
                String.valueOf(religion.getCountryId())
        });
        return statement;
    }

    @Override
    public void deleteInTransaction(Object model) {
        Religion religion = (Religion) model;
        // Removes every row for that country, not just one.
        deleteInTransactionById("DELETE FROM RELIGION WHERE COUNTRY_ID = ?", religion.getCountryId());
    }
}
