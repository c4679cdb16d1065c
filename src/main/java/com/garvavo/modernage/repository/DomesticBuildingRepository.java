package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.DomesticBuildingFactory;
import com.garvavo.modernage.models.DomesticBuilding;

import java.util.List;

/**
 * Reads and writes the FOOD rows of COUNTRY_BUILDING, one row per building type and country. Only
 * the amount is stored; costs and production come again from DomesticBuildingFactory on load.
 */
public class DomesticBuildingRepository extends DatabaseRepositoryImpl<DomesticBuilding> {

    /**
     * column is pasted into the SQL text, so it must be a COUNTRY_BUILDING column name; only the
     * value is bound.
     */
    @Override
    public List<DomesticBuilding> listAll(String column, int value) {
        DomesticBuildingFactory factory = new DomesticBuildingFactory();
        return readAll("SELECT * FROM COUNTRY_BUILDING WHERE " + column + " = ? AND INDUSTRY_TYPE = ?",
                args(value, IndustryType.FOOD), cursor -> {
                    DomesticBuilding building = factory.createBuilding(
                            enumValue(DomesticBuildingType.class, cursor, "TYPE"), integer(cursor, "COUNTRY_ID"));
                    building.setAmount(integer(cursor, "AMOUNT"));
                    return building;
                });
    }

    public void save(DomesticBuilding building) {
        if (building == null) return;
        DatabaseHelper.save(createInsertStatement(building));
    }

    public void saveAll(List<DomesticBuilding> buildings) {
        if (buildings == null) return;
        for (DomesticBuilding building : buildings) {
            save(building);
        }
    }

    /**
     * Removes only the country's FOOD rows.
     */
    @Override
    public void delete(int countryId) {
        DatabaseHelper.delete(compile("DELETE FROM COUNTRY_BUILDING WHERE COUNTRY_ID = ?1 AND INDUSTRY_TYPE = ?2",
                countryId, IndustryType.FOOD));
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
        return compile("DELETE FROM COUNTRY_BUILDING WHERE INDUSTRY_TYPE = ?1", IndustryType.FOOD);
    }

    public SQLiteStatement createInsertStatement(DomesticBuilding building) {
        return compile("INSERT INTO COUNTRY_BUILDING (AMOUNT,COUNTRY_ID,TYPE,INDUSTRY_TYPE) VALUES (?1, ?2, ?3, ?4)",
                building.getAmount(), building.getCountryId(), building.getType(), IndustryType.FOOD);
    }
}
