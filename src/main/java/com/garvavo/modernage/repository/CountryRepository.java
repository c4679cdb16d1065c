/*
 * Maps AI countries to the COUNTRY table. listAll reads only the plain fields at once;
 * CountriesController fills in resources, army and the rest from other tables. save and delete
 * only queue statements for the next startTransaction, and dropTable empties the table
 * immediately.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.models.Country;

import java.util.List;

/**
 * One COUNTRY row per AI country. The row id is the country's id, and the *_ID link columns hold
 * it too: resources, nuclear program, trade rates and army are stored under that country id in
 * their own tables.
 */
public class CountryRepository extends DatabaseRepositoryImpl<Country> {

    /**
     * The rows without their resources, which CountriesController links from the other tables.
     * Null when no cursor is available or no country is stored, which CountriesController reads as
     * "every AI country is gone or none was saved yet".
     */
    @Override
    public List<Country> listAll() {
        // Only ID is read back. The link columns are written but not read, because
        // createInsertStatement fills them with that same id.
        return readAll("SELECT * FROM COUNTRY", null, cursor -> {
            Country country = new Country();
            country.setId(integer(cursor, "ID"));
            country.setName(text(cursor, "NAME"));
            country.setReligion(enumValue(ReligionType.class, cursor, "RELIGION"));
            country.setCapital(text(cursor, "CAPITAL"));
            // AREA is stored as text and cut to a whole number through BigDecimal. NULL or empty
            // text gives null.
            country.setArea(bigInteger(cursor, "AREA"));
            country.setPopulationGrowth(integer(cursor, "POPULATION_GROWTH"));
            // The value is bound as text and read back with getDouble, so a relationship of 0.5 is
            // stored as "0.5" and loads as 0.5.
            country.setRelationship(real(cursor, "RELATIONSHIP"));
            // Reads as true only for a stored 1; compile writes booleans as 1 or 0.
            country.setSeaAccess(bool(cursor, "SEA_ACCESS"));
            country.setTravellingDays(integer(cursor, "TRAVELLING_DAYS"));
            country.setVotes(integer(cursor, "VOTES"));
            country.setBarbarian(bool(cursor, "IS_BARBARIAN"));
            country.setLastUpdateDateResources(text(cursor, "LAST_UPDATE_DATE_RESOURCES"));
            country.setLastUpdateDateArmy(text(cursor, "LAST_UPDATE_DATE_ARMY"));
            country.setLastRewardGemsDate(text(cursor, "LAST_REWARD_GEMS_DATE"));
            country.setRelationshipCooldown(integer(cursor, "RELATIONSHIP_COOLDOWN"));
            country.setSurrenderDemandsAmount(integer(cursor, "SURRENDER_DEMANDS"));
            country.setRobberiesPerYear(integer(cursor, "ROBBERIES"));
            country.setUpholdSovereigntyAmount(integer(cursor, "UPHOLD_AMOUNT"));
            country.setSendAttackPerYear(integer(cursor, "SEND_ATTACK"));
            country.setIdeologyType(enumValue(IdeologyType.class, cursor, "IDEOLOGY"));
            return country;
        });
    }

    public void save(Country country) {
        if (country == null) return;
        DatabaseHelper.save(createInsertStatement(country));
    }

    @Override
    public void delete(int id) {
        // deleteInTransactionById only queues the delete, so the row stays until the next
        // startTransaction.
        deleteInTransactionById("DELETE FROM COUNTRY WHERE ID = ?", id);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        try {
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM COUNTRY");
    }

    public SQLiteStatement createInsertStatement(Country country) {
        // The country id fills seven columns: ID, the five resource and nuclear link columns, and
        // TRADE_RATES_ID.
        int id = country.getId();
        // There are 26 columns and 26 values, in this order: six copies of id, ten plain fields,
        // id again for TRADE_RATES_ID, then nine more fields. A new column needs its value at the
        // same position and the placeholder count raised by one.
        return compile("INSERT INTO COUNTRY (ID,DOMESTIC_RESOURCES_ID,FOSSIL_RESOURCES_ID,MAIN_RESOURCES_ID," +
                        "MILITARY_RESOURCES_ID,NUCLEAR_PROGRAM_ID,NAME,RELIGION,CAPITAL,AREA,POPULATION_GROWTH," +
                        "RELATIONSHIP,SEA_ACCESS,TRAVELLING_DAYS,VOTES,IS_BARBARIAN,TRADE_RATES_ID," +
                        "LAST_UPDATE_DATE_RESOURCES,LAST_UPDATE_DATE_ARMY,LAST_REWARD_GEMS_DATE,RELATIONSHIP_COOLDOWN," +
                        "SURRENDER_DEMANDS,ROBBERIES,UPHOLD_AMOUNT,SEND_ATTACK,IDEOLOGY) VALUES (" + placeholders(26) + ")",
                id, id, id, id, id, id, country.getName(), country.getReligion(), country.getCapital(),
                country.getArea(), country.getPopulationGrowth(), country.getRelationship(), country.isSeaAccess(),
                country.getTravellingDays(), country.getVotes(), country.isBarbarian(), id,
                country.getLastUpdateDateResources(), country.getLastUpdateDateArmy(), country.getLastRewardGemsDate(),
                country.getRelationshipCooldown(), country.getSurrenderDemandsAmount(), country.getRobberiesPerYear(),
                country.getUpholdSovereigntyAmount(), country.getSendAttackPerYear(), country.getIdeologyType());
    }
}
