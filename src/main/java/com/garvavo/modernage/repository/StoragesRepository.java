/*
 * Maps Storage objects to STORAGES rows of type, level and days to upgrade. listAll reads every
 * row, save hands inserts to DatabaseHelper.save, and dropTable empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.models.Storage;

import java.util.List;

/**
 * One STORAGES row per storage type with its level and the days left of a running upgrade.
 */
public class StoragesRepository extends DatabaseRepositoryImpl<Storage> {

    @Override
    public List<Storage> listAll() {
        // Each row becomes a new Storage with its type, level and days left to upgrade.
        return readAll("SELECT * FROM STORAGES", null, cursor -> {
            Storage storage = new Storage();
            storage.setStorageType(enumValue(StorageType.class, cursor, "STORAGE_TYPE"));
            storage.setStorageLevel(integer(cursor, "STORAGE_LEVEL"));
            storage.setDaysToUpgrade(integer(cursor, "DAYS_TO_UPGRADE"));
            return storage;
        });
    }

    /**
     * A null storage is ignored; otherwise the insert goes to DatabaseHelper.save.
     */
    public void save(Storage storage) {
        if (storage == null) return;
        DatabaseHelper.save(createInsertStatement(storage));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM STORAGES");
    }

    public SQLiteStatement createInsertStatement(Storage storage) {
        // Binds type, level and days to upgrade to ?1, ?2 and ?3.
        return compile("INSERT INTO STORAGES (STORAGE_TYPE,STORAGE_LEVEL,DAYS_TO_UPGRADE) VALUES (?1, ?2, ?3)",
                storage.getStorageType(), storage.getStorageLevel(), storage.getDaysToUpgrade());
    }
}
