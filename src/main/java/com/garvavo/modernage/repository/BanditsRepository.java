/*
 * Stores Bandits entities in the BANDITS table of a SQLite database, reached through the inherited
 * getDb and getCursor helpers. listAll turns each row into a Bandits object with a Point and a
 * casualty map keyed by unit type. createInsertStatement flattens the same fields into fifteen
 * bound text arguments, and save passes the result to DatabaseHelper.save. The reader and the
 * writer both address columns by name, so a column renamed on one side must be renamed on the
 * other.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.models.Bandits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanditsRepository extends DatabaseRepositoryImpl {

    @Override
    public List<Bandits> listAll() {
        List<Bandits> bandits = new ArrayList<>();

        Cursor cursor = getCursor("SELECT * FROM BANDITS", null);
        // A null cursor makes the method return null rather than an empty list, so callers must
        // handle both; a table with no rows gives an empty list.
        if (cursor == null) {
            return null;
        }

        // Column positions are looked up once by name before the loop, so reading does not depend
        // on the table's column order; getColumnIndex gives -1 for a missing column, and reading
        // that index fails inside the loop.
        int columnBanditsId = cursor.getColumnIndex("BANDITS_ID");
        int columnType = cursor.getColumnIndex("TYPE");
        int columnActive = cursor.getColumnIndex("ACTIVE");
        int columnDaysLeft = cursor.getColumnIndex("DAYS_LEFT");
        int columnTravellingDays = cursor.getColumnIndex("TRAVELLING_DAYS");
        int columnTotalCosts = cursor.getColumnIndex("TOTAL_COSTS");
        int columnPointX = cursor.getColumnIndex("POINT_X");
        int columnPointY = cursor.getColumnIndex("POINT_Y");
        int columnPointId = cursor.getColumnIndex("POINT_ID");
        int columnSwordsmanLost = cursor.getColumnIndex("SWORDSMAN_LOST");
        int columnSpearmanLost = cursor.getColumnIndex("SPEARMAN_LOST");
        int columnArcherLost = cursor.getColumnIndex("ARCHER_LOST");
        int columnHorsemanLost = cursor.getColumnIndex("HORSEMAN_LOST");
        int columnWarshipLost = cursor.getColumnIndex("WARSHIP_LOST");
        int columnSiegeWeaponLost = cursor.getColumnIndex("SIEGE_WEAPON_LOST");

        while (cursor.moveToNext()) {
            Bandits item = new Bandits();
            item.setBanditsId(cursor.getInt(columnBanditsId));
            // The stored text must exactly match a BanditType constant name, or valueOf throws
            // IllegalArgumentException and the whole listing stops.
            item.setType(BanditType.valueOf(cursor.getString(columnType)));
            // The status lives in the ACTIVE column, which createInsertStatement fills from
            // getStatus at placeholder ?3.
            item.setStatus(cursor.getInt(columnActive));
            item.setDaysLeft(cursor.getInt(columnDaysLeft));
            item.setTravellingDays(cursor.getInt(columnTravellingDays));
            item.setTotalCosts(cursor.getFloat(columnTotalCosts));

            // point
            Point point = new Point();
            point.x = cursor.getInt(columnPointX);
            point.y = cursor.getInt(columnPointY);
            point.pointId = cursor.getString(columnPointId);
            item.setPoint(point);

            // casualties
            Map<ArmyUnitType, Long> loses = new HashMap<>();
            // Every read puts an entry for all six unit types, so the map given to the entity is
            // complete; a stored 0 becomes 0L.
            loses.put(ArmyUnitType.SWORDSMAN, cursor.getLong(columnSwordsmanLost));
            loses.put(ArmyUnitType.SPEARMAN, cursor.getLong(columnSpearmanLost));
            loses.put(ArmyUnitType.ARCHER, cursor.getLong(columnArcherLost));
            loses.put(ArmyUnitType.HORSEMAN, cursor.getLong(columnHorsemanLost));
            loses.put(ArmyUnitType.WARSHIP, cursor.getLong(columnWarshipLost));
            loses.put(ArmyUnitType.SIEGE_WEAPON, cursor.getLong(columnSiegeWeaponLost));
            item.setArmyUnitsPlayerCasualties(loses);

            bandits.add(item);
        }

        closeCursor(cursor);
        return bandits;
    }

    public void save(Bandits entity) {
        // A null entity is ignored without touching the database.
        if (entity == null) return;

        SQLiteStatement statement = createInsertStatement(entity);
        DatabaseHelper.save(statement);
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM BANDITS WHERE BANDITS_ID = ?", id);
    }

    /**
     * Despite its name this empties the table rather than removing it, because the statement it
     * runs is the DELETE from createDropStatement.
     */
    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * Compiles and binds the insert but does not run it; running it is left to the caller, as save
     * does.
     */
    public SQLiteStatement createInsertStatement(Bandits entity) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO BANDITS (BANDITS_ID,TYPE,ACTIVE,DAYS_LEFT,TRAVELLING_DAYS," +
                        "TOTAL_COSTS,POINT_X,POINT_Y,POINT_ID," +
                        "SWORDSMAN_LOST,SPEARMAN_LOST,ARCHER_LOST,HORSEMAN_LOST,WARSHIP_LOST,SIEGE_WEAPON_LOST" +
                        ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15)");
        // bindAllArgsAsStrings binds element i to placeholder ?(i+1), so this array must follow
        // the column list above: for example the fourth element, getDaysLeft, lands in ?4,
        // DAYS_LEFT, and the casualty counts fill ?10 to ?15 in the same unit order as the *_LOST
        // columns.
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(entity.getBanditsId()),
                String.valueOf(entity.getType()),
                String.valueOf(entity.getStatus()),
                String.valueOf(entity.getDaysLeft()),
                String.valueOf(entity.getTravellingDays()),
                String.valueOf(entity.getTotalCosts()),
                String.valueOf(entity.getPoint().x),
                String.valueOf(entity.getPoint().y),
                String.valueOf(entity.getPoint().pointId),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SWORDSMAN)),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SPEARMAN)),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.ARCHER)),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.HORSEMAN)),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.WARSHIP)),
                String.valueOf(entity.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SIEGE_WEAPON))
        });
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM BANDITS");
    }
}
