/*
 * Maps Party objects to PARTY rows of type and days left. listAll reads every row, save hands
 * inserts to DatabaseHelper.save, and deleteInTransaction removes rows by party type. dropTable
 * empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.models.Party;

import java.util.List;

/**
 * One PARTY row per festivity in progress with its days left.
 */
public class PartyRepository extends DatabaseRepositoryImpl<Party> {

    @Override
    public List<Party> listAll() {
        // Each row becomes a new Party holding only its type and remaining days.
        return readAll("SELECT * FROM PARTY", null, cursor -> {
            Party party = new Party();
            party.setType(enumValue(PartyType.class, cursor, "TYPE"));
            party.setDaysLeft(integer(cursor, "DAYS_LEFT"));
            return party;
        });
    }

    /**
     * A null party is ignored; otherwise the insert goes to DatabaseHelper.save.
     */
    public void save(Party party) {
        if (party == null) return;
        DatabaseHelper.save(createInsertStatement(party));
    }

    /**
     * Queues the removal of the party's row, matched by its type.
     */
    @Override
    public void deleteInTransaction(Object model) {
        // The model must be a Party, or the cast fails; every row with that type matches, so
        // duplicates of one type all go.
        DatabaseHelper.delete(compile("DELETE FROM PARTY WHERE TYPE = ?1", ((Party) model).getType()));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM PARTY");
    }

    public SQLiteStatement createInsertStatement(Party party) {
        // Binds type to ?1 and days left to ?2.
        return compile("INSERT INTO PARTY (TYPE,DAYS_LEFT) VALUES (?1, ?2)", party.getType(), party.getDaysLeft());
    }
}
