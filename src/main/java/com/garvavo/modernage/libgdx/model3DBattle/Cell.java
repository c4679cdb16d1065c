package com.garvavo.modernage.libgdx.model3DBattle;

import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.TypeObjects;

/**
 * One plate of the battlefield grid: the square x..x2, z..z2 at height y, its place in the grid
 * (column 0..9 along z, row 0..17 along x), the ground on it and the index of the detachment
 * standing on it (-1 when empty). On a path, position is the direction the path enters it.
 */
public class Cell {
    private final int column;
    private final int row;
    private final float x;
    private final float z;
    private final float x2;
    private final float z2;
    private float y;
    private int indexDetachment = -1;
    private TypeObjects ground = TypeObjects.Nothing;
    private Position position;
    private boolean thereAnImageOfAnExplosion;

    public Cell(int column, int row, float x, float z, float x2, float z2) {
        this.column = column;
        this.row = row;
        this.x = x;
        this.z = z;
        this.x2 = x2;
        this.z2 = z2;
    }

    /** A copy that can be changed (e.g. given a path direction) without touching the grid. */
    public Cell cloneCurrentCell() {
        Cell cell = new Cell(column, row, x, z, x2, z2);
        cell.y = y;
        cell.indexDetachment = indexDetachment;
        cell.ground = ground;
        cell.position = position;
        cell.thereAnImageOfAnExplosion = thereAnImageOfAnExplosion;
        return cell;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public float getX() {
        return x;
    }

    public float getZ() {
        return z;
    }

    public float getX2() {
        return x2;
    }

    public float getZ2() {
        return z2;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getIndexDetachment() {
        return indexDetachment;
    }

    public void setIndexDetachment(int indexDetachment) {
        this.indexDetachment = indexDetachment;
    }

    public TypeObjects getGround() {
        return ground;
    }

    public void setGround(TypeObjects ground) {
        this.ground = ground;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public boolean isThereAnImageOfAnExplosion() {
        return thereAnImageOfAnExplosion;
    }

    public void setThereAnImageOfAnExplosion(boolean thereAnImageOfAnExplosion) {
        this.thereAnImageOfAnExplosion = thereAnImageOfAnExplosion;
    }
}
