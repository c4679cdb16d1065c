/*
 * Persists annexed countries in ANNEXED_COUNTRIES. The model keeps building counts per type in two
 * maps, but the table has one column per type. The parallel arrays below pair each type with its
 * column by index, and both load and createInsertStatement walk them. Reads happen at once, save
 * and delete are queued for the next startTransaction, and dropTable clears the table immediately.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.models.AnnexedCountry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ANNEXED_COUNTRIES row per annexed country. Its building counts are kept in one column per
 * building type.
 */
public class AnnexationRepository extends DatabaseRepositoryImpl<AnnexedCountry> {

    /**
     * FOSSIL[i] is stored in FOSSIL_COLUMNS[i], so the two arrays must keep the same length and
     * order, or counts land in another type's column.
     */
    private static final FossilBuildingType[] FOSSIL = {FossilBuildingType.IRON_MINE, FossilBuildingType.COPPER_MINE,
            FossilBuildingType.PLUMBUM_MINE, FossilBuildingType.SAWMILL, FossilBuildingType.QUARRY,
            FossilBuildingType.OIL_MINE, FossilBuildingType.ALUMINUM_MINE, FossilBuildingType.RUBBER_MINE,
            FossilBuildingType.URANIUM_MINE, FossilBuildingType.POWER_PLANT};
    private static final String[] FOSSIL_COLUMNS = {"IRON_MINE", "COPPER_MINE", "PLUMBUM_MINE", "SAWMILL", "QUARRY",
            "OIL_MINE", "ALUMINUM_MINE", "RUBBER_MINE", "URANIUM_MINE", "POWER_PLANT"};
    private static final DomesticBuildingType[] DOMESTIC = {DomesticBuildingType.BREAD, DomesticBuildingType.CLOTHES,
            DomesticBuildingType.COWS, DomesticBuildingType.FLOUR, DomesticBuildingType.FUR, DomesticBuildingType.HATS,
            DomesticBuildingType.HORSES, DomesticBuildingType.INCENSE, DomesticBuildingType.MEAT,
            DomesticBuildingType.SALT, DomesticBuildingType.SHEEP, DomesticBuildingType.WHEAT};
    /**
     * Columns are paired with DOMESTIC by index, not by name: SHEEP is stored in the SHEEPS
     * column.
     */
    private static final String[] DOMESTIC_COLUMNS = {"BREAD", "CLOTHES", "COWS", "FLOUR", "FUR", "HATS", "HORSES",
            "INCENSE", "MEAT", "SALT", "SHEEPS", "WHEAT"};

    /**
     * Null when no cursor is available or nothing is annexed; CountriesController tells a fresh
     * game from a fully annexed world by that. A building type missing from a country's maps is
     * stored as 0 and loads as 0.
     */
    public List<AnnexedCountry> load() {
        return readAll("SELECT * FROM ANNEXED_COUNTRIES", null, cursor -> {
            // Every fossil and domestic type listed above gets a key, so the loaded maps never
            // lack one of them.
            HashMap<FossilBuildingType, Integer> fossil = new HashMap<>();
            for (int i = 0; i < FOSSIL.length; i++) {
                fossil.put(FOSSIL[i], integer(cursor, FOSSIL_COLUMNS[i]));
            }
            HashMap<DomesticBuildingType, Integer> domestic = new HashMap<>();
            for (int i = 0; i < DOMESTIC.length; i++) {
                domestic.put(DOMESTIC[i], integer(cursor, DOMESTIC_COLUMNS[i]));
            }
            AnnexedCountry country = new AnnexedCountry(integer(cursor, "COUNTRY_ID"),
                    integer(cursor, "ANNEXED_BY_ID"), text(cursor, "COUNTRY_NAME"), fossil, domestic);
            // Stored enum text is matched against each constant's name or toString, and unknown or
            // NULL text leaves the type null.
            country.setReligionType(enumValue(ReligionType.class, cursor, "RELIGION"));
            country.setIdeologyType(enumValue(IdeologyType.class, cursor, "IDEOLOGY"));
            country.setTensityLevel(real(cursor, "TENSITY"));
            country.setRiotsPerYear(integer(cursor, "RIOTS_PER_YEAR"));
            country.setRiotsTotal(integer(cursor, "RIOTS_TOTAL"));
            country.setPromisesPerYear(integer(cursor, "PROMISES"));
            country.setRobberiesPerYear(integer(cursor, "ROBBERIES_PER_YEAR"));
            country.setIntimidatePerYear(integer(cursor, "INTIMIDATE_PER_YEAR"));
            // Reads as true only when the stored value is exactly 1.
            country.setPayingTribute(bool(cursor, "IS_TRIBUTE"));
            country.setCustomName(text(cursor, "CUSTOM_NAME"));
            country.setDaysToHelp(integer(cursor, "DAYS_TO_HELP"));
            return country;
        });
    }

    public void save(AnnexedCountry country) {
        // A null country queues nothing.
        if (country == null) return;
        DatabaseHelper.save(createInsertStatement(country));
    }

    @Override
    public void delete(int countryId) {
        // The delete is queued and only runs at the next startTransaction.
        deleteInTransactionById("DELETE FROM ANNEXED_COUNTRIES WHERE COUNTRY_ID = ?", countryId);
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
        return getDb().compileStatement("DELETE FROM ANNEXED_COUNTRIES");
    }

    public SQLiteStatement createInsertStatement(AnnexedCountry country) {
        StringBuilder columns = new StringBuilder("COUNTRY_ID,ANNEXED_BY_ID,COUNTRY_NAME,RELIGION,IDEOLOGY,TENSITY," +
                "RIOTS_PER_YEAR,RIOTS_TOTAL,PROMISES,ROBBERIES_PER_YEAR,INTIMIDATE_PER_YEAR,IS_TRIBUTE,CUSTOM_NAME," +
                "DAYS_TO_HELP");
        // Sized for 14 fixed columns plus 10 fossil and 12 domestic ones, 36 values in all. The 14
        // must match both the head array and the column list above.
        Object[] values = new Object[14 + FOSSIL.length + DOMESTIC.length];
        Object[] head = {country.getCountryId(), country.getAnnexedById(), country.getCountryName(),
                country.getReligionType(), country.getIdeologyType(), country.getTensityLevel(),
                country.getRiotsPerYear(), country.getRiotsTotal(), country.getPromisesPerYear(),
                country.getRobberiesPerYear(), country.getIntimidatePerYear(), country.isPayingTribute(),
                country.getCustomName(), country.getDaysToHelp()};
        System.arraycopy(head, 0, values, 0, head.length);
        // Building values start right after the fixed ones, at index 14. The column list grows in
        // the same loops, so names and values stay aligned.
        int index = head.length;
        for (int i = 0; i < FOSSIL.length; i++) {
            columns.append(',').append(FOSSIL_COLUMNS[i]);
            values[index++] = countOf(country.getFossilBuildings(), FOSSIL[i]);
        }
        for (int i = 0; i < DOMESTIC.length; i++) {
            columns.append(',').append(DOMESTIC_COLUMNS[i]);
            values[index++] = countOf(country.getDomesticBuildings(), DOMESTIC[i]);
        }
        // placeholders(36) gives "?1, ?2, ... ?36", one placeholder per value.
        return compile("INSERT INTO ANNEXED_COUNTRIES (" + columns + ") VALUES (" + placeholders(values.length) + ")",
                values);
    }

    /**
     * A null map or an absent key counts as 0, so an insert never binds NULL for a building
     * column.
     */
    private static <K> int countOf(Map<K, Integer> counts, K type) {
        Integer count = counts == null ? null : counts.get(type);
        return count == null ? 0 : count;
    }
}
