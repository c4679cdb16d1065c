package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.models.ArmyBuilding;

import java.util.List;

/**
 * Reads and writes the ARMY_BUILDING rows of COUNTRY_BUILDING, one row per building type and
 * country.
 */
public class ArmyBuildingRepository extends DatabaseRepositoryImpl<ArmyBuilding> {

    /**
     * column is pasted into the SQL text, so it must be a COUNTRY_BUILDING column name; only the
     * value is bound.
     */
    @Override
    public List<ArmyBuilding> listAll(String column, int value) {
        return readAll("SELECT * FROM COUNTRY_BUILDING WHERE " + column + " = ? AND INDUSTRY_TYPE = ?",
                args(value, IndustryType.ARMY_BUILDING), cursor -> {
                    ArmyBuilding building = new ArmyBuilding();
                    building.setCountryId(integer(cursor, "COUNTRY_ID"));
                    building.setType(enumValue(ArmyBuildType.class, cursor, "TYPE"));
                    building.setAmount(longValue(cursor, "AMOUNT"));
                    return building;
                });
    }

    public void save(ArmyBuilding building) {
        if (building == null) return;
        DatabaseHelper.save(createInsertStatement(building));
    }

    public void saveAll(List<ArmyBuilding> buildings) {
        if (buildings == null) return;
        for (ArmyBuilding building : buildings) {
            save(building);
        }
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

    /**
     * Clears only the army rows; the other industries share the table.
     */
    public SQLiteStatement createDropStatement() {
        return compile("DELETE FROM COUNTRY_BUILDING WHERE INDUSTRY_TYPE = ?1", IndustryType.ARMY_BUILDING);
    }

    public SQLiteStatement createInsertStatement(ArmyBuilding building) {
        return compile("INSERT INTO COUNTRY_BUILDING (AMOUNT,COUNTRY_ID,TYPE,INDUSTRY_TYPE) VALUES (?1, ?2, ?3, ?4)",
                building.getAmount(), building.getCountryId(), building.getType(), IndustryType.ARMY_BUILDING);
    }
}
