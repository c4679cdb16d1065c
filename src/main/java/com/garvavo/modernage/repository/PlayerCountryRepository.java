/*
 * Maps the player's PlayerCountry to the PLAYER_COUNTRY row and back. findById reads the scalar
 * fields of one row, while createInsertStatement writes them with a fixed row id and repeats the
 * country's id in every link column. save hands that insert to DatabaseHelper.save, and dropTable
 * empties the table at once. The two methods must list the same fields for a saved country to load
 * back whole.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.LastRestartType;
import com.garvavo.modernage.models.PlayerCountry;

/**
 * The player's own country row in PLAYER_COUNTRY. The row id is always 1, as
 * PlayerCountry.getUpdateString writes it; COUNTRY_ID and the *_ID link columns hold the country's
 * id, under which its resources are stored.
 */
public class PlayerCountryRepository extends DatabaseRepositoryImpl<PlayerCountry> {

    /**
     * The row with this row id without its resources, buildings and units, which
     * PlayerCountry.getInstance loads through their own repositories; null when there is none.
     */
    @Override
    public PlayerCountry findById(int id) {
        // Queried by the row id ID, yet the returned object's id is set from COUNTRY_ID.
        return readFirst("SELECT * FROM PLAYER_COUNTRY WHERE ID = ?", args(id), cursor -> {
            PlayerCountry country = new PlayerCountry();
            // Example: a country with id 7 is stored as ID 1 and COUNTRY_ID 7, so findById(1)
            // returns a country whose getId() is 7.
            country.setId(integer(cursor, "COUNTRY_ID"));
            country.setCountryName(text(cursor, "COUNTRY_NAME"));
            country.setCapitalName(text(cursor, "CAPITAL_NAME"));
            country.setPopulationGrowth(real(cursor, "POPULATION_GROWTH"));
            country.setVotes(integer(cursor, "VOTES"));
            country.setSeaAccess(bool(cursor, "SEA"));
            // AREA is read as a big integer and MAINTENANCE_GOLD_COST below as a decimal, so both
            // keep values beyond a long or double.
            country.setArea(bigInteger(cursor, "AREA"));
            country.setWarnedFood(integer(cursor, "WARNED_FOOD"));
            country.setWarnedTaxes(integer(cursor, "WARNED_TAXES"));
            country.setWarnedRating(integer(cursor, "WARNED_RATING"));
            country.setMeetingsCooldown(integer(cursor, "MEETINGS_COOLDOWN"));
            country.setNuclearProgramDaysLeft(integer(cursor, "NUCLEAR_PROGRAM_DAYS_LEFT"));
            country.setMaintenanceDaysLeftArmy(integer(cursor, "MAINTENANCE_DAYS_LEFT_ARMY"));
            country.setMaintenanceGoldCost(decimal(cursor, "MAINTENANCE_GOLD_COST"));
            country.setLastRestart(enumValue(LastRestartType.class, cursor, "LAST_RESTART_TYPE"));
            country.setGems(longValue(cursor, "GEMS"));
            country.setCurrentResearch(enumValue(BigResearchType.class, cursor, "CURRENT_BIG_RESEARCH"));
            country.setExperience(integer(cursor, "EXPERIENCE"));
            return country;
        });
    }

    /**
     * A null country is ignored; otherwise the insert goes to DatabaseHelper.save.
     */
    public void save(PlayerCountry country) {
        if (country == null) return;
        DatabaseHelper.save(createInsertStatement(country));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table stays and only its row goes.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM PLAYER_COUNTRY");
    }

    public SQLiteStatement createInsertStatement(PlayerCountry country) {
        // One id feeds COUNTRY_ID and the five link columns; the row id is bound as 1.
        int id = country.getId();
        // 24 columns, 24 placeholders and 24 values: 1, the id six times, then the 17 fields, in
        // the listed column order.
        return compile("INSERT INTO PLAYER_COUNTRY (ID,COUNTRY_ID,DOMESTIC_RESOURCES_ID,FOSSIL_RESOURCES_ID," +
                        "MAIN_RESOURCES_ID,MILITARY_RESOURCES_ID,NUCLEAR_PROGRAM_ID,COUNTRY_NAME,CAPITAL_NAME," +
                        "POPULATION_GROWTH,VOTES,SEA,AREA,WARNED_FOOD,WARNED_TAXES,WARNED_RATING,MEETINGS_COOLDOWN," +
                        "NUCLEAR_PROGRAM_DAYS_LEFT,MAINTENANCE_DAYS_LEFT_ARMY,MAINTENANCE_GOLD_COST,LAST_RESTART_TYPE," +
                        "GEMS,CURRENT_BIG_RESEARCH,EXPERIENCE) VALUES (" + placeholders(24) + ")",
                1, id, id, id, id, id, id, country.getCountryName(), country.getCapitalName(),
                country.getPopulationGrowth(), country.getVotes(), country.isSeaAccess(), country.getArea(),
                country.getWarnedFood(), country.getWarnedTaxes(), country.getWarnedRating(),
                country.getMeetingsCooldown(), country.getNuclearProgramDaysLeft(),
                country.getMaintenanceDaysLeftArmy(), country.getMaintenanceGoldCost(), country.getLastRestart(),
                country.getGems(), country.getCurrentResearch(), country.getExperience());
    }
}
