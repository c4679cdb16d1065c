package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;

import java.math.BigDecimal;

/**
 * One unit of a detachment as drawn by the instanced mesh of its type: data holds the 7 floats of
 * its instance (position x, y, z and the rotation quaternion x, y, z, w). It also carries what the
 * 3D save stores of the unit (ids of its INSTANCED_INFO and DATA rows, its detachment, cell, share
 * of the detachment's potential, act and effect).
 */
public class InstancedInfo {
    private int id;
    private int dataId;
    private int idDetachment;
    private final TypeObjects typeObjects;
    private Side side;
    private Cell currentCell;
    private int numberUnitsOnDetachment;
    private Position direction;
    private int steps;
    private BigDecimal partDetachmentPotential = BigDecimal.ZERO;
    private BigDecimal partStartArmyPotential = BigDecimal.ZERO;
    private Act act = Act.LIVE;
    private Effect effect = Effect.NONE;
    private boolean visible = true;
    private boolean render = true;
    private BoundingBox boundingBox;
    private final float[] data = new float[7];
    private float rotateX;
    private float rotateY;
    private float rotateZ;

    public InstancedInfo(TypeObjects typeObjects, Side side, Cell currentCell, Vector3 position) {
        this.typeObjects = typeObjects;
        this.side = side;
        this.currentCell = currentCell;
        setPosition(position);
        data[6] = 1f;
    }

    /** The SQL that removes the unit's INSTANCED_INFO row. */
    public String deleteInfo() {
        return "DELETE FROM INSTANCED_INFO WHERE ID = " + id;
    }

    /** The SQL that removes the unit's DATA row (position and rotation). */
    public String deleteData() {
        return "DELETE FROM DATA WHERE ID = " + dataId;
    }

    public float[] getData() {
        return data;
    }

    public Vector3 getPosition() {
        return new Vector3(data[0], data[1], data[2]);
    }

    public void setPosition(Vector3 position) {
        data[0] = position.x;
        data[1] = position.y;
        data[2] = position.z;
    }

    /**
     * Turns the unit. x, y and z are the angles (radians) the battle gives in the frame of the
     * units' original models: the facing is the turn about z, or, for models tipped over x (siege
     * weapons), the turn about y less a quarter. The unit turns about the vertical by that facing
     * (0 looks along +z, a quarter along +x).
     */
    public void setRotate(float x, float y, float z) {
        rotateX = x;
        rotateY = y;
        rotateZ = z;
        float facing = Math.abs(MathUtils.sin(x)) > 0.5f ? y - MathUtils.HALF_PI : z;
        Quaternion quaternion = new Quaternion(Vector3.Y, facing * MathUtils.radiansToDegrees);
        data[3] = quaternion.x;
        data[4] = quaternion.y;
        data[5] = quaternion.z;
        data[6] = quaternion.w;
    }

    public float getRotateX() {
        return rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public float getRotateZ() {
        return rotateZ;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public int getIdDetachment() {
        return idDetachment;
    }

    public void setIdDetachment(int idDetachment) {
        this.idDetachment = idDetachment;
    }

    public TypeObjects getTypeObjects() {
        return typeObjects;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public Cell getCurrentCell() {
        return currentCell;
    }

    public void setCurrentCell(Cell currentCell) {
        this.currentCell = currentCell;
    }

    public int getNumberUnitsOnDetachment() {
        return numberUnitsOnDetachment;
    }

    public void setNumberUnitsOnDetachment(int numberUnitsOnDetachment) {
        this.numberUnitsOnDetachment = numberUnitsOnDetachment;
    }

    public Position getDirection() {
        return direction;
    }

    public void setDirection(Position direction) {
        this.direction = direction;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public BigDecimal getPartDetachmentPotential() {
        return partDetachmentPotential;
    }

    public void setPartDetachmentPotential(BigDecimal partDetachmentPotential) {
        this.partDetachmentPotential = partDetachmentPotential;
    }

    public BigDecimal getPartStartArmyPotential() {
        return partStartArmyPotential;
    }

    public void setPartStartArmyPotential(BigDecimal partStartArmyPotential) {
        this.partStartArmyPotential = partStartArmyPotential;
    }

    public Act getAct() {
        return act;
    }

    public void setAct(Act act) {
        this.act = act;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRender() {
        return render;
    }

    public void setRender(boolean render) {
        this.render = render;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }
}
