package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.libgdx.model3DBattle.Catapult;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared base for the per-type unit controllers: it keeps each side's detachments, the current
 * multi-selection and the fight and animation flags that the attack and timer code reset.
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    /**
     * CopyOnWriteArrayList lets loops here run over a snapshot while other code adds or removes
     * detachments.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);
    private CopyOnWriteArrayList<WoundObject> wounds;
    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();
    private Vector3 center = new Vector3();

    private boolean isAttack = false;
    public boolean isFight = false;
    private float alpha = 0;
    private float alpha2 = 0;
    /**
     * Set to 1 when an attack animation starts and reset to 0 by the fight timeout.
     */
    public int countAnim = 0;
    /**
     * Starts at 2 and is set to 0 when a catapult or boat attack starts.
     */
    public int isAttackBoat = 2;
    public int countCallAnim = 0;
    public boolean isMove = false;
    protected Detachment targetDetachment;
    private ArrayList<Cell> pathTo = new ArrayList<>();


    // Angles are in radians; degrees are converted with 0.017453292 (PI / 180).
    public void changeInstancedRotate(Detachment detachment, float degrees) {
        // Dead detachments ignore degrees. Every instance gets a fixed pose of -100° about Y, and
        // -135° (BOT) or 45° (PLAYER) about Z.
        if (detachment.getAct() == Act.DEAD) {
            for (InstancedInfo info : detachment.getInfo()) {
                info.setRotate(0f, -1.7453293f,
                        detachment.getSide() == Side.BOT ? -2.3561945f : 0.7853982f);
            }
        } else {
            // Boats and submarines rotate only their first instance, to a fixed -90° Y pose whose
            // Z depends on side; degrees is not used.
            if ((detachment.getTypeObjects() == TypeObjects.Boat || detachment.getTypeObjects() == TypeObjects.Submarine) && detachment.getSide() == Side.PLAYER) {
                detachment.getInfo().get(0).setRotate(0f, -1.5707964f, 0.7853982f);
            } else {
                if ((detachment.getTypeObjects() == TypeObjects.Boat || detachment.getTypeObjects() == TypeObjects.Submarine) && detachment.getSide() == Side.BOT) {
                    detachment.getInfo().get(0).setRotate(0f, -1.5707964f, -2.3561945f);
                } else {
                    for (InstancedInfo info : detachment.getInfo()) {
                        // Siege weapons are tipped -90° on X and turned on Y by degrees + 90.
                        // Other types turn on Z by degrees alone. Example: degrees = 90 gives Y =
                        // 180° (3.1415927 rad) for a siege weapon and Z = 1.5707963 rad otherwise.
                        info.setRotate(detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? 0 : -1.5707964f, detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? 0 : (degrees + 90f) * 0.017453292f, detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? degrees * 0.017453292f : 0f);
                    }
                }
            }
        }
    }

    /**
     * Turns attacker and targetDetachment to face each other, so targetDetachment must be set. The
     * final else also covers cells that share neither row nor column.
     */
    private void FaceToFace() {
        Detachment detachment = targetDetachment;
        if (selectedDetachment.size() > 0) {
            // With several selected detachments the target is re-rotated once per attacker, so the
            // last one in list order decides its facing.
            for (Detachment detachment1 : selectedDetachment) {
                if (detachment1.getCellDetachment().getRow() < detachment.getCellDetachment().getRow() && detachment1.getCellDetachment().getColumn() == detachment.getCellDetachment().getColumn()) {
                    setDegrees(detachment1, controlPointOnMap.getDegreesByDirection(Position.RIGHT, detachment1.getTypeObjects()));
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.LEFT, detachment.getTypeObjects()));
                } else if (detachment1.getCellDetachment().getRow() > detachment.getCellDetachment().getRow() && detachment1.getCellDetachment().getColumn() == detachment.getCellDetachment().getColumn()) {
                    setDegrees(detachment1, controlPointOnMap.getDegreesByDirection(Position.LEFT, detachment1.getTypeObjects()));
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.RIGHT, detachment.getTypeObjects()));
                } else if (detachment1.getCellDetachment().getRow() == detachment.getCellDetachment().getRow() && detachment1.getCellDetachment().getColumn() > detachment.getCellDetachment().getColumn()) {
                    setDegrees(detachment1, controlPointOnMap.getDegreesByDirection(Position.DOWN, detachment1.getTypeObjects()));
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.TOP, detachment.getTypeObjects()));
                } else {
                    setDegrees(detachment1, controlPointOnMap.getDegreesByDirection(Position.TOP, detachment1.getTypeObjects()));
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.DOWN, detachment.getTypeObjects()));
                }
            }

        } else {
            // With no multi-selection, the selected cell and GameController's single selected
            // detachment stand in for the attacker.
            if (GameController.ourInstance().cellController.getSelectedCell().getRow() < detachment.getCellDetachment().getRow() && GameController.ourInstance().cellController.getSelectedCell().getColumn() == detachment.getCellDetachment().getColumn()) {
                setDegrees(GameController.ourInstance().selectedDetachments, controlPointOnMap.getDegreesByDirection(Position.RIGHT, GameController.ourInstance().selectedDetachments.getTypeObjects()));
                setDegrees(detachment, controlPointOnMap.getDegreesByDirection(Position.LEFT, detachment.getTypeObjects()));
            } else if (GameController.ourInstance().cellController.getSelectedCell().getRow() > detachment.getCellDetachment().getRow() && GameController.ourInstance().cellController.getSelectedCell().getColumn() == detachment.getCellDetachment().getColumn()) {
                setDegrees(GameController.ourInstance().selectedDetachments, controlPointOnMap.getDegreesByDirection(Position.LEFT, GameController.ourInstance().selectedDetachments.getTypeObjects()));
                setDegrees(detachment, controlPointOnMap.getDegreesByDirection(Position.RIGHT, detachment.getTypeObjects()));
            } else if (GameController.ourInstance().cellController.getSelectedCell().getRow() == detachment.getCellDetachment().getRow() && GameController.ourInstance().cellController.getSelectedCell().getColumn() > detachment.getCellDetachment().getColumn()) {
                setDegrees(GameController.ourInstance().selectedDetachments, controlPointOnMap.getDegreesByDirection(Position.TOP, GameController.ourInstance().selectedDetachments.getTypeObjects()));
                setDegrees(detachment, controlPointOnMap.getDegreesByDirection(Position.DOWN, detachment.getTypeObjects()));
            } else {
                setDegrees(GameController.ourInstance().selectedDetachments, controlPointOnMap.getDegreesByDirection(Position.DOWN, GameController.ourInstance().selectedDetachments.getTypeObjects()));
                setDegrees(detachment, controlPointOnMap.getDegreesByDirection(Position.TOP, detachment.getTypeObjects()));
            }
        }
    }

    /**
     * Replaces only the rotation of objects so it looks toward target; translation and scale are
     * read first and written back. The target must differ from the object's position, because a
     * zero direction gives no usable rotation.
     */
    public void setDirection(Objects objects, Vector3 target) {
        Vector3 position = new Vector3();
        Vector3 loc = new Vector3();
        Vector3 sca = new Vector3();
        Vector3 pos = new Vector3();
        position.set(objects.transform.getTranslation(new Vector3()));
        loc.set(objects.transform.getTranslation(new Vector3()));
        sca.set(objects.transform.getScale(new Vector3()));
        // Vector3.sub works in place, so the caller's target vector is left holding the normalized
        // direction.
        pos.set(target.sub(position).nor());
        pos.set(-pos.x, -pos.y, -pos.z);
        Matrix4 matrix = new Matrix4();
        Quaternion quat = new Quaternion();
        // The direction is negated, the up vector points down and the result is turned 180° about
        // Z, so the model's forward axis ends up facing the target.
        matrix.setToLookAt(pos, new Vector3(0, -1, 0));
        matrix.rotate(0, 0, 1, 180);
        matrix.getRotation(quat);
        objects.transform.set(loc, quat).scale(sca.x, sca.y, sca.z);
    }

    /**
     * Renumbers instances 0..n-1 in list order, so each number matches its position after the list
     * changes.
     */
    public void updateIndex(Detachment detachment) {
        for (int i = 0; i < detachment.getInfo().size(); i++) {
            detachment.getInfo().get(i).setNumberUnitsOnDetachment(i);
        }
    }

    /**
     * A detachment on an edge cell that faces outward is turned to face back inward. Column 0/9
     * and row 0/17 are taken as the edges; any other cell or direction is left unchanged.
     */
    private void setOppositeSide(Cell cell, Detachment detachment) {
        if (cell.getColumn() == 0 && detachment.getDirection() == Position.TOP) {
            changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.DOWN, detachment.getTypeObjects()));
            setDetachmentOnDefaultSide(detachment, Position.DOWN, cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(Position.DOWN, detachment.getTypeObjects()));
            detachment.setDirection(Position.DOWN);
        } else if (cell.getColumn() == 9 && detachment.getDirection() == Position.DOWN) {
            changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.TOP, detachment.getTypeObjects()));
            setDetachmentOnDefaultSide(detachment, Position.TOP, cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(Position.TOP, detachment.getTypeObjects()));
            detachment.setDirection(Position.TOP);
        } else if (cell.getRow() == 0 && detachment.getDirection() == Position.LEFT) {
            changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.RIGHT, detachment.getTypeObjects()));
            setDetachmentOnDefaultSide(detachment, Position.RIGHT, cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(Position.RIGHT, detachment.getTypeObjects()));
            detachment.setDirection(Position.RIGHT);
        } else if (cell.getRow() == 17 && detachment.getDirection() == Position.RIGHT) {
            changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(Position.LEFT, detachment.getTypeObjects()));
            setDetachmentOnDefaultSide(detachment, Position.LEFT, cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(Position.LEFT, detachment.getTypeObjects()));
            detachment.setDirection(Position.LEFT);
        }
    }


    /**
     * Replaces every collection with a new instance, so code still holding the old lists keeps its
     * own copies. clear() runs only after the new ones exist.
     */
    public void init() {
        baseCollections = new EnumMap<>(Side.class);
        alpha2 = 0f;
        pathTo = new ArrayList<>();
        controlPointOnMap = ControlPointOnMap.ourInstance();
        selectedDetachment = new CopyOnWriteArrayList<>();
        center = new Vector3();
        wounds = new CopyOnWriteArrayList<>();
        clear();
    }

    /**
     * Clearing the animation and then calling update(1f) makes the stop apply at once rather than
     * on the next frame.
     */
    public void stopAnimation(List<Objects> models) {
        for (Objects objects : models) {
            objects.getAnimationController().setAnimation(null);
            objects.getAnimationController().update(1f);
        }
    }

    public void stopAnimation(Objects obj) {
        obj.getAnimationController().setAnimation(null);
        obj.getAnimationController().update(1f);
    }

    /**
     * When true, attackBoat schedules no timeout task.
     */
    boolean isPlayerQueue;
    private Timer.Task forFight;

    /**
     * Sets the detachment to WAIT. On the non-player queue it schedules a task after 10 seconds
     * that ends the fight, resets the counters and the position, and checks HP. libGDX Timer runs
     * the task on the rendering thread. The task reads targetDetachment when it runs, not when it
     * is scheduled.
     */
    public void attackBoat(Detachment detachment, Cell finishCellTree) {
        alpha = 0f;
        GameController.ourInstance().finishCellTree = finishCellTree;
        detachment.setAct(Act.WAIT);
        if (!isPlayerQueue) {
            forFight = Timer.schedule(new Timer.Task() {

                @Override
                public void run() {
                    stopAnimation(detachment.getModels());
                    detachment.setIdAnim(null);
                    isFight = false;
                    countAnim = 0;
                    countCallAnim = 0;
                    setDefaultPositionDetachment(detachment);
                    forFight = null;
                    checkedHP(detachment, targetDetachment);
                }
            }, 10);
        }
    }

    /**
     * The core is aimed at the middle of the cell at height 1. Example: x = 10, x2 = 14, z = 20,
     * z2 = 26 gives (12, 1, 23). Any type other than Boat must have a Catapult as its first model,
     * or the cast throws.
     */
    public Vector3 setCorePosition(Detachment detachment, Cell finishCellTree) {
        Vector3 position;
        if (detachment.getTypeObjects() == TypeObjects.Boat) {
            ((Boat) detachment.getModels().get(0)).setTargetCore(new Vector3(finishCellTree.getX() + (finishCellTree.getX2() - finishCellTree.getX()) / 2, 1, finishCellTree.getZ() + (finishCellTree.getZ2() - finishCellTree.getZ()) / 2));
            position = ((Boat) detachment.getModels().get(0)).getTargetCore();
        } else {
            ((Catapult) detachment.getModels().get(0)).setTargetCore(new Vector3(finishCellTree.getX() + (finishCellTree.getX2() - finishCellTree.getX()) / 2, 1, finishCellTree.getZ() + (finishCellTree.getZ2() - finishCellTree.getZ()) / 2));
            position = ((Catapult) detachment.getModels().get(0)).getTargetCore();
        }
        return position;
    }

    /**
     * The attacker is always GameController's selected detachment, looked up by its index. The
     * core is parked at x = -2000, away from the cells, before the attack animation starts.
     */
    public void startAnimationCatapult(Detachment secondDetachment) {
        Detachment detachment = getDetachmentByIndex(GameController.ourInstance().selectedDetachments.getCellDetachment().getIndexDetachment());
        isAttackBoat = 0;
        targetDetachment = secondDetachment;
        countAnim = 1;
        // The attack animation is picked by the type of the first instance. Boat uses its own
        // model class and every other type is cast to Catapult.
        setAnimation(detachment, Map3DConstants.getAnimationAttackId(detachment.getInfo().get(0).getTypeObjects(), false));
        if (detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat) {
            ((Boat) detachment.getModels().get(0)).getCore().transform.setTranslation(-2000f, 0, 0f);
        } else {
            ((Catapult) detachment.getModels().get(0)).getCore().transform.setTranslation(-2000f, 0, 0f);
        }
        isFight = true;
        isMove = false;
        isAttack = true;
    }

    /**
     * Cell-target variant: it records finishCellTree and leaves targetDetachment unchanged.
     */
    public void startAnimationCatapult(Cell finishCellTree) {
        Detachment detachment = getDetachmentByIndex(GameController.ourInstance().selectedDetachments.getCellDetachment().getIndexDetachment());
        isAttackBoat = 0;
        GameController.ourInstance().finishCellTree = finishCellTree;
        countAnim = 1;
        setAnimation(detachment, Map3DConstants.getAnimationAttackId(detachment.getInfo().get(0).getTypeObjects(), false));
        if (detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat) {
            ((Boat) detachment.getModels().get(0)).getCore().transform.setTranslation(-2000f, 0, 0f);
        } else {
            ((Catapult) detachment.getModels().get(0)).getCore().transform.setTranslation(-2000f, 0, 0f);
        }
        isFight = true;
        isMove = false;
        isAttack = true;
    }


    /**
     * Searches only the given side, in a fixed order: infantry, panzer, bomber, boat, submarine,
     * catapult. The first matching index wins. A side with no list is skipped, and null is
     * returned when nothing matches.
     */
    public Detachment getDetachmentByIndex(int index, Side side) {
        if (GameController.ourInstance().infantrymanController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().infantrymanController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        if (GameController.ourInstance().panzerController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().panzerController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        if (GameController.ourInstance().bomberController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().bomberController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        if (GameController.ourInstance().boatController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().boatController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        if (GameController.ourInstance().submarineController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().submarineController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        if (GameController.ourInstance().catapultController.baseCollections.get(side) != null) {
            for (Detachment detachment : GameController.ourInstance().catapultController.baseCollections.get(side)) {
                if (detachment.getCellDetachment().getIndexDetachment() == index)
                    return detachment;
            }
        }
        return null;
    }

    /**
     * An index of -1 means no detachment and returns null without searching. All sides of every
     * controller are scanned, with submarines checked before boats, so a duplicated index resolves
     * differently than in the side-specific overload.
     */
    public Detachment getDetachmentByIndex(int index) {
        if (index != -1) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().boatController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : GameController.ourInstance().catapultController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    if (detachment.getCellDetachment().getIndexDetachment() == index)
                        return detachment;
                }
            }
        }
        return null;
    }
}
