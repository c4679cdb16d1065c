/*
 * Maps Taxes to the TAXES row of five integer rates. load reads the first row, save inserts one
 * through DatabaseHelper.save, and dropTable empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Taxes;

/**
 * The player's tax rates in the single TAXES row.
 */
public class TaxesRepository extends DatabaseRepositoryImpl<Taxes> {

    /**
     * The first row, or null when none is stored.
     */
    public Taxes load() {
        // No WHERE and no ORDER BY: only the first row SQLite returns is read.
        return readFirst("SELECT * FROM TAXES", null, cursor -> {
            Taxes taxes = new Taxes();
            // All five rates are read as integers.
            taxes.setValueAddedTax(integer(cursor, "VALUE_ADDED_TAX"));
            taxes.setCorporateTax(integer(cursor, "CORPORATE_TAX"));
            taxes.setIncomeTax(integer(cursor, "INCOME_TAX"));
            taxes.setExciseTax(integer(cursor, "EXCISE_TAX"));
            taxes.setEcoTax(integer(cursor, "ECO_TAX"));
            return taxes;
        });
    }

    /**
     * A null value is ignored; otherwise a new row is inserted, so a single row relies on
     * dropTable running first.
     */
    public void save(Taxes taxes) {
        if (taxes == null) return;
        DatabaseHelper.save(createInsertStatement(taxes));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table itself stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM TAXES");
    }

    public SQLiteStatement createInsertStatement(Taxes taxes) {
        // The five values are bound to ?1 to ?5 in the column order.
        return compile("INSERT INTO TAXES (VALUE_ADDED_TAX,CORPORATE_TAX,INCOME_TAX,EXCISE_TAX,ECO_TAX) " +
                        "VALUES (?1, ?2, ?3, ?4, ?5)",
                taxes.getValueAddedTax(), taxes.getCorporateTax(), taxes.getIncomeTax(), taxes.getExciseTax(),
                taxes.getEcoTax());
    }
}
