/*
 * Keeps each country's domestic goods stocks in DOMESTIC_RESOURCES. One shared READER turns a row
 * into a DomesticResources, so findById and listAll build identical objects. save binds the same
 * thirteen columns back through createInsertStatement. delete clears one country's rows and
 * dropTable clears all of them.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.DomesticResources;

import java.util.List;

/**
 * One DOMESTIC_RESOURCES row per country, found by COUNTRY_ID; amounts are decimal text.
 */
public class DomesticResourcesRepository extends DatabaseRepositoryImpl<DomesticResources> {

    /**
     * Static and stateless, so both queries can share it. Each goods column is read through
     * decimal and the country id through integer.
     */
    private static final RowReader<DomesticResources> READER = cursor -> {
        DomesticResources resources = new DomesticResources();
        resources.setCountryId(integer(cursor, "COUNTRY_ID"));
        resources.setBread(decimal(cursor, "BREAD"));
        resources.setClothes(decimal(cursor, "CLOTHES"));
        resources.setCows(decimal(cursor, "COWS"));
        resources.setFlour(decimal(cursor, "FLOUR"));
        resources.setFur(decimal(cursor, "FUR"));
        resources.setHats(decimal(cursor, "HATS"));
        resources.setHorses(decimal(cursor, "HORSES"));
        resources.setIncense(decimal(cursor, "INCENSE"));
        resources.setMeat(decimal(cursor, "MEAT"));
        resources.setSalt(decimal(cursor, "SALT"));
        resources.setSheeps(decimal(cursor, "SHEEPS"));
        resources.setWheat(decimal(cursor, "WHEAT"));
        return resources;
    };

    /**
     * The row of the country with this id, or null.
     */
    @Override
    public DomesticResources findById(int countryId) {
        // The country id is bound as a parameter, and readFirst maps a single row from the result.
        return readFirst("SELECT * FROM DOMESTIC_RESOURCES WHERE COUNTRY_ID = ?", args(countryId), READER);
    }

    @Override
    public List<DomesticResources> listAll() {
        // No filter, so there is one object per stored row across all countries.
        return readAll("SELECT * FROM DOMESTIC_RESOURCES", null, READER);
    }

    public void save(DomesticResources resources) {
        if (resources == null) return;
        DatabaseHelper.save(createInsertStatement(resources));
    }

    @Override
    public void delete(int countryId) {
        // COUNTRY_ID is the only condition, so every row of the country is removed.
        deleteInTransactionById("DELETE FROM DOMESTIC_RESOURCES WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        try {
            // Empties the table without dropping it. The finally block closes the statement on
            // both success and failure.
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DOMESTIC_RESOURCES");
    }

    public SQLiteStatement createInsertStatement(DomesticResources resources) {
        // COUNTRY_ID plus twelve goods columns make thirteen placeholders. The goods getters
        // follow the column order, which runs alphabetically from BREAD to WHEAT.
        return compile("INSERT INTO DOMESTIC_RESOURCES (COUNTRY_ID,BREAD,CLOTHES,COWS,FLOUR,FUR,HATS,HORSES,INCENSE," +
                        "MEAT,SALT,SHEEPS,WHEAT) VALUES (" + placeholders(13) + ")",
                resources.getCountryId(), resources.getBread(), resources.getClothes(), resources.getCows(),
                resources.getFlour(), resources.getFur(), resources.getHats(), resources.getHorses(),
                resources.getIncense(), resources.getMeat(), resources.getSalt(), resources.getSheeps(),
                resources.getWheat());
    }
}
