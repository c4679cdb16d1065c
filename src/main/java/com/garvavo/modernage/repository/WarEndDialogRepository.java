package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.WarEndDialogItem;

/**
 * The last war-end dialog, kept in WAR_END_DIALOG row 1 so it can be shown again after a restart.
 * The unit lists of the dialog are not stored here.
 */
public class WarEndDialogRepository extends DatabaseRepositoryImpl<WarEndDialogItem> {

    /**
     * The row with this row id, or null.
     */
    @Override
    public WarEndDialogItem findById(int id) {
        return readFirst("SELECT * FROM WAR_END_DIALOG WHERE ID = ?", args(id), cursor -> {
            WarEndDialogItem item = new WarEndDialogItem();
            item.setDaysReturn(integer(cursor, "DAYS_RETURN"));
            item.setGemsReward(integer(cursor, "GEMS_REWARD"));
            item.setCountryId(integer(cursor, "COUNTRY_ID"));
            item.setInvasionId(integer(cursor, "INVASION_ID"));
            item.setWarId(integer(cursor, "WAR_ID"));
            item.setClose(bool(cursor, "IS_CLOSE"));
            item.setMessageId(integer(cursor, "MESSAGE_ID"));
            return item;
        });
    }

    /**
     * Replaces row 1 with the item; queued like the other writes.
     */
    public void save(WarEndDialogItem item) {
        if (item == null) return;
        DatabaseHelper.save(compile("INSERT OR REPLACE INTO WAR_END_DIALOG (ID,DAYS_RETURN,GEMS_REWARD,COUNTRY_ID," +
                        "INVASION_ID,WAR_ID,IS_CLOSE,MESSAGE_ID) VALUES (" + placeholders(8) + ")",
                1, item.getDaysReturn(), item.getGemsReward(), item.getCountryId(), item.getInvasionId(),
                item.getWarId(), item.isClose(), item.messageId));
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
        return getDb().compileStatement("DELETE FROM WAR_END_DIALOG");
    }
}
