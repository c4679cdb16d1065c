/*
 * Stores each country's raw materials in FOSSIL_RESOURCES. A single static READER maps rows for
 * both findById and listAll. createInsertStatement writes the same ten columns back, so the
 * reader, the column list and the getters must change together. Rows are removed per country by
 * delete or all at once by dropTable.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.FossilResources;

import java.util.List;

/**
 * One FOSSIL_RESOURCES row per country, found by COUNTRY_ID; amounts are decimal text.
 */
public class FossilResourcesRepository extends DatabaseRepositoryImpl<FossilResources> {

    /**
     * Nine material columns are read as decimals and the country id as an integer. The order of
     * the setters does not matter because columns are looked up by name.
     */
    private static final RowReader<FossilResources> READER = cursor -> {
        FossilResources resources = new FossilResources();
        resources.setCountryId(integer(cursor, "COUNTRY_ID"));
        resources.setCopper(decimal(cursor, "COPPER"));
        resources.setIron(decimal(cursor, "IRON"));
        resources.setPlumbum(decimal(cursor, "PLUMBUM"));
        resources.setStone(decimal(cursor, "STONE"));
        resources.setWood(decimal(cursor, "WOOD"));
        resources.setOil(decimal(cursor, "OIL"));
        resources.setAluminum(decimal(cursor, "ALUMINUM"));
        resources.setRubber(decimal(cursor, "RUBBER"));
        resources.setUranium(decimal(cursor, "URANIUM"));
        return resources;
    };

    /**
     * The row of the country with this id, or null.
     */
    @Override
    public FossilResources findById(int countryId) {
        return readFirst("SELECT * FROM FOSSIL_RESOURCES WHERE COUNTRY_ID = ?", args(countryId), READER);
    }

    @Override
    public List<FossilResources> listAll() {
        return readAll("SELECT * FROM FOSSIL_RESOURCES", null, READER);
    }

    public void save(FossilResources resources) {
        if (resources == null) return;
        DatabaseHelper.save(createInsertStatement(resources));
    }

    @Override
    public void delete(int countryId) {
        // Removes every row stored for this country.
        deleteInTransactionById("DELETE FROM FOSSIL_RESOURCES WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        // Runs the DELETE, and the statement is closed only after execute returns.
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM FOSSIL_RESOURCES");
    }

    public SQLiteStatement createInsertStatement(FossilResources resources) {
        // Ten columns and ten placeholders. The getters must keep this exact column order, COPPER
        // through URANIUM, which is not alphabetical since WOOD comes before OIL.
        return compile("INSERT INTO FOSSIL_RESOURCES (COUNTRY_ID,COPPER,IRON,PLUMBUM,STONE,WOOD,OIL,ALUMINUM,RUBBER," +
                        "URANIUM) VALUES (" + placeholders(10) + ")",
                resources.getCountryId(), resources.getCopper(), resources.getIron(), resources.getPlumbum(),
                resources.getStone(), resources.getWood(), resources.getOil(), resources.getAluminum(),
                resources.getRubber(), resources.getUranium());
    }
}
