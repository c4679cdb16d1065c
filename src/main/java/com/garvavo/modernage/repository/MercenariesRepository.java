/*
 * Maps MERCENARIES rows to Mercenaries objects and back: listAll reads each row, save hands a
 * five-column insert to DatabaseHelper.save, delete removes one band by MERCENARIES_ID through
 * deleteInTransactionById, and dropTable clears every row.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Mercenaries;

import java.util.List;

/**
 * One MERCENARIES row per hired mercenary band on its way to its target.
 */
public class MercenariesRepository extends DatabaseRepositoryImpl<Mercenaries> {

    @Override
    public List<Mercenaries> listAll() {
        return readAll("SELECT * FROM MERCENARIES", null, cursor -> {
            Mercenaries mercenaries = new Mercenaries();
            mercenaries.setMercenariesId(integer(cursor, "MERCENARIES_ID"));
            mercenaries.setDaysLeft(integer(cursor, "DAYS_LEFT"));
            mercenaries.setTotalDays(integer(cursor, "TOTAL_DAYS"));
            mercenaries.setTargetCountryId(integer(cursor, "TARGET_COUNTRY_ID"));
            // TYPE is kept as an int, not an enum, so no name conversion happens on read.
            mercenaries.setType(integer(cursor, "TYPE"));
            return mercenaries;
        });
    }

    public void save(Mercenaries mercenaries) {
        if (mercenaries == null) return;
        DatabaseHelper.save(createInsertStatement(mercenaries));
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM MERCENARIES WHERE MERCENARIES_ID = ?", id);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MERCENARIES");
    }

    public SQLiteStatement createInsertStatement(Mercenaries mercenaries) {
        // The five values bind to ?1 through ?5 in the order of the column list.
        return compile("INSERT INTO MERCENARIES (MERCENARIES_ID,DAYS_LEFT,TOTAL_DAYS,TARGET_COUNTRY_ID,TYPE) " +
                        "VALUES (?1, ?2, ?3, ?4, ?5)",
                mercenaries.getMercenariesId(), mercenaries.getDaysLeft(), mercenaries.getTotalDays(),
                mercenaries.getTargetCountryId(), mercenaries.getType());
    }
}
