/*
 * Reads and writes a country's fossil-industry buildings in the shared COUNTRY_BUILDING table,
 * with one row per building type holding its amount and tagged with INDUSTRY_TYPE 'FOSSIL'.
 * listAll turns matching rows into FossilBuilding objects, save and saveAll insert rows built by
 * createInsertStatement, and delete and dropTable remove rows.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.models.FossilBuilding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FossilBuildingRepository extends DatabaseRepositoryImpl {

    @Override
    public List<FossilBuilding> listAll(String column, int countryId) {
        // The column name is spliced into the SQL text while only countryId is bound, so column
        // must name an existing COUNTRY_BUILDING column.
        String query = "SELECT * FROM COUNTRY_BUILDING WHERE " + column + " = ? AND INDUSTRY_TYPE = 'FOSSIL'";

        // Keyed by building type, so when two rows share a type the later row replaces the earlier
        // one. The returned list follows HashMap order, not query order.
        HashMap<FossilBuildingType, FossilBuilding> fossilBuildingHashMap = new HashMap<>();

        final Cursor cursor = getCursor(query, new String[] {String.valueOf(countryId)});

        if (cursor == null) {
            return null;
        }

        final int amountIndex = cursor.getColumnIndex("AMOUNT");
        final int typeColumnIndex = cursor.getColumnIndex("TYPE");

        while (cursor.moveToNext()) {
            FossilBuilding fossilBuilding = new FossilBuilding(countryId,
                    FossilBuildingType.valueOf(cursor.getString(typeColumnIndex)),
                    cursor.getLong(amountIndex));
            fossilBuildingHashMap.put(fossilBuilding.getType(), fossilBuilding);
        }
        closeCursor(cursor);

        return new ArrayList<>(fossilBuildingHashMap.values());
    }

    public void save(FossilBuilding fossilBuilding) {
        if (fossilBuilding == null) {
            return;
        }
        SQLiteStatement statement = createInsertStatement(fossilBuilding);
        DatabaseHelper.save(statement);
    }

    /**
     * Inserts one statement per element. A null list is ignored, but each element must be
     * non-null, because createInsertStatement calls its getters.
     */
    public void saveAll(List<FossilBuilding> fossilBuilding) {
        if (fossilBuilding == null) {
            return;
        }
        SQLiteStatement statement;
        for (FossilBuilding fossil : fossilBuilding) {
            statement = createInsertStatement(fossil);
            DatabaseHelper.save(statement);
        }
    }

    @Override
    public void delete(int countryId) {
        // Deletes every row of the country, whatever its INDUSTRY_TYPE, not only the fossil ones.
        deleteInTransactionById("DELETE FROM COUNTRY_BUILDING WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        // Empties COUNTRY_BUILDING for all countries and industry types.
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createInsertStatement(FossilBuilding fossilBuilding) {
        String query =
                "INSERT INTO COUNTRY_BUILDING (" +
                        "AMOUNT," +
                        "COUNTRY_ID," +
                        "TYPE," +
                        "INDUSTRY_TYPE " +
                ") VALUES (" +
                        "?1, ?2, ?3, ?4" +
                ")";

        SQLiteStatement statement = getDb().compileStatement(query);

        // listAll reads TYPE back with FossilBuildingType.valueOf and filters on the literal
        // 'FOSSIL'. Both enums' String.valueOf text must therefore equal their constant names for
        // rows to round-trip.
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(fossilBuilding.getAmount()),
                String.valueOf(fossilBuilding.getCountryId()),
                String.valueOf(fossilBuilding.getType()),
                String.valueOf(IndustryType.FOSSIL)
        });

        return statement;
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM COUNTRY_BUILDING";
        SQLiteStatement statement = getDb().compileStatement(query);

        return statement;
    }
}
