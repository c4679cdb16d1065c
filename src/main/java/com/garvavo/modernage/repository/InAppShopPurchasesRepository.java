/*
 * Persists InAppShopPurchases as a PURCHASES row. load maps one row through a lambda that reads
 * flags with bool, officer counts with integer, daily income with decimal and the subscription
 * times with longValue. createInsertStatement binds the same nineteen values as a plain INSERT,
 * not an update, while load reads a single row. dropTable empties the table.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.InAppShopPurchases;

/**
 * The shop purchases in the single PURCHASES row: bought boosts, officers and the gold-and-gems
 * subscription window.
 */
public class InAppShopPurchasesRepository extends DatabaseRepositoryImpl<InAppShopPurchases> {

    /**
     * The first row, or null when none is stored.
     */
    public InAppShopPurchases load() {
        // Every field is set from a column of matching meaning, so a new field needs a line here
        // and a matching column in createInsertStatement.
        return readFirst("SELECT * FROM PURCHASES", null, cursor -> {
            InAppShopPurchases purchases = new InAppShopPurchases();
            purchases.setDailyIncome(decimal(cursor, "DAILY_INCOME"));
            purchases.setEpidemiesDisabled(bool(cursor, "EPIDEMIES_DISABLED"));
            purchases.setAttacksDisabled(bool(cursor, "ATTACKS_DISABLED"));
            purchases.setRiotsDisabled(bool(cursor, "RIOTS_DISABLED"));
            purchases.setPremiumEnabled(bool(cursor, "PREMIUM_ENABLED"));
            purchases.setAccelerationEnabled(bool(cursor, "ACCELERATION_ENABLED"));
            purchases.setAdsDisabled(bool(cursor, "ADS_DISABLED"));
            purchases.setNavyOfficer(integer(cursor, "NAVY_OFFICER"));
            purchases.setMilitaryOfficer(integer(cursor, "MILITARY_OFFICER"));
            purchases.setGeneralOfficer(integer(cursor, "GENERAL_OFFICER"));
            purchases.setTributeOfficer(integer(cursor, "TRIBUTE_OFFICER"));
            purchases.setTradeOfficer(integer(cursor, "TRADE_OFFICER"));
            purchases.setBuildingOfficer(integer(cursor, "BUILDING_OFFICER"));
            // The setter names drop the IS_..._DONE wording of the columns, so keep the pairs
            // matched in both directions.
            purchases.setFirstPurchase(bool(cursor, "IS_FIRST_PURCHASE_DONE"));
            purchases.setFirstPurchaseGems(bool(cursor, "IS_FIRST_PURCHASE_GEMS_DONE"));
            purchases.setLiberalismBuy(bool(cursor, "IS_LIBERALISM_BUY"));
            purchases.setGoldGemsSub(bool(cursor, "GOLD_GEMS_SUB"));
            // The start and finish of the subscription window are read as longs, in whatever unit
            // they were saved.
            purchases.setGoldGemsStartTime(longValue(cursor, "GOLD_GEMS_START_TIME"));
            purchases.setGoldGemsFinishTime(longValue(cursor, "GOLD_GEMS_FINISH_TIME"));
            return purchases;
        });
    }

    public void save(InAppShopPurchases purchases) {
        // A null object is ignored.
        if (purchases == null) return;
        DatabaseHelper.save(createInsertStatement(purchases));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        // The DELETE clears the rows and leaves the empty table in place.
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM PURCHASES");
    }

    public SQLiteStatement createInsertStatement(InAppShopPurchases p) {
        // Nineteen columns, nineteen placeholders and nineteen values, bound in column order.
        // Booleans go in through the is-getters and times go in as longs.
        return compile("INSERT INTO PURCHASES (DAILY_INCOME,EPIDEMIES_DISABLED,ATTACKS_DISABLED,RIOTS_DISABLED," +
                        "PREMIUM_ENABLED,ACCELERATION_ENABLED,ADS_DISABLED,NAVY_OFFICER,MILITARY_OFFICER,GENERAL_OFFICER," +
                        "TRIBUTE_OFFICER,TRADE_OFFICER,BUILDING_OFFICER,IS_FIRST_PURCHASE_DONE,IS_FIRST_PURCHASE_GEMS_DONE," +
                        "IS_LIBERALISM_BUY,GOLD_GEMS_SUB,GOLD_GEMS_START_TIME,GOLD_GEMS_FINISH_TIME) VALUES (" +
                        placeholders(19) + ")",
                p.getDailyIncome(), p.isEpidemiesDisabled(), p.isAttacksDisabled(), p.isRiotsDisabled(),
                p.isPremiumEnabled(), p.isAccelerationEnabled(), p.isAdsDisabled(), p.getNavyOfficer(),
                p.getMilitaryOfficer(), p.getGeneralOfficer(), p.getTributeOfficer(), p.getTradeOfficer(),
                p.getBuildingOfficer(), p.isFirstPurchase(), p.isFirstPurchaseGems(), p.isLiberalismBuy(),
                p.isGoldGemsSub(), p.getGoldGemsStartTime(), p.getGoldGemsFinishTime());
    }
}
