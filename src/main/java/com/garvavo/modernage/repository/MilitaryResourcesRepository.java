/*
 * Maps MILITARY_RESOURCES rows to MilitaryResources objects and back, keyed by COUNTRY_ID. A
 * single shared reader fills each object for both findById and listAll, so the two stay in step.
 * save hands a 13-column insert to DatabaseHelper.save, delete removes a country's row through
 * deleteInTransactionById, and dropTable deletes every row.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.MilitaryResources;

import java.util.List;

/**
 * One MILITARY_RESOURCES row per country, found by COUNTRY_ID. Amounts are decimal text; the
 * IS_PRODUCE_* columns hold the produce statuses.
 */
public class MilitaryResourcesRepository extends DatabaseRepositoryImpl<MilitaryResources> {

    /**
     * The six equipment amounts go through decimal and the six IS_PRODUCE_* statuses through
     * integer; each amount and its status are separate columns that createInsertStatement must
     * list as well.
     */
    private static final RowReader<MilitaryResources> READER = cursor -> {
        MilitaryResources resources = new MilitaryResources();
        resources.setCountryId(integer(cursor, "COUNTRY_ID"));
        resources.setBows(decimal(cursor, "BOWS"));
        resources.setHelmets(decimal(cursor, "HELMETS"));
        resources.setShields(decimal(cursor, "SHIELDS"));
        resources.setShips(decimal(cursor, "SHIPS"));
        resources.setSpears(decimal(cursor, "SPEARS"));
        resources.setSwords(decimal(cursor, "SWORDS"));
        resources.setProduceStatusBows(integer(cursor, "IS_PRODUCE_BOWS"));
        resources.setProduceStatusHelmets(integer(cursor, "IS_PRODUCE_HELMETS"));
        resources.setProduceStatusShields(integer(cursor, "IS_PRODUCE_SHIELDS"));
        resources.setProduceStatusShips(integer(cursor, "IS_PRODUCE_SHIPS"));
        resources.setProduceStatusSpears(integer(cursor, "IS_PRODUCE_SPEARS"));
        resources.setProduceStatusSwords(integer(cursor, "IS_PRODUCE_SWORDS"));
        return resources;
    };

    /**
     * The row of the country with this id, or null.
     */
    @Override
    public MilitaryResources findById(int countryId) {
        // The id is bound through args to the single placeholder rather than pasted into the SQL
        // text.
        return readFirst("SELECT * FROM MILITARY_RESOURCES WHERE COUNTRY_ID = ?", args(countryId), READER);
    }

    @Override
    public List<MilitaryResources> listAll() {
        return readAll("SELECT * FROM MILITARY_RESOURCES", null, READER);
    }

    public void save(MilitaryResources resources) {
        if (resources == null) return;
        DatabaseHelper.save(createInsertStatement(resources));
    }

    @Override
    public void delete(int countryId) {
        // All rows of that country are targeted, since the WHERE matches COUNTRY_ID only.
        deleteInTransactionById("DELETE FROM MILITARY_RESOURCES WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MILITARY_RESOURCES");
    }

    public SQLiteStatement createInsertStatement(MilitaryResources resources) {
        // placeholders(13) covers COUNTRY_ID, the six amounts and the six statuses, bound by
        // position: amounts first, then statuses, both in bows, helmets, shields, ships, spears,
        // swords order.
        return compile("INSERT INTO MILITARY_RESOURCES (COUNTRY_ID,BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS," +
                        "IS_PRODUCE_BOWS,IS_PRODUCE_HELMETS,IS_PRODUCE_SHIELDS,IS_PRODUCE_SHIPS,IS_PRODUCE_SPEARS," +
                        "IS_PRODUCE_SWORDS) VALUES (" + placeholders(13) + ")",
                resources.getCountryId(), resources.getBows(), resources.getHelmets(), resources.getShields(),
                resources.getShips(), resources.getSpears(), resources.getSwords(),
                resources.getProduceStatusBows(), resources.getProduceStatusHelmets(),
                resources.getProduceStatusShields(), resources.getProduceStatusShips(),
                resources.getProduceStatusSpears(), resources.getProduceStatusSwords());
    }
}
