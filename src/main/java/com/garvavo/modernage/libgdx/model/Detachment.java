package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.DetachmentLabel;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.libgdx.model3DBattle.Catapult;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A detachment of the 3D battle: up to three units of one type (info) of one side on one cell,
 * with its army potential, steps left this turn, facing, act and ground effect. While it moves
 * or fights its units are drawn as stand-alone animated models (getModels, after addBones);
 * otherwise by the instanced mesh of their type.
 */
public class Detachment {
    private final CopyOnWriteArrayList<InstancedInfo> info = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Objects> models = new CopyOnWriteArrayList<>();
    private TypeObjects typeObjects = TypeObjects.Nothing;
    private Side side = Side.PLAYER;
    private Cell cellDetachment;
    private BigInteger armyPotential = BigInteger.ZERO;
    private int countStep;
    private Position direction = Position.RIGHT;
    private Act act = Act.WAIT;
    private Effect effect = Effect.NONE;
    private boolean effectSpy;
    private boolean allowed = true;
    private boolean addBones;
    private String idAnim;
    private int key;
    private int totalDestroyedUnits;
    private DetachmentLabel label;

    public void addUnitsToDetachment(CopyOnWriteArrayList<InstancedInfo> units) {
        for (InstancedInfo unit : units) {
            addUnitsToDetachment(unit);
        }
    }

    /** Adds the unit; it takes the detachment's side, facing, steps, act and effect. */
    public void addUnitsToDetachment(InstancedInfo unit) {
        unit.setSide(side);
        unit.setDirection(direction);
        unit.setSteps(countStep);
        unit.setEffect(effect);
        info.add(unit);
    }

    public CopyOnWriteArrayList<InstancedInfo> getInfo() {
        return info;
    }

    public CopyOnWriteArrayList<Objects> getModels() {
        return models;
    }

    /**
     * Puts a stand-alone model in place of every unit (the unit itself is then not drawn by the
     * instanced mesh), so the units can be animated one by one.
     */
    public void addBones() {
        if (addBones) {
            return;
        }
        float degrees = ControlPointOnMap.ourInstance().getDegreesByDirection(direction, typeObjects);
        for (InstancedInfo unit : info) {
            Matrix4 transform = new Matrix4().setFromEulerAngles(degrees, 0, 0).setTranslation(unit.getPosition());
            models.add(createModel(transform, unit));
            unit.setRender(false);
            unit.setVisible(false);
        }
        addBones = true;
    }

    private Objects createModel(Matrix4 transform, InstancedInfo unit) {
        switch (typeObjects) {
            case Infantryman:
                return new Shooter(typeObjects, transform, cellDetachment, unit);
            case Panzer:
                return new Panzer(typeObjects, transform, cellDetachment, unit);
            case Siege_Weapon:
                return new Catapult(typeObjects, transform, cellDetachment, unit);
            case Boat:
                return new Boat(typeObjects, transform, cellDetachment, unit);
            default:
                return new Objects(typeObjects, transform, cellDetachment, unit);
        }
    }

    /**
     * Drops the stand-alone models and draws the units by the instanced mesh again; with
     * keepPosition the units first take the places their models moved to.
     */
    public void removeBones(boolean keepPosition) {
        if (keepPosition) {
            updatePosition();
        }
        for (InstancedInfo unit : info) {
            if (unit.getAct() != Act.TEST && unit.getAct() != Act.DEAD) {
                unit.setRender(true);
                unit.setVisible(true);
            }
        }
        models.clear();
        addBones = false;
    }

    public boolean isAddBones() {
        return addBones;
    }

    /** Gives every unit the place its model stands at. */
    public void updatePosition() {
        for (int i = 0; i < models.size() && i < info.size(); i++) {
            info.get(i).setPosition(models.get(i).transform.getTranslation(new Vector3()));
        }
    }

    /** Puts the bombers back at their flying places over their cell. */
    public void correctPosBomber() {
        for (int i = 0; i < info.size(); i++) {
            info.get(i).setPosition(ControlPointOnMap.ourInstance().getControlPointUnits(direction, i, cellDetachment,
                    3, TypeObjects.Bomber));
        }
    }

    /** Hides the detachment from the other side (e.g. in a forest). */
    public void hide() {
        for (InstancedInfo unit : info) {
            unit.setRender(false);
            unit.setVisible(false);
        }
        if (label != null) {
            label.setRender(false);
        }
    }

    public void removeModels() {
        models.clear();
        addBones = false;
    }

    public void dispose() {
        removeModels();
        if (label != null) {
            label.dispose();
            label = null;
        }
        info.clear();
    }

    /** Shares the potential equally among the units and shows it on the label. */
    public void updateHpDetachment() {
        if (info.size() > 0) {
            BigDecimal part = new BigDecimal(armyPotential).divide(BigDecimal.valueOf(info.size()), 10, RoundingMode.HALF_UP);
            for (InstancedInfo unit : info) {
                unit.setPartDetachmentPotential(part);
            }
        }
        if (label != null) {
            label.updateUI();
        }
    }

    public void addSteps(int steps) {
        setCountStep(countStep + steps);
    }

    public TypeObjects getTypeObjects() {
        return typeObjects;
    }

    public void setTypeObjects(TypeObjects typeObjects) {
        this.typeObjects = typeObjects;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
        for (InstancedInfo unit : info) {
            unit.setSide(side);
        }
    }

    public Cell getCellDetachment() {
        return cellDetachment;
    }

    /** Puts the detachment (and its units) on the cell. */
    public void setCellDetachment(Cell cellDetachment) {
        this.cellDetachment = cellDetachment;
        for (InstancedInfo unit : info) {
            unit.setCurrentCell(cellDetachment);
        }
    }

    public BigInteger getArmyPotential() {
        return armyPotential;
    }

    public void setArmyPotential(BigInteger armyPotential) {
        this.armyPotential = armyPotential;
    }

    public int getCountStep() {
        return countStep;
    }

    public void setCountStep(int countStep) {
        this.countStep = countStep;
        for (InstancedInfo unit : info) {
            unit.setSteps(countStep);
        }
    }

    public Position getDirection() {
        return direction;
    }

    public void setDirection(Position direction) {
        this.direction = direction;
        for (InstancedInfo unit : info) {
            unit.setDirection(direction);
        }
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
        for (InstancedInfo unit : info) {
            unit.setEffect(effect);
        }
    }

    public boolean isEffectSpy() {
        return effectSpy;
    }

    public void setEffectSpy(boolean effectSpy) {
        this.effectSpy = effectSpy;
    }

    /** Whether the detachment may still act this turn. */
    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String getIdAnim() {
        return idAnim;
    }

    public void setIdAnim(String idAnim) {
        this.idAnim = idAnim;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /** How many enemy units the detachment destroyed in its last fight. */
    public void setTotalDestroyedUnits(int totalDestroyedUnits) {
        this.totalDestroyedUnits = totalDestroyedUnits;
    }

    public DetachmentLabel getLabel() {
        return label;
    }

    /** Replaces the label over the detachment; it hangs over the middle of the cell. */
    public void setLabel(DetachmentLabel label) {
        if (this.label != null && this.label != label) {
            this.label.dispose();
        }
        this.label = label;
        if (label != null && cellDetachment != null) {
            label.translate(new Vector3(cellDetachment.getX() + (cellDetachment.getX2() - cellDetachment.getX()) / 2f,
                    400, cellDetachment.getZ() + (cellDetachment.getZ2() - cellDetachment.getZ()) / 2f));
        }
    }
}
