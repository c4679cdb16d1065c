/*
 * Maps INVASION rows to Invasion objects and back. listAll builds an Invasion from each row
 * through the base class's typed column readers. save builds a 13-column insert and hands it to
 * DatabaseHelper.save rather than running it here. Removal goes through deleteInTransaction by
 * INVASION_ID, and dropTable deletes rows without dropping the table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Invasion;

import java.util.List;

/**
 * One INVASION row per army on the march; unit amounts are stored as decimal text.
 */
public class InvasionRepository extends DatabaseRepositoryImpl<Invasion> {

    @Override
    public List<Invasion> listAll() {
        return readAll("SELECT * FROM INVASION", null, cursor -> {
            // A fresh Invasion is built per row; unit counts go through bigInteger, IS_QUERIED
            // through bool, while IS_ATTACK stays an int.
            Invasion invasion = new Invasion();
            invasion.setInvasionId(integer(cursor, "INVASION_ID"));
            invasion.setDaysLeft(integer(cursor, "DAYS_LEFT"));
            invasion.setTotalDays(integer(cursor, "TOTAL_DAYS"));
            invasion.setTargetCountryId(integer(cursor, "TARGET_COUNTRY_ID"));
            invasion.setSwordsmen(bigInteger(cursor, "SWORDSMEN"));
            invasion.setSpearmen(bigInteger(cursor, "SPEARMEN"));
            invasion.setArchers(bigInteger(cursor, "ARCHERS"));
            invasion.setHorsemen(bigInteger(cursor, "HORSEMEN"));
            invasion.setWarships(bigInteger(cursor, "WARSHIPS"));
            invasion.setSiegeWeapon(bigInteger(cursor, "SIEGE_WEAPON"));
            invasion.setInvaderCountryId(integer(cursor, "INVADER_COUNTRY_ID"));
            invasion.setIsAttack(integer(cursor, "IS_ATTACK"));
            invasion.setQueried(bool(cursor, "IS_QUERIED"));
            return invasion;
        });
    }

    public void save(Invasion invasion) {
        if (invasion == null) return;
        DatabaseHelper.save(createInsertStatement(invasion));
    }

    /**
     * Queues the removal of the invasion's row, matched by INVASION_ID.
     */
    @Override
    public void deleteInTransaction(Object model) {
        // model must be an Invasion: another type fails the cast with ClassCastException, and null
        // fails once getInvasionId is called on it.
        deleteInTransactionById("DELETE FROM INVASION WHERE INVASION_ID = ?", ((Invasion) model).getInvasionId());
    }

    @Override
    public void dropTable() {
        // DELETE with no WHERE removes every row but keeps the table for later inserts; the
        // statement is closed after it runs.
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM INVASION");
    }

    public SQLiteStatement createInsertStatement(Invasion invasion) {
        // Column names, placeholders(13) and the 13 values are matched by position, so a new
        // column means changing all three in the same order.
        return compile("INSERT INTO INVASION (INVASION_ID,DAYS_LEFT,TOTAL_DAYS,TARGET_COUNTRY_ID,SWORDSMEN,SPEARMEN," +
                        "ARCHERS,HORSEMEN,WARSHIPS,SIEGE_WEAPON,INVADER_COUNTRY_ID,IS_ATTACK,IS_QUERIED) VALUES (" +
                        placeholders(13) + ")",
                invasion.getInvasionId(), invasion.getDaysLeft(), invasion.getTotalDays(), invasion.getTargetCountryId(),
                invasion.getSwordsmen(), invasion.getSpearmen(), invasion.getArchers(), invasion.getHorsemen(),
                invasion.getWarships(), invasion.getSiegeWeapon(), invasion.getInvaderCountryId(),
                invasion.getIsAttack(), invasion.isQueried());
    }
}
