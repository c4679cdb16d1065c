package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.models.Statistics;

import java.util.Map;

/**
 * The police, sport and environment statistics, one MINISTRIES_STATISTIC row per ministry and
 * statistic, each with the month and year of its last update.
 */
public class MinistryStatisticRepository extends DatabaseRepositoryImpl<Statistics> {

    private static final MinistriesType.Ministries[] STORED = {MinistriesType.Ministries.POLICE,
            MinistriesType.Ministries.SPORT, MinistriesType.Ministries.ENVIRONMENT};

    /**
     * Null when no row is stored or no cursor is available.
     */
    public Statistics loadAll() {
        Cursor cursor = getCursor("SELECT * FROM MINISTRIES_STATISTIC", null);
        if (cursor == null) return null;
        Statistics statistics = new Statistics();
        while (cursor.moveToNext()) {
            statistics.setStatistic(text(cursor, "MINISTRY"), text(cursor, "STATISTIC"),
                    longValue(cursor, "VALUE"), integer(cursor, "MONTH_UPDATE"), integer(cursor, "YEAR_UPDATE"));
        }
        closeCursor(cursor);
        return statistics;
    }

    /**
     * Queues one insert per statistic of the stored ministries, all with the given month and year.
     */
    public void saveAll(Statistics statistics, int month, int year) {
        if (statistics == null) return;
        for (MinistriesType.Ministries ministry : STORED) {
            Map<String, Long> values = statistics.getStatistic(ministry);
            if (values == null) continue;
            for (Map.Entry<String, Long> entry : values.entrySet()) {
                DatabaseHelper.save(createInsertStatement(ministry, entry.getKey(), entry.getValue(), month, year));
            }
        }
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MINISTRIES_STATISTIC");
    }

    public SQLiteStatement createInsertStatement(MinistriesType.Ministries ministry, String statistic, Long value,
                                                 int month, int year) {
        return compile("INSERT INTO MINISTRIES_STATISTIC (MINISTRY,STATISTIC,MONTH_UPDATE,YEAR_UPDATE,VALUE) " +
                "VALUES (?1, ?2, ?3, ?4, ?5)", ministry.name(), statistic, month, year, value);
    }
}
