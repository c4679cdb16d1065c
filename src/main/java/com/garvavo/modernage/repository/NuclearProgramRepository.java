/*
 * Maps NuclearProgram objects to NUCLEAR_PROGRAM rows keyed by COUNTRY_ID. findById and listAll
 * share one row reader, so both build programs identically. save hands inserts to
 * DatabaseHelper.save, delete removes a country's row, and dropTable empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.NuclearProgram;

import java.util.List;

/**
 * One NUCLEAR_PROGRAM row per country, found by COUNTRY_ID; status and MBR are decimal text.
 */
public class NuclearProgramRepository extends DatabaseRepositoryImpl<NuclearProgram> {

    /**
     * Shared by findById and listAll; a new column must be read here to appear in both.
     */
    private static final RowReader<NuclearProgram> READER = cursor -> {
        NuclearProgram program = new NuclearProgram();
        program.setCountryId(integer(cursor, "COUNTRY_ID"));
        program.setNuclearProgramStatus(decimal(cursor, "NUCLEAR_PROGRAM_STATUS"));
        program.setMbr(decimal(cursor, "MBR"));
        return program;
    };

    /**
     * The row of the country with this id, or null.
     */
    @Override
    public NuclearProgram findById(int countryId) {
        // The id is bound through args, not pasted into the SQL.
        return readFirst("SELECT * FROM NUCLEAR_PROGRAM WHERE COUNTRY_ID = ?", args(countryId), READER);
    }

    @Override
    public List<NuclearProgram> listAll() {
        return readAll("SELECT * FROM NUCLEAR_PROGRAM", null, READER);
    }

    public void save(NuclearProgram program) {
        if (program == null) return;
        DatabaseHelper.save(createInsertStatement(program));
    }

    @Override
    public void delete(int countryId) {
        // Matches on COUNTRY_ID, the same key findById uses.
        deleteInTransactionById("DELETE FROM NUCLEAR_PROGRAM WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM NUCLEAR_PROGRAM");
    }

    public SQLiteStatement createInsertStatement(NuclearProgram program) {
        // Binds country id, status and MBR to ?1, ?2 and ?3 in that order.
        return compile("INSERT INTO NUCLEAR_PROGRAM (COUNTRY_ID,NUCLEAR_PROGRAM_STATUS,MBR) VALUES (?1, ?2, ?3)",
                program.getCountryId(), program.getNuclearProgramStatus(), program.getMbr());
    }
}
