package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.models.Ideology;

import java.util.List;

/**
 * One IDEOLOGY row per country with its current and previous ideology and the days left until it
 * may change.
 */
public class IdeologyRepository extends DatabaseRepositoryImpl<Ideology> {

    /**
     * The last row of each country: a cloud load writes the player's ideology both on its own and
     * within the list.
     */
    @Override
    public List<Ideology> listAll() {
        return readAll("SELECT * FROM IDEOLOGY WHERE ID IN (SELECT MAX(ID) FROM IDEOLOGY GROUP BY COUNTRY_ID)", null, cursor -> {
            Ideology ideology = new Ideology();
            ideology.setCurrentIdeology(enumValue(IdeologyType.class, cursor, "CURRENT_IDEOLOGY"));
            ideology.setPrevIdeology(enumValue(IdeologyType.class, cursor, "PREV_IDEOLOGY"));
            ideology.setDaysToIdeologyChange(integer(cursor, "CHANGE_DAYS_LEFT"));
            ideology.setCountryId(integer(cursor, "COUNTRY_ID"));
            return ideology;
        });
    }

    public void save(Ideology ideology) {
        if (ideology == null) return;
        DatabaseHelper.save(createInsertStatement(ideology));
    }

    @Override
    public void delete(int countryId) {
        deleteInTransactionById("DELETE FROM IDEOLOGY WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM IDEOLOGY");
    }

    public SQLiteStatement createInsertStatement(Ideology ideology) {
        return compile("INSERT INTO IDEOLOGY (CURRENT_IDEOLOGY,PREV_IDEOLOGY,CHANGE_DAYS_LEFT,COUNTRY_ID) " +
                        "VALUES (?1, ?2, ?3, ?4)",
                ideology.getCurrentIdeology(), ideology.getPrevIdeology(), ideology.getDaysToIdeologyChange(),
                ideology.getCountryId());
    }
}
