/*
 * Maps the player's achievement counters to and from the ACHIEVEMENTS table. load reads the first
 * row at once, save only queues an insert that runs at the next startTransaction, and dropTable
 * clears the table immediately. Because save adds a row and load reads only the first, keeping a
 * single row depends on the table being cleared before a new save.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Achievements;

/**
 * Keeps the player's achievement counters in the single ACHIEVEMENTS row.
 */
public class AchievementRepository extends DatabaseRepositoryImpl<Achievements> {

    /**
     * The first row, or null when none is stored.
     */
    public Achievements load() {
        // readFirst gives null when there is no database or no row, so on a fresh game the caller
        // gets null rather than a zeroed object.
        return readFirst("SELECT * FROM ACHIEVEMENTS", null, cursor -> {
            Achievements item = new Achievements();
            // Each column is looked up by name with getColumnIndexOrThrow, so a column missing
            // from the table throws instead of reading as 0.
            item.setMilitaryFirstWin(integer(cursor, "MILITARY_FIRST_WIN"));
            item.setMilitaryAnnex1(integer(cursor, "MILITARY_ANNEX_1"));
            item.setMilitaryAnnex2(integer(cursor, "MILITARY_ANNEX_2"));
            item.setMilitaryAnnex3(integer(cursor, "MILITARY_ANNEX_3"));
            item.setMilitaryIndependence(integer(cursor, "MILITARY_INDEPENDENCE"));
            item.setGoldIncome1(integer(cursor, "GOLD_INCOME_1"));
            item.setGoldIncome2(integer(cursor, "GOLD_INCOME_2"));
            item.setGoldIncome3(integer(cursor, "GOLD_INCOME_3"));
            item.setGoldAmount1(integer(cursor, "GOLD_AMOUNT_1"));
            item.setGoldAmount2(integer(cursor, "GOLD_AMOUNT_2"));
            item.setGoldAmount3(integer(cursor, "GOLD_AMOUNT_3"));
            item.setMerchant(integer(cursor, "MERCHANT"));
            item.setNonagression(integer(cursor, "NONAGRESSION"));
            item.setAmbassador(integer(cursor, "AMBASSADOR"));
            item.setReligion(integer(cursor, "RELIGION"));
            item.setLawmaker(integer(cursor, "LAWMAKER"));
            item.setDiplomat(integer(cursor, "DIPLOMAT"));
            item.setMilitaryBarbarians1(integer(cursor, "MILITARY_BARBARIANS_1"));
            item.setMilitaryBarbarians2(integer(cursor, "MILITARY_BARBARIANS_2"));
            item.setMilitaryRank1(integer(cursor, "MILITARY_RANK_1"));
            item.setMilitaryRank2(integer(cursor, "MILITARY_RANK_2"));
            item.setMilitaryRank3(integer(cursor, "MILITARY_RANK_3"));
            item.setMilitaryRank4(integer(cursor, "MILITARY_RANK_4"));
            item.setMilitaryWins1(integer(cursor, "MILITARY_WINS_1"));
            item.setMilitaryWins2(integer(cursor, "MILITARY_WINS_2"));
            item.setMilitaryWins3(integer(cursor, "MILITARY_WINS_3"));
            item.setMilitaryWins4(integer(cursor, "MILITARY_WINS_4"));
            item.setHelp(integer(cursor, "HELP"));
            item.setTotalBattles(integer(cursor, "TOTAL_BATTLES"));
            item.setTotalVictories(integer(cursor, "TOTAL_VICTORIES"));
            item.setPushedBattles(integer(cursor, "PUSHED_BATTLES"));
            item.setPushedVictories(integer(cursor, "PUSHED_VICTORIES"));
            return item;
        });
    }

    public void save(Achievements achievements) {
        // A null argument queues nothing.
        if (achievements == null) return;
        DatabaseHelper.save(createInsertStatement(achievements));
    }

    @Override
    public void dropTable() {
        // Unlike save, this runs at once and outside the queued transaction. The statement is
        // closed in finally even if execution throws.
        SQLiteStatement statement = createDropStatement();
        try {
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        // Uses DELETE rather than DROP, so the table and its columns remain for the next insert.
        return getDb().compileStatement("DELETE FROM ACHIEVEMENTS");
    }

    public SQLiteStatement createInsertStatement(Achievements a) {
        // The 32 getters bind in order to ?1 through ?32. A new counter therefore needs its
        // column, its placeholder and its getter added at the same position; any shift would store
        // each value under its neighbour's column. compile binds each int as decimal text, for
        // example 7 as "7".
        return compile("INSERT INTO ACHIEVEMENTS (MILITARY_FIRST_WIN,MILITARY_ANNEX_1,MILITARY_ANNEX_2,MILITARY_ANNEX_3," +
                        "MILITARY_INDEPENDENCE,GOLD_INCOME_1,GOLD_INCOME_2,GOLD_INCOME_3,GOLD_AMOUNT_1,GOLD_AMOUNT_2," +
                        "GOLD_AMOUNT_3,MERCHANT,NONAGRESSION,AMBASSADOR,RELIGION,LAWMAKER,DIPLOMAT,MILITARY_BARBARIANS_1," +
                        "MILITARY_BARBARIANS_2,MILITARY_RANK_1,MILITARY_RANK_2,MILITARY_RANK_3,MILITARY_RANK_4," +
                        "MILITARY_WINS_1,MILITARY_WINS_2,MILITARY_WINS_3,MILITARY_WINS_4,HELP,TOTAL_BATTLES," +
                        "TOTAL_VICTORIES,PUSHED_BATTLES,PUSHED_VICTORIES) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, " +
                        "?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25, ?26, ?27, ?28, " +
                        "?29, ?30, ?31, ?32)",
                a.getMilitaryFirstWin(), a.getMilitaryAnnex1(), a.getMilitaryAnnex2(), a.getMilitaryAnnex3(),
                a.getMilitaryIndependence(), a.getGoldIncome1(), a.getGoldIncome2(), a.getGoldIncome3(),
                a.getGoldAmount1(), a.getGoldAmount2(), a.getGoldAmount3(), a.getMerchant(), a.getNonagression(),
                a.getAmbassador(), a.getReligion(), a.getLawmaker(), a.getDiplomat(), a.getMilitaryBarbarians1(),
                a.getMilitaryBarbarians2(), a.getMilitaryRank1(), a.getMilitaryRank2(), a.getMilitaryRank3(),
                a.getMilitaryRank4(), a.getMilitaryWins1(), a.getMilitaryWins2(), a.getMilitaryWins3(),
                a.getMilitaryWins4(), a.getHelp(), a.getTotalBattles(), a.getTotalVictories(), a.getPushedBattles(),
                a.getPushedVictories());
    }
}
