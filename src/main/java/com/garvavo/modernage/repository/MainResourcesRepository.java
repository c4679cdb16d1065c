/*
 * Maps MAIN_RESOURCES rows to MainResources objects and back, keyed by COUNTRY_ID. One shared row
 * reader serves both the single-country lookup and the full listing, so both fill the same fields
 * the same way. Writes go to DatabaseHelper.save, deletes through deleteInTransactionById, and
 * dropTable clears every row.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.MainResources;

import java.util.List;

/**
 * One MAIN_RESOURCES row per country, found by COUNTRY_ID.
 */
public class MainResourcesRepository extends DatabaseRepositoryImpl<MainResources> {

    /**
     * Budget figures and RATING are read as real numbers, POPULATION as a big integer, and the
     * budget minus and bonus as longs; a column added here must also be added to
     * createInsertStatement.
     */
    private static final RowReader<MainResources> READER = cursor -> {
        MainResources resources = new MainResources();
        resources.setCountryId(integer(cursor, "COUNTRY_ID"));
        resources.setBudget(real(cursor, "BUDGET"));
        resources.setBudgetGrowth(real(cursor, "BUDGET_GROWTH"));
        resources.setBudgetGoldMine(real(cursor, "BUDGET_GOLD_MINE"));
        resources.setPopulation(bigInteger(cursor, "POPULATION"));
        resources.setBudgetMinus(longValue(cursor, "BUDGET_MINUS"));
        resources.setBudgetBonus(longValue(cursor, "BUDGET_BONUS"));
        resources.setRating(real(cursor, "RATING"));
        return resources;
    };

    /**
     * The row of the country with this id, or null.
     */
    @Override
    public MainResources findById(int countryId) {
        return readFirst("SELECT * FROM MAIN_RESOURCES WHERE COUNTRY_ID = ?", args(countryId), READER);
    }

    @Override
    public List<MainResources> listAll() {
        return readAll("SELECT * FROM MAIN_RESOURCES", null, READER);
    }

    public void save(MainResources resources) {
        if (resources == null) return;
        DatabaseHelper.save(createInsertStatement(resources));
    }

    @Override
    public void delete(int countryId) {
        // Every row with this COUNTRY_ID is targeted, so duplicate rows for one country go
        // together.
        deleteInTransactionById("DELETE FROM MAIN_RESOURCES WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MAIN_RESOURCES");
    }

    public SQLiteStatement createInsertStatement(MainResources resources) {
        // Eight placeholders match the eight columns and the eight values by position.
        return compile("INSERT INTO MAIN_RESOURCES (COUNTRY_ID,BUDGET,BUDGET_GROWTH,BUDGET_GOLD_MINE,POPULATION," +
                        "BUDGET_MINUS,BUDGET_BONUS,RATING) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)",
                resources.getCountryId(), resources.getBudget(), resources.getBudgetGrowth(),
                resources.getBudgetGoldMine(), resources.getPopulation(), resources.getBudgetMinus(),
                resources.getBudgetBonus(), resources.getRating());
    }
}
