package com.garvavo.modernage.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.QueueItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the game database for one kind of model T. Implemented by
 * repository.DatabaseRepositoryImpl; each repository overrides the queries of its own table.
 */
public interface DatabaseRepository<T> {

    SQLiteDatabase getDb();

    /**
     * Runs a raw query; returns null when no cursor could be opened.
     */
    Cursor getCursor(String query, String[] args);

    void closeCursor(Cursor cursor);

    T findById(int id);

    T findById(int id, QueueItemType type);

    List<T> listAll();

    /**
     * All rows whose column equals the given id, e.g. listAll("COUNTRY_ID", countryId).
     */
    List<T> listAll(String column, int id);

    List<T> listAll(String column, int id, QueueItemType type);

    void update(T item);

    void delete(int id);

    void deleteInTransaction(Object model);

    /**
     * Runs the delete statement with the id bound to its first parameter, in its own transaction.
     */
    void deleteInTransactionById(String query, int id);

    /**
     * Removes every row of the repository's table(s).
     */
    void dropTable();

    /**
     * Writes the pending updates, raw update strings, inserts and deletes in one transaction.
     */
    void startTransaction(HashMap<String, Savable> updates, ArrayList<String> updateStrings,
                          ArrayList<SQLiteStatement> saves, ArrayList<SQLiteStatement> deletes);
}
