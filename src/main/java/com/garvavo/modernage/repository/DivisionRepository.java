/*
 * Maps Division objects onto DIVISION rows and back. listAll selects the rows of one kind by
 * binding the type to the TYPE column. It builds each object from seven columns passed to the
 * constructor and fills id, total days, type and army unit type through setters.
 * createInsertStatement writes the same eleven columns, including DIVISION_ID, so an id read back
 * is the one that was saved. delete works on a single DIVISION_ID, while dropTable empties the
 * whole table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.DivisionType;
import com.garvavo.modernage.models.Division;

import java.util.List;

/**
 * One DIVISION row per spy or saboteur division; TYPE tells the two kinds apart.
 */
public class DivisionRepository extends DatabaseRepositoryImpl<Division> {

    /**
     * The divisions whose TYPE is the kind's text; null when there is no row or no cursor.
     */
    public List<Division> listAll(DivisionType type) {
        return readAll("SELECT * FROM DIVISION WHERE TYPE = ?", args(type), cursor -> {
            // Constructor arguments are positional: target country, target invasion, AMOUNT as
            // text, then the active flag and the three day counters.
            Division division = new Division(integer(cursor, "TARGET_COUNTRY_ID"),
                    integer(cursor, "TARGET_INVASION_ID"), text(cursor, "AMOUNT"), integer(cursor, "IS_ACTIVE"),
                    integer(cursor, "DAYS_LEFT"), integer(cursor, "DAYS_COOLDOWN"), integer(cursor, "DAYS_LEFT_TO_CHECK"));
            division.setId(integer(cursor, "DIVISION_ID"));
            division.setDaysTotal(integer(cursor, "DAYS_TOTAL"));
            division.setType(text(cursor, "TYPE"));
            division.setArmyUnitType(text(cursor, "ARMY_UNIT_TYPE"));
            return division;
        });
    }

    public void save(Division division) {
        // A null division is ignored and nothing is written.
        if (division == null) return;
        DatabaseHelper.save(createInsertStatement(division));
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM DIVISION WHERE DIVISION_ID = ?", id);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        try {
            statement.execute();
        } finally {
            // Closed in finally so the statement is released even if the DELETE fails.
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DIVISION");
    }

    public SQLiteStatement createInsertStatement(Division division) {
        // Eleven columns, eleven placeholders and eleven values. The value order must follow this
        // column list, not the constructor order used when reading.
        return compile("INSERT INTO DIVISION (DIVISION_ID,AMOUNT,IS_ACTIVE,DAYS_LEFT,DAYS_COOLDOWN,DAYS_LEFT_TO_CHECK," +
                        "DAYS_TOTAL,TARGET_COUNTRY_ID,TARGET_INVASION_ID,TYPE,ARMY_UNIT_TYPE) VALUES (" +
                        placeholders(11) + ")",
                division.getId(), division.getAmount(), division.getIsActive(), division.getDaysLeft(),
                division.getDaysCooldown(), division.getDaysLeftToCheck(), division.getDaysTotal(),
                division.getTargetCountryId(), division.getTargetInvasionId(), division.getType(),
                division.getArmyUnitType());
    }
}
