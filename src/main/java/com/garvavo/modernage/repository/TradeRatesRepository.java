/*
 * Stores each country's resource rates in TRADE_RATES. loadAll builds one TradeRates per row from
 * 28 columns, and save hands DatabaseHelper.save an insert built from the same columns. delete
 * removes a country's row by COUNTRY_ID, and dropTable clears all rows. COLUMNS, the placeholder
 * count and the getter order in createInsertStatement must agree, and loadAll must read the same
 * names, so a new resource touches all four.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.TradeRates;

import java.util.List;

/**
 * One TRADE_RATES row per country with a rate per resource, stored as decimal text.
 */
public class TradeRatesRepository extends DatabaseRepositoryImpl<TradeRates> {

    /**
     * These are 28 names: COUNTRY_ID followed by 27 resources. The position of each name decides
     * which getter value is bound to it in createInsertStatement.
     */
    private static final String COLUMNS = "COUNTRY_ID,BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS,COPPER,IRON," +
            "PLUMBUM,STONE,WOOD,OIL,ALUMINUM,RUBBER,URANIUM,BREAD,CLOTHES,COWS,FLOUR,FUR,HATS,HORSES,INCENSE,MEAT," +
            "SALT,SHEEPS,WHEAT";

    public List<TradeRates> loadAll() {
        // Reads every row, unfiltered and unordered; each column is read by name, so the order of
        // the setters here does not matter.
        return readAll("SELECT * FROM TRADE_RATES", null, cursor -> {
            TradeRates rates = new TradeRates();
            rates.setCountryId(integer(cursor, "COUNTRY_ID"));
            // Rates come back as decimals; the country id is the only integer column read.
            rates.setBows(decimal(cursor, "BOWS"));
            rates.setHelmets(decimal(cursor, "HELMETS"));
            rates.setShields(decimal(cursor, "SHIELDS"));
            rates.setShips(decimal(cursor, "SHIPS"));
            rates.setSpears(decimal(cursor, "SPEARS"));
            rates.setSwords(decimal(cursor, "SWORDS"));
            rates.setCopper(decimal(cursor, "COPPER"));
            rates.setIron(decimal(cursor, "IRON"));
            rates.setPlumbum(decimal(cursor, "PLUMBUM"));
            rates.setStone(decimal(cursor, "STONE"));
            rates.setWood(decimal(cursor, "WOOD"));
            rates.setOil(decimal(cursor, "OIL"));
            rates.setAluminum(decimal(cursor, "ALUMINUM"));
            rates.setRubber(decimal(cursor, "RUBBER"));
            rates.setUranium(decimal(cursor, "URANIUM"));
            rates.setBread(decimal(cursor, "BREAD"));
            rates.setClothes(decimal(cursor, "CLOTHES"));
            rates.setCows(decimal(cursor, "COWS"));
            rates.setFlour(decimal(cursor, "FLOUR"));
            rates.setFur(decimal(cursor, "FUR"));
            rates.setHats(decimal(cursor, "HATS"));
            rates.setHorses(decimal(cursor, "HORSES"));
            rates.setIncense(decimal(cursor, "INCENSE"));
            rates.setMeat(decimal(cursor, "MEAT"));
            rates.setSalt(decimal(cursor, "SALT"));
            rates.setSheeps(decimal(cursor, "SHEEPS"));
            rates.setWheat(decimal(cursor, "WHEAT"));
            return rates;
        });
    }

    public void save(TradeRates rates) {
        // A null argument returns without writing.
        if (rates == null) return;
        DatabaseHelper.save(createInsertStatement(rates));
    }

    @Override
    public void delete(int countryId) {
        // Rows are keyed by country here, so the parameter is a country id, not a row id.
        deleteInTransactionById("DELETE FROM TRADE_RATES WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        // Empties TRADE_RATES without dropping the table.
        return getDb().compileStatement("DELETE FROM TRADE_RATES");
    }

    public SQLiteStatement createInsertStatement(TradeRates rates) {
        // placeholders(28) must equal the number of names in COLUMNS and the number of values
        // passed after the SQL; a mismatch shifts or breaks the binding.
        return compile("INSERT INTO TRADE_RATES (" + COLUMNS + ") VALUES (" + placeholders(28) + ")",
                rates.getCountryId(), rates.getBows(), rates.getHelmets(), rates.getShields(), rates.getShips(),
                rates.getSpears(), rates.getSwords(), rates.getCopper(), rates.getIron(), rates.getPlumbum(),
                rates.getStone(), rates.getWood(), rates.getOil(), rates.getAluminum(), rates.getRubber(),
                rates.getUranium(), rates.getBread(), rates.getClothes(), rates.getCows(), rates.getFlour(),
                rates.getFur(), rates.getHats(), rates.getHorses(), rates.getIncense(), rates.getMeat(),
                rates.getSalt(), rates.getSheeps(), rates.getWheat());
    }
}
