package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.libgdx.model.CountryOnMap;

import java.util.List;

/**
 * One MAP_COUNTRY row per country drawn on the map: who annexed it and whether its look still has
 * to be redrawn. Map ids, names and centres are not stored; the map sets them when it loads.
 */
public class MapCountriesRepository extends DatabaseRepositoryImpl<CountryOnMap> {

    /**
     * Null when no cursor is available or nothing is stored, so MapController seeds the list.
     */
    public List<CountryOnMap> loadAll() {
        return readAll("SELECT * FROM MAP_COUNTRY", null, cursor -> {
            CountryOnMap country = new CountryOnMap();
            country.setCountryId(integer(cursor, "COUNTRY_ID"));
            country.setAnnexed(bool(cursor, "ANNEXED"));
            country.setAnnexedById(integer(cursor, "ANNEXED_BY_ID"));
            country.setAnnexorNameVisible(bool(cursor, "ANNEXOR_NAME_VISIBLE"));
            country.setUpdated(bool(cursor, "UPDATED"));
            return country;
        });
    }

    public void save(CountryOnMap country) {
        if (country == null) return;
        DatabaseHelper.save(createInsertStatement(country));
    }

    public void saveAll(List<CountryOnMap> countries) {
        if (countries == null) return;
        for (CountryOnMap country : countries) {
            save(country);
        }
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MAP_COUNTRY");
    }

    public SQLiteStatement createInsertStatement(CountryOnMap country) {
        return compile("INSERT INTO MAP_COUNTRY (COUNTRY_ID,ANNEXED,ANNEXED_BY_ID,ANNEXOR_NAME_VISIBLE,UPDATED) " +
                        "VALUES (?1, ?2, ?3, ?4, ?5)",
                country.getCountryId(), country.isAnnexed(), country.getAnnexedById(), country.isAnnexorNameVisible(),
                country.isUpdated());
    }
}
