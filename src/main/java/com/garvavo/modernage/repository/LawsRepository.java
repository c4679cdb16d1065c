/*
 * Stores the current laws as LAWS rows: load reads one row into a Laws object, save hands a
 * four-column insert to DatabaseHelper.save, and dropTable deletes every row while keeping the
 * table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.models.Laws;

/**
 * The current military and economic laws with their days left, in the single LAWS row.
 */
public class LawsRepository extends DatabaseRepositoryImpl<Laws> {

    /**
     * The first row, or null when none is stored.
     */
    public Laws load() {
        // Both laws come back as enum constants through enumValue, and the two day counters as
        // plain ints.
        return readFirst("SELECT * FROM LAWS", null, cursor -> {
            Laws laws = new Laws();
            laws.setCurrentMilitaryLaw(enumValue(LawMilitaryType.class, cursor, "MILITARY_LAW"));
            laws.setCurrentEconomicLaw(enumValue(LawEconomicType.class, cursor, "ECONOMIC_LAW"));
            laws.setMilitaryDaysLeft(integer(cursor, "MILITARY_DAYS_LEFT"));
            laws.setEconomicDaysLeft(integer(cursor, "ECONOMIC_DAYS_LEFT"));
            return laws;
        });
    }

    public void save(Laws laws) {
        if (laws == null) return;
        DatabaseHelper.save(createInsertStatement(laws));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM LAWS");
    }

    public SQLiteStatement createInsertStatement(Laws laws) {
        // Values bind to ?1 through ?4 in the order given, which must follow the column list.
        return compile("INSERT INTO LAWS (MILITARY_LAW,ECONOMIC_LAW,MILITARY_DAYS_LEFT,ECONOMIC_DAYS_LEFT) " +
                        "VALUES (?1, ?2, ?3, ?4)",
                laws.getCurrentMilitaryLaw(), laws.getCurrentEconomicLaw(), laws.getMilitaryDaysLeft(),
                laws.getEconomicDaysLeft());
    }
}
