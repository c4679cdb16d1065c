/*
 * Stores allied armies in ALLIED_ARMY, one row per army keyed by ALLIED_ARMY_ID. listAll reads at
 * once, save and delete only queue statements for the next startTransaction, and dropTable empties
 * the table immediately.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.AlliedArmy;

import java.util.List;

/**
 * One ALLIED_ARMY row per allied army on its way; unit amounts are stored as decimal text.
 */
public class AlliedArmyRepository extends DatabaseRepositoryImpl<AlliedArmy> {

    @Override
    public List<AlliedArmy> listAll() {
        // Returns null rather than an empty list when there is no database or no row.
        return readAll("SELECT * FROM ALLIED_ARMY", null, cursor -> {
            AlliedArmy army = new AlliedArmy();
            army.setAlliedArmyId(integer(cursor, "ALLIED_ARMY_ID"));
            army.setAllyCountryId(integer(cursor, "ALLY_COUNTRY_ID"));
            army.setTargetCountryId(integer(cursor, "TARGET_COUNTRY_ID"));
            army.setDaysLeft(integer(cursor, "DAYS_LEFT"));
            army.setTotalDays(integer(cursor, "TOTAL_DAYS"));
            army.setMovementStage(integer(cursor, "MOVEMENT_STAGE"));
            // compile's Boolean branch writes this column as 1 or 0, and any other stored value
            // reads as false.
            army.setPlayerTakesHelp(bool(cursor, "IS_TAKES_HELP"));
            // Amounts are read as text through BigDecimal and cut to whole numbers, so "12.7"
            // becomes 12. NULL or empty text gives null.
            army.setSwordsmen(bigInteger(cursor, "SWORDSMEN"));
            army.setSpearmen(bigInteger(cursor, "SPEARMEN"));
            army.setArchers(bigInteger(cursor, "ARCHERS"));
            army.setHorsemen(bigInteger(cursor, "HORSEMEN"));
            army.setWarships(bigInteger(cursor, "WARSHIPS"));
            army.setSiegeWeapon(bigInteger(cursor, "SIEGE_WEAPON"));
            return army;
        });
    }

    public void save(AlliedArmy army) {
        if (army == null) return;
        DatabaseHelper.save(createInsertStatement(army));
    }

    @Override
    public void delete(int id) {
        // Deletes by army id, not by country, so other armies of the same ally stay.
        deleteInTransactionById("DELETE FROM ALLIED_ARMY WHERE ALLIED_ARMY_ID = ?", id);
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
        return getDb().compileStatement("DELETE FROM ALLIED_ARMY");
    }

    public SQLiteStatement createInsertStatement(AlliedArmy army) {
        // The 13 values bind to ?1 through ?13 in column order. BigInteger amounts go in as their
        // decimal text, and a null amount goes in as NULL.
        return compile("INSERT INTO ALLIED_ARMY (ALLIED_ARMY_ID,ALLY_COUNTRY_ID,TARGET_COUNTRY_ID,DAYS_LEFT,TOTAL_DAYS," +
                        "MOVEMENT_STAGE,IS_TAKES_HELP,SWORDSMEN,SPEARMEN,ARCHERS,HORSEMEN,WARSHIPS,SIEGE_WEAPON" +
                        ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
                army.getAlliedArmyId(), army.getAllyCountryId(), army.getTargetCountryId(), army.getDaysLeft(),
                army.getTotalDays(), army.getMovementStage(), army.isPlayerTakesHelp(), army.getSwordsmen(),
                army.getSpearmen(), army.getArchers(), army.getHorsemen(), army.getWarships(), army.getSiegeWeapon());
    }
}
