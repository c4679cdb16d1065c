package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.interfaces.DatabaseRepository;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of every repository. Reads run at once on the shared database; writes are queued through
 * DatabaseHelper and run together by startTransaction. The query members here know no table, so
 * they return null and delete nothing until a subclass overrides them.
 */
public class DatabaseRepositoryImpl<T> implements DatabaseRepository<T> {

    /**
     * Null while GameEngineController has no context yet.
     */
    @Override
    public SQLiteDatabase getDb() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        return helper == null ? null : helper.getWritableDatabase();
    }

    /**
     * Runs the query with its bound arguments. Gives null when there is no database, the query
     * fails or it finds no row, so loaders return null for an empty table and their callers then
     * build fresh data.
     */
    @Override
    public Cursor getCursor(String query, String[] args) {
        SQLiteDatabase db = getDb();
        if (db == null) return null;
        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            return cursor;
        } catch (Exception e) {
            KievanLog.error("SQL: DatabaseRepositoryImpl -> getCursor(): " + e.getMessage());
            return null;
        }
    }

    @Override
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Queues the given DELETE with the id bound to its single parameter.
     */
    @Override
    public void deleteInTransactionById(String query, int id) {
        SQLiteStatement statement = getDb().compileStatement(query);
        statement.bindLong(1, id);
        DatabaseHelper.delete(statement);
    }

    /**
     * Writes all queued work in one transaction: inserts first, then the raw update strings, the
     * entity updates and last the deletes. A statement that fails is logged and skipped, so it
     * does not cost the rest of the batch.
     */
    @Override
    public void startTransaction(HashMap<String, Savable> updates, ArrayList<String> updateStrings,
                                 ArrayList<SQLiteStatement> saves, ArrayList<SQLiteStatement> deletes) {
        SQLiteDatabase db = getDb();
        if (db == null) return;
        db.beginTransaction();
        try {
            for (SQLiteStatement statement : saves) {
                try {
                    statement.executeInsert();
                } catch (Exception e) {
                    logError(statement.toString(), e);
                }
            }
            for (String query : updateStrings) {
                execute(db, query);
            }
            for (Savable savable : updates.values()) {
                execute(db, savable.getUpdateString());
            }
            for (SQLiteStatement statement : deletes) {
                try {
                    statement.executeUpdateDelete();
                } catch (Exception e) {
                    logError(statement.toString(), e);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void execute(SQLiteDatabase db, String query) {
        if (query == null || query.isEmpty()) return;
        try {
            db.execSQL(query);
        } catch (Exception e) {
            logError(query, e);
        }
    }

    private void logError(String query, Exception e) {
        KievanLog.error("SQL: DatabaseRepositoryImpl -> startTransaction(): " + query + ": " + e.getMessage());
    }

    /**
     * Compiles the query and binds each value as text to ?1, ?2 ... in order, as String.valueOf
     * gives it (enums as the same text the models' update strings use); booleans bind as 1 or 0
     * and nulls as NULL.
     */
    protected SQLiteStatement compile(String query, Object... values) {
        SQLiteStatement statement = getDb().compileStatement(query);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Boolean) {
                statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else {
                statement.bindString(i + 1, String.valueOf(value));
            }
        }
        return statement;
    }

    /**
     * Builds one model from the row the cursor stands on.
     */
    protected interface RowReader<M> {
        M read(Cursor cursor);
    }

    /**
     * One model per row, in cursor order; null when there is no row or no cursor.
     */
    protected <M> List<M> readAll(String query, String[] args, RowReader<M> reader) {
        Cursor cursor = getCursor(query, args);
        if (cursor == null) return null;
        List<M> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * The first row's model, or null when there is no row.
     */
    protected <M> M readFirst(String query, String[] args, RowReader<M> reader) {
        List<M> list = readAll(query, args, reader);
        return list == null ? null : list.get(0);
    }

    protected static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * "?1, ?2, ... ?count" for a VALUES list.
     */
    protected static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            if (i > 1) builder.append(", ");
            builder.append('?').append(i);
        }
        return builder.toString();
    }

    protected static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected static long longValue(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected static double real(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    protected static boolean bool(Cursor cursor, String column) {
        return integer(cursor, column) == 1;
    }

    /**
     * NULL or empty text reads as null.
     */
    protected static BigDecimal decimal(Cursor cursor, String column) {
        String value = text(cursor, column);
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }

    protected static BigInteger bigInteger(Cursor cursor, String column) {
        String value = text(cursor, column);
        return value == null || value.isEmpty() ? null : new BigDecimal(value).toBigInteger();
    }

    /**
     * The constant whose name or text equals the stored text; NULL or unknown text reads as null.
     */
    protected static <E extends Enum<E>> E enumValue(Class<E> type, Cursor cursor, String column) {
        String value = text(cursor, column);
        if (value == null) return null;
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(value) || constant.toString().equals(value)) {
                return constant;
            }
        }
        return null;
    }

    /**
     * Queues the entity; its own update string is run by the next startTransaction.
     */
    @Override
    public void update(T item) {
        if (item instanceof Savable) {
            DatabaseHelper.update((Savable) item);
        } else if (item != null) {
            KievanLog.error("SQL: DatabaseRepositoryImpl -> update(): not savable " + item);
        }
    }

    @Override
    public T findById(int id) {
        return null;
    }

    @Override
    public T findById(int id, QueueItemType type) {
        return null;
    }

    @Override
    public List<T> listAll() {
        return null;
    }

    @Override
    public List<T> listAll(String column, int value) {
        return null;
    }

    @Override
    public List<T> listAll(String column, int value, QueueItemType type) {
        return null;
    }

    @Override
    public void delete(int id) {
    }

    @Override
    public void deleteInTransaction(Object model) {
    }

    @Override
    public void dropTable() {
    }
}
