/*
 * Maps Officer objects to OFFICERS rows of type and rank. listAll reads every row, save hands
 * inserts to DatabaseHelper.save, and dropTable empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.models.Officer;

import java.util.List;

/**
 * One OFFICERS row per hired officer with its rank.
 */
public class OfficersRepository extends DatabaseRepositoryImpl<Officer> {

    @Override
    public List<Officer> listAll() {
        // Rows carry no id, so officers come back only as type and rank.
        return readAll("SELECT * FROM OFFICERS", null, cursor -> {
            Officer officer = new Officer();
            officer.setOfficerType(enumValue(OfficerType.class, cursor, "OFFICER_TYPE"));
            officer.setOfficerRank(integer(cursor, "OFFICER_RANK"));
            return officer;
        });
    }

    /**
     * A null officer is ignored; otherwise the insert goes to DatabaseHelper.save.
     */
    public void save(Officer officer) {
        if (officer == null) return;
        DatabaseHelper.save(createInsertStatement(officer));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table itself stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM OFFICERS");
    }

    public SQLiteStatement createInsertStatement(Officer officer) {
        // Binds type to ?1 and rank to ?2.
        return compile("INSERT INTO OFFICERS (OFFICER_TYPE,OFFICER_RANK) VALUES (?1, ?2)",
                officer.getOfficerType(), officer.getOfficerRank());
    }
}
