package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;

import java.math.BigDecimal;
import java.util.List;

/**
 * The saved state of the running 3D battle: one INSTANCED_INFO row per unit, each with its
 * position and rotation in a DATA row. Also remembers whether the 3D map is open.
 */
public class Save3DRepository extends DatabaseRepositoryImpl<InstancedInfo> {

    private boolean mapOpen;
    /**
     * Whether the battle was restored from stored rows; decided when the repository is created.
     */
    private boolean savedWorld;

    public Save3DRepository() {
        savedWorld = isSaved();
    }

    public boolean isMapOpen() {
        return mapOpen;
    }

    public void setMapOpen(boolean mapOpen) {
        this.mapOpen = mapOpen;
    }

    /**
     * True while any unit of a battle is stored.
     */
    public boolean isSaved() {
        Cursor cursor = getCursor("SELECT COUNT(*) FROM INSTANCED_INFO", null);
        if (cursor == null) return false;
        boolean saved = cursor.moveToFirst() && cursor.getInt(0) > 0;
        closeCursor(cursor);
        return saved;
    }

    /**
     * True when the running battle was restored from a save. Once the stored battle is gone, a
     * new battle counts as a fresh world.
     */
    public boolean isSavedWorld() {
        if (savedWorld && !isSaved()) {
            savedWorld = false;
        }
        return savedWorld;
    }

    /**
     * Writes the unit at once, so that its row ids are known: a unit stored before keeps its ids
     * and its rows are replaced. The ids are set on the unit.
     */
    public void insertInstancedInfo(InstancedInfo info) {
        Vector3 position = info.getPosition();
        SQLiteStatement dataStatement = compile("INSERT OR REPLACE INTO DATA (ID,X,Y,Z,ROTATE_X,ROTATE_Y,ROTATE_Z) VALUES (" +
                        placeholders(7) + ")",
                info.getDataId() > 0 ? info.getDataId() : null, position == null ? 0f : position.x,
                position == null ? 0f : position.y, position == null ? 0f : position.z, info.getRotateX(),
                info.getRotateY(), info.getRotateZ());
        long dataId = dataStatement.executeInsert();
        dataStatement.close();
        info.setDataId((int) dataId);
        SQLiteStatement infoStatement = compile("INSERT OR REPLACE INTO INSTANCED_INFO (ID,DETACHMENT_ID,TYPE,ROWS,SIDE,COLUMNS,IS_VISIBLE," +
                        "DATA_ID,NUMBER_INDEX_OF_DETACHMENT,NUMBER_UNITS_OF_DETACHMENT,POSITION,STEPS," +
                        "PART_DETACHMENT_POTENTIAL,PART_START_ARMY_POTENTIAL,ACT,EFFECT) VALUES (" + placeholders(16) + ")",
                info.getId() > 0 ? info.getId() : null, info.getIdDetachment(), info.getTypeObjects(),
                info.getCurrentCell().getRow(), info.getSide(), info.getCurrentCell().getColumn(), info.isVisible(),
                dataId, info.getCurrentCell().getIndexDetachment(), info.getNumberUnitsOnDetachment(),
                info.getDirection(), info.getSteps(), info.getPartDetachmentPotential(),
                info.getPartStartArmyPotential(), info.getAct(), info.getEffect());
        long id = infoStatement.executeInsert();
        infoStatement.close();
        info.setId((int) id);
    }

    /**
     * Queues the removal of the given units of a detachment of this type, with their DATA rows.
     */
    public void removeDetachmentByType(TypeObjects type, List<InstancedInfo> info) {
        for (InstancedInfo item : info) {
            if (item.getTypeObjects() != type || item.getId() <= 0) continue;
            DatabaseHelper.delete(compile("DELETE FROM DATA WHERE ID = ?1", item.getDataId()));
            DatabaseHelper.delete(compile("DELETE FROM INSTANCED_INFO WHERE ID = ?1", item.getId()));
        }
    }

    public boolean isPlayerDetachmentOneAndDead() {
        return isOneDetachmentAndDead(Side.PLAYER);
    }

    public boolean isBotDetachmentOneAndDead() {
        return isOneDetachmentAndDead(Side.BOT);
    }

    /**
     * True when the side has exactly one stored detachment and all its units are dead.
     */
    private boolean isOneDetachmentAndDead(Side side) {
        Cursor cursor = getCursor("SELECT COUNT(DISTINCT DETACHMENT_ID), SUM(ACT <> ?) FROM INSTANCED_INFO " +
                "WHERE SIDE = ?", args(Act.DEAD, side));
        if (cursor == null) return false;
        boolean result = cursor.moveToFirst() && cursor.getInt(0) == 1 && cursor.getInt(1) == 0;
        closeCursor(cursor);
        return result;
    }

    /**
     * The stored units, each on its cell of the grid, ordered by detachment and number in it;
     * null when none is stored.
     */
    public List<InstancedInfo> getSavedUnits(final Cell[][] cells) {
        return readAll("SELECT I.*, D.X, D.Y, D.Z, D.ROTATE_X, D.ROTATE_Y, D.ROTATE_Z FROM INSTANCED_INFO I " +
                "JOIN DATA D ON D.ID = I.DATA_ID ORDER BY I.DETACHMENT_ID, I.NUMBER_UNITS_OF_DETACHMENT", null, cursor -> {
            InstancedInfo info = new InstancedInfo(TypeObjects.valueOf(text(cursor, "TYPE")),
                    Side.valueOf(text(cursor, "SIDE")), cells[integer(cursor, "COLUMNS")][integer(cursor, "ROWS")],
                    new Vector3((float) real(cursor, "X"), (float) real(cursor, "Y"), (float) real(cursor, "Z")));
            info.setId(integer(cursor, "ID"));
            info.setDataId(integer(cursor, "DATA_ID"));
            info.setIdDetachment(integer(cursor, "DETACHMENT_ID"));
            info.setVisible(bool(cursor, "IS_VISIBLE"));
            info.setNumberUnitsOnDetachment(integer(cursor, "NUMBER_UNITS_OF_DETACHMENT"));
            info.setDirection(Position.valueOf(text(cursor, "POSITION")));
            info.setSteps(integer(cursor, "STEPS"));
            info.setPartDetachmentPotential(BigDecimal.valueOf(real(cursor, "PART_DETACHMENT_POTENTIAL")));
            info.setPartStartArmyPotential(BigDecimal.valueOf(real(cursor, "PART_START_ARMY_POTENTIAL")));
            info.setAct(Act.valueOf(text(cursor, "ACT")));
            info.setEffect(Effect.valueOf(text(cursor, "EFFECT")));
            info.setRotate((float) real(cursor, "ROTATE_X"), (float) real(cursor, "ROTATE_Y"), (float) real(cursor, "ROTATE_Z"));
            return info;
        });
    }

    /** Removes the stored battle at once. */
    public void deleteAll() {
        SQLiteStatement infoDelete = compile("DELETE FROM INSTANCED_INFO");
        infoDelete.executeUpdateDelete();
        infoDelete.close();
        SQLiteStatement dataDelete = compile("DELETE FROM DATA");
        dataDelete.executeUpdateDelete();
        dataDelete.close();
    }
}
