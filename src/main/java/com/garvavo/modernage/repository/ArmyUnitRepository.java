package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.ArmyUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ARMY_UNIT_COUNTRY row per unit type and owner. The owner id is a country id, or a bandit
 * group's id for bandit armies. Strength is not stored; it is the type's default on load.
 */
public class ArmyUnitRepository extends DatabaseRepositoryImpl<ArmyUnit> {

    private static final RowReader<ArmyUnit> READER = cursor -> {
        ArmyUnit unit = ArmyUnitFactory.buildUnit(enumValue(ArmyUnitType.class, cursor, "TYPE"),
                text(cursor, "AMOUNT"), integer(cursor, "COUNTRY_ID"));
        unit.setLevel(integer(cursor, "LEVEL"));
        unit.setResearchLevel(integer(cursor, "RESEARCH_LEVEL"));
        return unit;
    };

    /**
     * column is pasted into the SQL text, so it must be an ARMY_UNIT_COUNTRY column name; only the
     * value is bound.
     */
    @Override
    public List<ArmyUnit> listAll(String column, int value) {
        return readAll("SELECT * FROM ARMY_UNIT_COUNTRY WHERE " + column + " = ?", args(value), READER);
    }

    /**
     * Every stored unit grouped by owner id; null when there is no row or no cursor.
     */
    public Map<Integer, List<ArmyUnit>> loadAll() {
        List<ArmyUnit> units = readAll("SELECT * FROM ARMY_UNIT_COUNTRY", null, READER);
        if (units == null) return null;
        Map<Integer, List<ArmyUnit>> map = new HashMap<>();
        for (ArmyUnit unit : units) {
            List<ArmyUnit> list = map.get(unit.getCountryId());
            if (list == null) {
                list = new ArrayList<>();
                map.put(unit.getCountryId(), list);
            }
            list.add(unit);
        }
        return map;
    }

    public void save(ArmyUnit unit) {
        if (unit == null) return;
        DatabaseHelper.save(createInsertStatement(unit));
    }

    public void saveAll(List<ArmyUnit> units) {
        if (units == null) return;
        for (ArmyUnit unit : units) {
            save(unit);
        }
    }

    /**
     * Removes every unit of the owner.
     */
    @Override
    public void delete(int countryId) {
        deleteInTransactionById("DELETE FROM ARMY_UNIT_COUNTRY WHERE COUNTRY_ID = ?", countryId);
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
        return getDb().compileStatement("DELETE FROM ARMY_UNIT_COUNTRY");
    }

    public SQLiteStatement createInsertStatement(ArmyUnit unit) {
        return compile("INSERT INTO ARMY_UNIT_COUNTRY (AMOUNT,COUNTRY_ID,LEVEL,RESEARCH_LEVEL,TYPE) " +
                        "VALUES (?1, ?2, ?3, ?4, ?5)",
                unit.getAmount(), unit.getCountryId(), unit.getLevel(), unit.getResearchLevel(), unit.getType());
    }
}
