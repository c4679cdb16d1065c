package com.garvavo.modernage.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.repository.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects compiled statements and runs them together in one transaction: the queued statements
 * (drops, updates) first, then the queued inserts.
 */
public class DatabaseQueryHelper {

    private final List<SQLiteStatement> statements = new ArrayList<>();
    private final List<SQLiteStatement> insertStatements = new ArrayList<>();

    public synchronized void addToStatementList(SQLiteStatement statement) {
        statements.add(statement);
    }

    public synchronized void addToInsertStatementList(SQLiteStatement statement) {
        insertStatements.add(statement);
    }

    /** Runs the queued statements (not the inserts) and empties their queue. */
    public synchronized void executeInTransaction() {
        runInTransaction(false);
    }

    /** Runs the queued statements, then the queued inserts, and empties both queues. */
    public synchronized void loadGameStateInTransaction() {
        runInTransaction(true);
    }

    private void runInTransaction(boolean withInserts) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (SQLiteStatement statement : statements) {
                statement.execute();
            }
            if (withInserts) {
                for (SQLiteStatement statement : insertStatements) {
                    statement.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeAll(statements);
            if (withInserts) {
                closeAll(insertStatements);
            }
        }
    }

    private static void closeAll(List<SQLiteStatement> list) {
        for (SQLiteStatement statement : list) {
            statement.close();
        }
        list.clear();
    }
}
