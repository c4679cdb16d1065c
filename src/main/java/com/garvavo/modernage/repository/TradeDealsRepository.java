/*
 * Maps trade deals to and from TRADE_DEALS rows. listAll rebuilds one TradeDeal per row, reading
 * each column by name. save turns a deal into an insert statement and hands it to
 * DatabaseHelper.save, delete removes a row by DEAL_ID, and dropTable empties the table but keeps
 * its schema.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.TradeDeal;

import java.util.List;

/**
 * One TRADE_DEALS row per agreed purchase or sale on its way; amount and price are decimal text.
 */
public class TradeDealsRepository extends DatabaseRepositoryImpl<TradeDeal> {

    @Override
    public List<TradeDeal> listAll() {
        // There is no WHERE or ORDER BY, so every row comes back, in whatever order SQLite returns
        // them.
        return readAll("SELECT * FROM TRADE_DEALS", null, cursor -> {
            TradeDeal deal = new TradeDeal();
            deal.setId(integer(cursor, "DEAL_ID"));
            deal.setBuySell(integer(cursor, "BUY_SELL"));
            deal.setCountryId(integer(cursor, "COUNTRY_ID"));
            deal.setResType(text(cursor, "RES_TYPE"));
            deal.setAmount(decimal(cursor, "AMOUNT"));
            deal.setPrice(decimal(cursor, "PRICE"));
            deal.setDaysLeft(integer(cursor, "DAYS_LEFT"));
            deal.setDateOfReceipt(text(cursor, "DATE_OF_RECEIPT"));
            deal.setCaravanId(integer(cursor, "CARAVAN_ID"));
            return deal;
        });
    }

    public void save(TradeDeal deal) {
        // A null deal writes nothing.
        if (deal == null) return;
        DatabaseHelper.save(createInsertStatement(deal));
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM TRADE_DEALS WHERE DEAL_ID = ?", id);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        // A DELETE without WHERE removes all rows; the table itself stays.
        return getDb().compileStatement("DELETE FROM TRADE_DEALS");
    }

    public SQLiteStatement createInsertStatement(TradeDeal deal) {
        // The column list, the placeholder count and the bound values must stay in the same order
        // and must all be nine long. Adding a field means changing all three, and listAll as well.
        return compile("INSERT INTO TRADE_DEALS (DEAL_ID,BUY_SELL,COUNTRY_ID,RES_TYPE,AMOUNT,PRICE,DAYS_LEFT," +
                        "DATE_OF_RECEIPT,CARAVAN_ID) VALUES (" + placeholders(9) + ")",
                deal.getId(), deal.getBuySell(), deal.getCountryId(), deal.getResType(), deal.getAmount(),
                deal.getPrice(), deal.getDaysLeft(), deal.getDateOfReceipt(), deal.getCaravanId());
    }
}
