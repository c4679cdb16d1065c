package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.models.MinistryBuilding;

import java.util.List;

/**
 * Reads and writes the MINISTRY_PRODUCTION rows of COUNTRY_BUILDING. TYPE holds the building's
 * enum text, read back through MinistriesType.buildFromString. Only the amount is stored; days,
 * costs and effects come again from MinistryBuildingFactory on load.
 */
public class MinistryBuildingRepository extends DatabaseRepositoryImpl<MinistryBuilding> {

    /**
     * column is pasted into the SQL text, so it must be a COUNTRY_BUILDING column name; only the
     * value is bound.
     */
    @Override
    public List<MinistryBuilding> listAll(String column, int value) {
        return readAll("SELECT * FROM COUNTRY_BUILDING WHERE " + column + " = ? AND INDUSTRY_TYPE = ?",
                args(value, IndustryType.MINISTRY_PRODUCTION), cursor -> {
                    Enum type = MinistriesType.buildFromString(text(cursor, "TYPE"));
                    MinistryBuilding building = MinistryBuildingFactory.getBuilding(type);
                    building.setCountryId(integer(cursor, "COUNTRY_ID"));
                    building.setAmount(longValue(cursor, "AMOUNT"));
                    return building;
                });
    }

    public void save(MinistryBuilding building) {
        if (building == null) return;
        DatabaseHelper.save(createInsertStatement(building));
    }

    public void saveAll(List<MinistryBuilding> buildings) {
        if (buildings == null) return;
        for (MinistryBuilding building : buildings) {
            save(building);
        }
    }

    public SQLiteStatement createInsertStatement(MinistryBuilding building) {
        return compile("INSERT INTO COUNTRY_BUILDING (AMOUNT,COUNTRY_ID,TYPE,INDUSTRY_TYPE) VALUES (?1, ?2, ?3, ?4)",
                building.getAmount(), building.getCountryId(), String.valueOf(building.getType()),
                IndustryType.MINISTRY_PRODUCTION);
    }
}
