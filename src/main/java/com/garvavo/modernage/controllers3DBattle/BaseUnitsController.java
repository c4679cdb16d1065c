/*
 * Keeps the detachments of one unit type for each side, draws them as one instanced mesh, and
 * drives their moves, attacks, damage and removal. moveUnits fills pathTo and sets isMove; render
 * then calls translate, which steps models through advanceModels and hands each finished leg to
 * onPathStepEnd, which advances indexPath or ends the walk in stopMove. Attacks set isFight and
 * start attack clips; checkedHP computes losses and starts wound or dead clips through the
 * per-type controllers, and removeDeadUnitsOfScene and removeDetachment drop dead units and pass
 * the turn. Shared fields such as alpha, indexPath, pathTo and targetDetachment tie these calls
 * together.
 */
package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import com.garvavo.modernage.shaders.InstancingShader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.libgdx.model.Panzer;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.models.PlayerCountry;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.models.ArmyUnit;
import java.util.List;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.BufferUtils;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.helperClass.DetachmentLabel;
import com.garvavo.modernage.libgdx.model3DBattle.Catapult;
import com.garvavo.modernage.libgdx.model3DBattle.WorldObjects;
import com.garvavo.modernage.utils.KievanLog;
import java.util.Map;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.garvavo.modernage.libgdx.model.Shooter;
import java.util.Collections;

/**
 * Drives the end of a detachment's move on the battle map and owns the timer tasks for moving and
 * fighting; pathTo and indexPath hold the state of the current move.
 *
 * Shared combat resolution for the 3D battle unit controllers.
 *
 * Shared base for the per-type unit controllers. It holds the per-side detachment lists and the
 * fight cleanup, and draws damage popups.
 *
 * Base controller for the detachments of the battle units
 *
 * Draws every detachment of one unit type as a single instanced mesh and drives the move, shot and
 * fight animations of the selected detachments. isAttackBoat works as a mode: 2 allows normal
 * movement and draws the finish-cell marker, 1 runs the projectile flight in translateCore, and 0
 * is set once a shot is finished.
 *
 * Drives a detachment's move along a path of cells or starts its attack, and listens for animation
 * events. Per-move state is kept in fields, so one instance handles one move at a time.
 *
 * Shared base for the per-type unit controllers: it keeps each side's detachments, the current
 * multi-selection and the fight and animation flags that the attack and timer code reset.
 */
@SuppressWarnings("All")
public class BaseUnitsController implements Disposable, ExtendAnimationController.AnimationListener {
    /**
     * Damage popups waiting to be drawn. renderWoundAnimation removes finished entries while it
     * iterates, which the copy-on-write list allows because each loop runs over a snapshot.
     */
    private CopyOnWriteArrayList<WoundObject> wounds;
    /**
     * True while a walk along pathTo is in progress. moveUnits sets it for a plain move, and
     * render only calls translate and the walk clip update while it holds. onPathStepEnd copies it
     * into GameController.isGoPlayer after every step.
     */
    public boolean isMove = false;
    /**
     * Index in pathTo of the cell the models are walking toward. moveUnits starts it at 0,
     * getLastCellOnPathWhenPathSmooth can jump it forward over a straight run, and stopMove and
     * removeCore put it back to -1 once the move or shot is over.
     */
    private int indexPath = -1;
    /**
     * Lerp factor for model positions within one leg of a walk. translate adds deltaTime times the
     * type's move speed each frame, and move lerps from the current position by it, so the models
     * ease toward their target. It restarts at 0 for each new leg. translateCore reuses it for the
     * projectile and resets it once it passes 0.4.
     */
    private float alpha = 0;
    /**
     * Copied from the moveUnits argument. While true, reaching the last path cell turns a walk
     * into a fight in onPathStepEnd, and onPathStepEnd keeps targetDetachment instead of clearing
     * it. translateCore clears it once a projectile lands.
     */
    private boolean isAttack = false;
    /**
     * While true, render advances the fight clips of every selected detachment each frame. It is
     * set when an attack clip starts or dead units are added, and cleared by removeCore,
     * removeDetachment, removeDeadUnitsOfScene and pause.
     */
    public boolean isFight = false;
    /**
     * Count of unit clips started for the current attack or death. moveUnits sets it to the number
     * of units when an attack begins, and setAnimationDeadBeforeTimer adds one per dead or wounded
     * unit unless the game is paused.
     */
    public int countAnim = 0;
    public boolean isArrowShot = false;
    /**
     * pause and a plain move in moveUnits set it back to 2; startAnimationCatapult and
     * resetAfterCoreShot set it to 0.
     */
    public int isAttackBoat = 2;
    public float animationSpeed = 4.0f;
    public float moveSpeed = 0.7f;
    public float UISpeed = 0.4f;
    /**
     * Reset to 0 by removeCore, clear, dispose and the attackBoat fallback task.
     */
    public int countCallAnim = 0;

    /**
     * Gates renderDamageAnimation. addDeadUnits sets it when some models of a detachment survive a
     * hit; stopWoundAnim clears it once no popup is left, and pause clears it directly.
     */
    public boolean isDead;

    /**
     * Detachments are grouped by side. getFirstBotDetachment depends on the BOT entry.
     *
     * detachments of each side
     *
     * Detachments of each type, keyed by side. Copy-on-write lists let removal happen while other
     * code iterates them.
     *
     * One list per side. CopyOnWriteArrayList lets detachments be added while other code iterates
     * over the lists.
     *
     * CopyOnWriteArrayList lets loops here run over a snapshot while other code adds or removes
     * detachments.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);

    /**
     * Fallback task scheduled by moveUnits that ends a walk after 12 seconds. stopMove,
     * onPathStepEnd and cancelTimerFight cancel it and set it to null, so a move that already
     * finished is not ended a second time by the timer.
     */
    private Timer.Task move;
    /**
     * Ten-second task from attackBoat that resets the shooting detachment and runs checkedHP. The
     * task nulls itself when it runs, and cancelTimerFight cancels it.
     */
    private Timer.Task forFight;
    private Timer.Task fireTask;
    /**
     * Half-second task from checkedHP that hands the computed losses to the per-type addDeadUnits.
     * It nulls itself when it runs, and cancelTimerFight cancels it.
     */
    private Timer.Task task;
    private Timer.Task taskNotDead;
    private Timer.Task taskNotDead2;
    /**
     * Half-second task from removeDetachment that starts the bot's turn. While it is non-null no
     * second one is scheduled, so the task itself, resetTimer or setToNull must clear it before
     * another fight can queue a new one.
     */
    private Timer.Task taskBot;

    /**
     * Allocated in mergeModels with the same size as offset, and cleared by clear and dispose.
     */
    private FloatBuffer gunsOffset;

    // шейдеры
    private InstancingShader instancingShader;
    /**
     * Instanced-rendering shader built by initShader; render binds it around every instanced mesh
     * draw.
     */
    private ShaderProgram shaderProgram;
    /**
     * Instance data uploaded to the type's mesh, 7 floats per unit. reBuildVisibleCache replaces
     * it each frame and sets it to null when no unit is flagged, and render skips the instanced
     * draw while it is null.
     */
    private FloatBuffer offset;

    /**
     * Lerp factor for moving detachment labels. updateUIPosition grows it each frame, and it is
     * reset together with alpha at every new leg and at the end of a move or shot.
     */
    private float alpha2 = 0;
    /**
     * the path of moving unit
     */
    private ArrayList<Cell> pathTo = new ArrayList<>();
    /**
     * Singleton that gives each unit's position inside a cell for a facing, and the yaw in degrees
     * for a direction and unit type.
     */
    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    /**
     * Detachments this controller is moving or fighting with right now. translate,
     * updateFightingAnimation and render iterate it, and setToFirstPositionDetachmentWhoNowMove
     * reorders it so the detachment of the side in turn comes first.
     */
    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();

    /**
     * Enemy detachment at the end of the current path, or the target of a shot; null for a move to
     * an empty cell. It is kept across frames so that onPathStepEnd, the fight timers and
     * removeCore know which detachment takes the damage.
     */
    protected Detachment targetDetachment;

        /**
         * Set to true when a fight or shot starts. attackBoat only schedules its ten-second
         * fallback while it is false.
         */
        boolean isPlayerQueue;

    /**
     * initShader runs first and throws GdxRuntimeException if the shader does not compile, so a
     * controller can only be built once a GL context exists.
     */
    public BaseUnitsController() {
        initShader();

        wounds = new CopyOnWriteArrayList<>();
    }

    /**
     * Drops the reference to the pending bot task without cancelling it. The task keeps its
     * schedule, but removeDetachment is now free to queue a new one.
     */
    public void setToNull() {
        taskBot = null;
    }

    /**
     * Null arguments are ignored. renderDamageAnimation draws each added popup until its animation
     * finishes.
     */
    public void addWoundObject(WoundObject woundObject) {
        if (woundObject != null) {
            wounds.add(woundObject);
        }
    }

    /**
     * Null arguments are ignored, so callers need not check before removing.
     */
    public void removeWoundObject(WoundObject woundObject) {
        if (woundObject != null) {
            wounds.remove(woundObject);
        }
    }

    /**
     * Label target point. advanceModels sets it to the centre of the cell being walked to, at
     * height 400, and updateUIPosition lerps labels toward it.
     */
    private Vector3 center = new Vector3();

    /**
     * Places this controller's first bot detachment on a land cell next to cell and returns it, or
     * null when there is no bot list. It records where the first bot infantry detachment stood
     * (column, row and index, in shared preferences) and frees that grid cell. It then picks a
     * free non-water neighbour, falling back to an occupied one, or, for a Bomber selection, a
     * cell from a fixed list. Finally it positions the models, sets the index and label, applies
     * the terrain effect and turns the selected detachments toward it.
     */
    public Detachment setBotDetachmentToCell(Cell cell) {
        Detachment detachment = getFirstBotDetachment();

        Cell cellForDetachment = null;

        if (detachment != null) {

            detachment.addBones();

            // The index and start cell come from the infantry controller's first bot detachment,
            // not from detachment. They are stored with apply, which writes the preferences
            // asynchronously.
            int index = GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getIndexDetachment();
            GameEngineController.getShared().edit().putInt("botStartColumn",
                    GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getColumn()).apply();
            GameEngineController.getShared().edit().putInt("botStartRow",
                    GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getRow()).apply();
            GameEngineController.getShared().edit().putInt("botIndex", index).apply();
            // With its index at -1, that cell also counts as free in the search below.
            GameController.ourInstance().cellController.getCells()[GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getColumn()][GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getRow()].setIndexDetachment(-1);

            // Neighbours are tried in the order row+1 (facing LEFT), column-1 (DOWN), column+1
            // (TOP), row-1 (RIGHT), first requiring a free cell that is neither Sea nor Lake. For
            // example, with cell at column 3, row 5 and a free land cell at column 3, row 6, the
            // detachment goes there facing LEFT. The bounds checks keep rows within 0 to 17 and
            // columns within 0 to 9.
            if (GameController.ourInstance().selectedDetachments.getTypeObjects() != TypeObjects.Bomber) {
                if (cell.getRow() + 1 <= 17 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1];
                    detachment.setDirection(Position.LEFT);
                } else if (cell.getColumn() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()];
                    detachment.setDirection(Position.DOWN);
                } else if (cell.getColumn() + 1 <= 9 && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()];
                    detachment.setDirection(Position.TOP);
                } else if (cell.getRow() - 1 >= 0 && (GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Lake &&
                        (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea)) &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1];
                    detachment.setDirection(Position.RIGHT);
                } else if (cell.getRow() + 1 <= 17 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1];
                } else if (cell.getRow() - 1 >= 0 && (GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Lake &&
                        (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea))) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1];
                } else if (cell.getColumn() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()];
                } else if (cell.getColumn() + 1 <= 9 && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()];
                }
            } else {
                // For a Bomber selection the neighbour rule is replaced by fixed cells, tried in
                // the order [0][2], [1][2], [2][2], [2][1], [2][0]: first the free ones, then the
                // same list ignoring occupancy.
                if (GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[0][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[0][2];
                } else if (GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Lake && (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Sea) && GameController.ourInstance().cellController.getCells()[1][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[1][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][1];
                } else if (GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][0].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][0];
                } else if (GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[0][2];
                } else if (GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Lake && (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Sea)) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[1][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][1];
                } else if (GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][0];
                }
            }
            // Each unit gets its LEFT-facing slot inside the chosen cell. Its model transform,
            // stored position and current cell all change together, so rendering and later moves
            // agree.
            Vector3 v0 = new Vector3();
            for (int i = 0; i < detachment.getModels().size(); i++) {
                v0.set(controlPointOnMap.getControlPointUnits(Position.LEFT, detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                        cellForDetachment, detachment.getInfo().size(), detachment.getInfo().get(0).getTypeObjects()));

                detachment.getModels().get(i).transform.setTranslation(v0);
                detachment.getInfo().get(i).setPosition(v0);
                detachment.getInfo().get(i).setCurrentCell(cellForDetachment);
            }

            // Act.TEST is set here, and translate skips TEST detachments.
            detachment.setAct(Act.TEST);

            // The chosen cell takes over the index saved above, unless user detachments are
            // hidden.
            if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                cellForDetachment.setIndexDetachment(index);
            }
            detachment.setCellDetachment(cellForDetachment);
            if (detachment.getLabel() != null) {
                detachment.getLabel().setIconEffect(detachment.getTypeObjects(), detachment);
                detachment.getLabel().updateUI();
                // The label sits above the centre of the cell at height 400. For example, x = 100
                // and x2 = 200 put it at x = 150.
                detachment.getLabel().translate(
                        new Vector3((cellForDetachment.getX() + ((cellForDetachment.getX2() - cellForDetachment.getX()) / 2f)), 400.0f,
                                (cellForDetachment.getZ() + ((cellForDetachment.getZ2() - cellForDetachment.getZ()) / 2f))));
            }

            // targetDetachment is set so that FaceToFace can turn the current selection toward
            // this detachment.
            setEffect(detachment);
            targetDetachment = detachment;
            FaceToFace();
            return detachment;
        }
        return null;
    }

    /**
     * Assumes the BOT list, when present, is not empty: get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    private Detachment getFirstBotDetachment() {
        return baseCollections.get(Side.BOT) == null ? null : baseCollections.get(Side.BOT).get(0);
    }

    /**
     * Places every model of detachment on its slot inside cell for the given direction and turns
     * it that way. Height depends on type and ground. Infantry stand at 110, plus 40 on a Hill
     * when fewer than 3 units remain. Panzers stand at 20, or 20 below the slot height on a Hill.
     * Siege weapons stand at 50, or at the slot height on a Hill. Other types keep the slot
     * height.
     */
    private void setDetachmentOnDefaultSide(Detachment detachment, Position direction, Cell cell, Vector3 enemyBase, float degrees) {
        Vector3 v0 = new Vector3();

        for (int i = 0; i < detachment.getModels().size(); i++) {
            v0.set(controlPointOnMap.getControlPointUnits(direction, detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                    cell, detachment.getInfo().size(), detachment.getInfo().get(0).getTypeObjects()));

            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                v0.y = 110f;
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill && detachment.getInfo().size() < 3) {
                    v0.y = v0.y + 40f;
                }
            } else {
                if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                    if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                        v0.y = v0.y - 20f;
                    } else {
                        v0.y = 20f;
                    }
                }
                if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                        v0.y = v0.y + 0;
                    } else {
                        v0.y = 50f;
                    }
                }
            }

            detachment.getInfo().get(i).setPosition(v0);
            detachment.setDirection(direction);
            // The scale is read first because setFromEulerAngles below replaces the whole matrix;
            // without re-applying it, the model would lose its size.
            Vector3 scale = detachment.getModels().get(i).transform.getScale(new Vector3());

            // A siege weapon facing DOWN gets yaw 0. Boats use 225 degrees for the bot and -315
            // for the player. All others take the yaw for their direction from controlPointOnMap.
            // x and z are truncated to whole units.
            if (detachment.getDirection() == Position.DOWN && detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                detachment.getModels().get(i).transform.setFromEulerAngles(0, 0, 0)
                        .setTranslation((int) v0.x, v0.y, (int) v0.z).scale(scale.x, scale.y, scale.z);
            } else {
                detachment.getModels().get(i).transform.setFromEulerAngles(detachment.getTypeObjects() != TypeObjects.Boat ? controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()) : detachment.getSide() == Side.BOT ? 225 : -315, 0, 0)
                        .setTranslation((int) v0.x, v0.y, (int) v0.z).scale(scale.x, scale.y, scale.z);
            }
        }
    }

    /**
     * Turns each model about Y by degrees on top of its current rotation, so calling it twice
     * turns the model twice.
     */
    private void setDegrees(Detachment detachment, float degrees) {
        Matrix4 temp = new Matrix4();
        for (Objects model : detachment.getModels()) {
            temp.set(model.transform);
            model.transform.rotate(Vector3.Y, degrees);
        }
    }

    /**
     * Called each frame from render while a walk runs. alpha grows once per selected detachment
     * per frame, so with two selected detachments it grows twice as fast. TEST and DEAD
     * detachments are skipped.
     */
    private void translate(float deltaTime) {
        for (Detachment detachment : selectedDetachment) {
            if (detachment.getAct() != Act.TEST && detachment.getAct() != Act.DEAD) {
                alpha += (deltaTime * GameController.ourInstance().getmoveSpeed(detachment.getInfo().get(0).getTypeObjects()));

                if (isMove) {
                    // advanceModels returns true once every model has reached the current leg's
                    // target; onPathStepEnd then starts the next leg or finishes.
                    onPathStepEnd(advanceModels(detachment, deltaTime), detachment);
                }
            }
        }
    }

    /**
     * Handles the end of one leg of a walk when end is true. For an infantry, panzer or siege
     * attack at the last path cell, the detachment takes that cell, both sides turn to face each
     * other and the attack clip starts. Otherwise it moves on to the next cell, or finishes. A
     * MOVE ends through stopMove, effects and turn passing; any other act cancels the fallback
     * timer and commits the cell through setInfoAfterMove.
     */
    private void onPathStepEnd(boolean end, Detachment detachment) {
        if (end) {
            if (detachment.getTypeObjects() == TypeObjects.Infantryman
                    || detachment.getTypeObjects() == TypeObjects.Panzer
                    || detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                if (isAttack) {
                    if (indexPath == pathTo.size() - 1) {
                        // The index is read from the old cell before the detachment moves, then
                        // written to the last path cell.
                        int index = detachment.getCellDetachment().getIndexDetachment();
                        detachment.setCellDetachment(pathTo.get(indexPath));
                        detachment.getCellDetachment().setIndexDetachment(index);
                        setDetachmentToFightPosition(detachment, targetDetachment);
                        switchDirection(detachment.getCellDetachment(), detachment);
                        if (detachment.getTypeObjects() != TypeObjects.Siege_Weapon) {
                            targetDetachment.addBones();
                        }
                        switchDirection(targetDetachment.getCellDetachment(), targetDetachment);

                        changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                        changeInstancedRotate(targetDetachment, controlPointOnMap.getDegreesByDirection(targetDetachment.getDirection(), targetDetachment.getTypeObjects()));
                        stopAnimation(detachment.getModels());
                        // The attack clip variant depends on whether the target is a Boat.
                        setAnimation(detachment, Map3DConstants.getAnimationAttackId(detachment.getTypeObjects(), ((InstancedInfo) targetDetachment.getInfo().get(0)).getTypeObjects() == TypeObjects.Boat));
                        isFight = true;
                        isPlayerQueue = true;
                        isMove = false;

                        Vector3 temp = new Vector3();
                        temp.set(detachment.getCellDetachment().getX() + (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2.0F,
                                400,
                                detachment.getCellDetachment().getZ() + (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2.0F);
                        detachment.getLabel().translate(temp);

                        // countAnim is set to one per model of the attacker.
                        countAnim = detachment.getModels().size();
                    }
                }
            }

            // With cells left, the next leg starts; at the last index, the move ends.
            if (indexPath < pathTo.size() - 1) {
                nextCellForMove(detachment);
            } else {
                if (detachment.getAct() == Act.MOVE) {
                    stopMove(detachment);
                    setEffect(detachment);
                    // The label gets a terrain icon for infantry on a Hill, a panzer on open
                    // ground (Nothing), or any of these three types on a Tree.
                    if ((pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Hill && detachment.getTypeObjects() == TypeObjects.Infantryman)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Nothing && detachment.getTypeObjects() == TypeObjects.Panzer)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Tree && (detachment.getTypeObjects() == TypeObjects.Panzer
                            || detachment.getTypeObjects() == TypeObjects.Infantryman
                            || detachment.getTypeObjects() == TypeObjects.Siege_Weapon))
                            ) {
                        if (detachment.getLabel() != null) {
                            detachment.getLabel().setIconEffect(pathTo.get(pathTo.size() - 1).getGround(), detachment);
                        }
                    }
                    isMove = false;
                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                    if (detachment.getLabel() != null) {
                        detachment.getLabel().updateUI();
                    }
                    // the player's detachment that is the current target and has the spy effect gets it applied
                    if (detachment.getSide() == Side.PLAYER
                            && GameController.ourInstance().indexTargetDetachment == detachment.getCellDetachment().getIndexDetachment()) {
                        if (detachment.isEffectSpy()) {
                            GameController.ourInstance().indexTargetDetachment = -1;
                            UserSettingsController.getInstance().setTargetBot(-1);
                            detachment.setEffect(Effect.SPY);
                            if (detachment.getLabel() != null) {
                                detachment.getLabel().setIconEffect(TypeObjects.Tree, detachment);
                                detachment.getLabel().updateUI();
                            }
                        }
                    }

                    // The next turn is decided only when every animation has ended, nothing is
                    // active, the game is not paused and no military dialog is open.
                    if (GameController.ourInstance().isAllAnimationEnded()
                            && GameController.ourInstance().isActive() == 0
                            && !GameController.ourInstance().isPause
                            && !GameController.ourInstance().dialogMilitary) {
                        GameController.ourInstance().whoseMove();
                    }

                    // When the side in turn has nothing left to do, the turn passes. The player's
                    // queue goes to the bot when no player moves are left, and the bot's goes to
                    // the player when no bot detachment may still act.
                    if (!GameController.ourInstance().isEndGame
                            && !GameController.ourInstance().isPause
                            && GameController.ourInstance().isQueuePlayer
                            && !GameController.ourInstance().isPlayerMovesLeft(false)) {
                        GameController.ourInstance().passingTheTurnToTheBot();
                    } else if (!GameController.ourInstance().isEndGame
                            && !GameController.ourInstance().isPause
                            && !GameController.ourInstance().isQueuePlayer
                            && !GameController.ourInstance().isBotDetachmentAllowedLeft()) {
                        GameController.ourInstance().passingTheTurnToThePlayer();
                    }
                } else {
                    // Any other act, such as MOVE_AND_ATTACK, commits the move here. Cancelling
                    // the fallback keeps the timer from calling this method again later.
                    if (move != null) move.cancel();
                    move = null;
                    setInfoAfterMove(detachment);
                    setEffect(detachment);

                    if ((pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Hill && detachment.getTypeObjects() == TypeObjects.Infantryman)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Nothing && detachment.getTypeObjects() == TypeObjects.Panzer)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Tree && (detachment.getTypeObjects() == TypeObjects.Infantryman
                                    || detachment.getTypeObjects() == TypeObjects.Panzer
                                    || detachment.getTypeObjects() == TypeObjects.Siege_Weapon))
                            ) {
                        if (detachment.getLabel() != null) {
                            detachment.getLabel().setIconEffect(pathTo.get(pathTo.size() - 1).getGround(), detachment);
                        }
                    }

                    // A bot detachment has no steps left after moving.
                    if (detachment.getSide() == Side.BOT) {
                        detachment.setCountStep(0);
                    }
                    if (!GameController.ourInstance().isPause) {
                        GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                    }
                    isMove = false;
                    if (detachment.getLabel() != null) {
                        detachment.getLabel().updateUI();
                    }
                }
            }

            // The path is kept while paused. targetDetachment survives only when the move was an
            // attack.
            if (detachment.getAct() == Act.WAIT && !isMove) {
                if (!GameController.ourInstance().isPause) {
                    pathTo.clear();
                }
                if (!isAttack) {
                    targetDetachment = null;
                }
            }
        }
        // Runs whether or not end is true, so GameController sees the walk flag after every
        // frame's step.
        GameController.ourInstance().isGoPlayer = isMove;
    }

    // turns both detachments to face each other
    public void setDetachmentToFightPosition(Detachment player, Detachment bot) {
        if (GameController.ourInstance().isQueuePlayer) {
            GameController.ourInstance().isGoPlayer = true;
        }

        // These flags mark a fight in progress for GameController; checkedHP clears both
        // afterwards.
        GameController.ourInstance().rangedUnit = true;
        GameController.ourInstance().fighting = true;

        // Each direction comes from the signs of the row and column differences. Example: player
        // at column 2, row 4 and bot at column 2, row 6 give a row difference of -2, so the bot
        // faces LEFT and the player RIGHT. When both row and column differ, a diagonal is chosen;
        // when the cells are equal, both stay LEFT. A Bomber bot keeps its direction.
        Position temp = Position.LEFT;
        Cell playerCell = player.getCellDetachment();
        Cell botCell = bot.getCellDetachment();
        int row = Math.abs(playerCell.getRow() - botCell.getRow());
        int column = Math.abs(playerCell.getColumn() - botCell.getColumn());


        // the bot's direction
        // not for air fight
        if (bot.getTypeObjects() != TypeObjects.Bomber) {
            if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) < 0 && (playerCell.getColumn() - botCell.getColumn()) < 0) {
                temp = Position.DIAGONAL_TOP_LEFT;
            } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) < 0 && (playerCell.getColumn() - botCell.getColumn()) > 0) {
                temp = Position.DIAGONAL_DOWN_LEFT;
            } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) > 0 && (playerCell.getColumn() - botCell.getColumn()) < 0) {
                temp = Position.DIAGONAL_TOP_RIGHT;
            } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) > 0 && (playerCell.getColumn() - botCell.getColumn()) > 0) {
                temp = Position.DIAGONAL_DOWN_RIGHT;
            } else if ((playerCell.getRow() - botCell.getRow()) > 0) {
                temp = Position.RIGHT;
            } else if ((playerCell.getRow() - botCell.getRow()) < 0) {
                temp = Position.LEFT;
            } else if ((playerCell.getColumn() - botCell.getColumn()) < 0) {
                temp = Position.TOP;
            } else if ((playerCell.getColumn() - botCell.getColumn()) > 0) {
                temp = Position.DOWN;
            }
            bot.setDirection(temp);
        }

        // the player's direction
        if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) < 0 && (playerCell.getColumn() - botCell.getColumn()) < 0) {
            temp = Position.DIAGONAL_DOWN_RIGHT;
        } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) < 0 && (playerCell.getColumn() - botCell.getColumn()) > 0) {
            temp = Position.DIAGONAL_TOP_RIGHT;
        } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) > 0 && (playerCell.getColumn() - botCell.getColumn()) < 0) {
            temp = Position.DIAGONAL_DOWN_LEFT;
        } else if (column > 0 && row > 0 && (playerCell.getRow() - botCell.getRow()) > 0 && (playerCell.getColumn() - botCell.getColumn()) > 0) {
            temp = Position.DIAGONAL_TOP_LEFT;
        } else if ((playerCell.getRow() - botCell.getRow()) > 0) {
            temp = Position.LEFT;
        } else if ((playerCell.getRow() - botCell.getRow()) < 0) {
            temp = Position.RIGHT;
        } else if ((playerCell.getColumn() - botCell.getColumn()) < 0) {
            temp = Position.DOWN;
        } else if ((playerCell.getColumn() - botCell.getColumn()) > 0) {
            temp = Position.TOP;
        }
        player.setDirection(temp);
    }

    /**
     * Ends a walk. It commits the final cell, stops the walk clip, applies terrain effects, picks
     * the final facing from the path's start and end, turns the detachment at a board edge, and
     * updates the selection and turn UI. indexPath must still point into pathTo when this runs,
     * because the terrain check reads pathTo.get(indexPath); it is reset to -1 only further down.
     */
    public void stopMove(Detachment detachment) {

        alpha = 0;
        alpha2 = 0;
        if (move != null) {
            move.cancel();
        }
        move = null;

        boolean needTap = false; // whether the direction of the opposite side has to be changed

        // Boats and detachments without units skip the commit and the terrain effects.
        if (detachment.getInfo().size() > 0 && detachment.getTypeObjects() != TypeObjects.Boat) {
            if (detachment.getAct() == Act.MOVE) {
                setInfoAfterMove(detachment);

                detachment.setIdAnim(null);

                stopAnimation(detachment.getModels());
                Vector3 vector3 = new Vector3();
                vector3.set(detachment.getCellDetachment().getX() + ((detachment.getCellDetachment().getX2() -
                                detachment.getCellDetachment().getX()) / 2), 400,
                        detachment.getCellDetachment().getZ() + ((detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2));

                if (detachment.getLabel() != null) {
                    detachment.getLabel().translate(vector3);
                }

                if (GameController.ourInstance().currentBehavior == 1) {
                    GameController.ourInstance().checkedTreeCell(detachment);
                }
            }

            // Terrain bonus cells are a Hill for infantry, a Tree for the three land types, and
            // open ground (Nothing) for panzers. On any other cell the spy flag is cleared.
            if ((detachment.getTypeObjects() == TypeObjects.Infantryman &&
                    pathTo.get(indexPath).getGround() == TypeObjects.Hill) ||
                    ((detachment.getTypeObjects() == TypeObjects.Panzer ||
                            detachment.getTypeObjects() == TypeObjects.Infantryman ||
                            detachment.getTypeObjects() == TypeObjects.Siege_Weapon) &&
                            pathTo.get(indexPath).getGround() == TypeObjects.Tree) ||
                    (detachment.getTypeObjects() == TypeObjects.Panzer &&
                            pathTo.get(indexPath).getGround() == TypeObjects.Nothing)) {

                /**
                 * when a catapult moves, its cell index is removed from the shown catapults
                 */
                if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && GameController.ourInstance().showCatapult != null
                        && GameController.ourInstance().showCatapult.size() > 0) {
                    // The loop removes every copy of the index, because remove(Object) drops only
                    // one occurrence per call.
                    while (GameController.ourInstance().showCatapult.contains(detachment.getCellDetachment().getIndexDetachment())) {
                        GameController.ourInstance().showCatapult.remove(Integer.valueOf(detachment.getCellDetachment().getIndexDetachment()));
                    }
                }

                if (detachment.getLabel() != null) {
                    detachment.getLabel().setIconEffect(pathTo.get(indexPath).getGround(), detachment);
                }
                setEffect(detachment);
                // The icon update runs on the UI thread, and only while the activity exists.
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) {
                        if (!detachment.getInfo().isEmpty()) {
                            Map3DActivity.instance.updateIconEffect(detachment.getEffect(), detachment.getInfo().get(0).getTypeObjects());
                        }
                    }
                });


            } else detachment.setEffectSpy(false);
        }
        // Runs for every act, so hide effects are checked on the final cell.
        GameController.ourInstance().worldModelsController.checkForHideEffect(detachment.getCellDetachment());
        if (detachment.getAct() == Act.MOVE_AND_ATTACK) {
            GameController.ourInstance().comeBackLastCellPrevValues(detachment);
        }
        // Final facing from the path's first and last cells. Examples: row 3 to row 17 gives LEFT;
        // row 5 to row 3 gives LEFT; row 1 to row 0 with a column change gives RIGHT; the same row
        // with a higher end column gives DOWN, with a lower one TOP; any other rise in row gives
        // RIGHT. Whenever one of these applies, needTap is set. The same cell keeps the first
        // cell's position.
        Position newPosition = pathTo.get(0).getPosition();

        if (pathTo.get(0).getRow() < pathTo.get(pathTo.size() - 1).getRow()
                && pathTo.get(pathTo.size() - 1).getRow() == 17) {
            newPosition = Position.LEFT;
            needTap = true;
        } else if (pathTo.get(0).getRow() >= pathTo.get(pathTo.size() - 1).getRow()) {
            if (pathTo.get(0).getRow() > pathTo.get(pathTo.size() - 1).getRow()
                    && pathTo.get(0).getColumn() != pathTo.get(pathTo.size() - 1).getColumn()
                    && pathTo.get(0).getRow() == 1 && pathTo.get(pathTo.size() - 1).getRow() == 0) {
                newPosition = Position.RIGHT;
                needTap = true;
            } else {
                if (pathTo.get(0).getRow() > pathTo.get(pathTo.size() - 1).getRow()) {
                    newPosition = Position.LEFT;
                    needTap = true;
                } else if (pathTo.get(0).getColumn() < pathTo.get(pathTo.size() - 1).getColumn()) {
                    newPosition = Position.DOWN;
                    needTap = true;
                } else if (pathTo.get(0).getColumn() > pathTo.get(pathTo.size() - 1).getColumn()) {
                    newPosition = Position.TOP;
                    needTap = true;
                }
            }
        } else {
            newPosition = Position.RIGHT;
            needTap = true;
        }

        // A MOVE_AND_ATTACK keeps the direction set for the fight.
        if (detachment.getAct() != Act.MOVE_AND_ATTACK) {
            detachment.setDirection(newPosition);
        }
        //direction need for displaying models
        switchDirection(detachment.getCellDetachment(), detachment);
        // indexPath goes back to -1 only after the last reads of pathTo.get(indexPath) above.
        indexPath = -1;

        // A bot finishing a move while the military dialog is open stops the game.
        if (detachment.getSide() == Side.BOT && GameController.ourInstance().dialogMilitary) {
            GameController.ourInstance().stopGame();
        }

        if (detachment.getLabel() != null) {
            detachment.getLabel().translate(new Vector3(detachment.getCellDetachment().getX() + ((detachment.getCellDetachment().getX2() -
                            detachment.getCellDetachment().getX()) / 2), 400,
                    detachment.getCellDetachment().getZ() + ((detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2)));
        }

        if (needTap) {
            // when stop move change direction for enemy detachment
            setOppositeSide(detachment.getCellDetachment(), detachment);
        }

        if (detachment.getAct() == Act.MOVE_AND_ATTACK) {
            pathTo.clear();
        }

        if (detachment.getAct() == Act.MOVE) {

            detachment.removeBones(true);
            detachment.setAct(Act.WAIT);
        }

        // The instanced rotation is refreshed for every act; on a Hill the stored positions are
        // also corrected.
        changeInstancedRotate(detachment, GameController.ourInstance().getCorrectDegrees(detachment));
        if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
            correctPositionAfterMove(detachment);
        }


        if (detachment.getSide() == Side.PLAYER && detachment.getAct() == Act.WAIT) {
            GameController.ourInstance().setMovingUnits(false);
        }
        if (detachment.getAct() == Act.WAIT) {
            GameController.ourInstance().setToNullSelectedCell();
            GameController.ourInstance().finishCellTree = null;
        }

        // The turn button is re-enabled on the UI thread, outside interactive steps and for player
        // detachments, unless this is the last detachment before the turn passes to the bot. The
        // lambda re-checks that nothing is active.
        if (GameController.ourInstance().interactiveController.getStep() == -1 &&
                detachment.getSide() == Side.PLAYER &&
                !GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot()) {
            GameEngineController.runOnUiThread(() -> {
                if (Map3DActivity.instance != null && GameController.ourInstance().isActive() == 0 &&
                        GameController.ourInstance().isAllAnimationEnded()) {
                    Map3DActivity.instance.enabledTurnButton();
                }
            });
        }
    }

    /**
     * Recomputes each unit's stored position for a detachment standing on a Hill. stopMove calls
     * it only then, so the Hill block below always applies there. Example: a panzer facing RIGHT
     * ends at y 90 + 50 = 140 and 70 past its slot in x. Infantry of one unit end at y 0 + 40 + 10
     * = 50, of two units at 40, and of three at 0.
     */
    private void correctPositionAfterMove(Detachment detachment) {
        for (int i = 0; i < detachment.getInfo().size(); i++) {
            Vector3 vector = controlPointOnMap.getControlPointUnits(detachment.getDirection(),
                    detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                    detachment.getInfo().get(i).getCurrentCell(),
                    detachment.getInfo().size(), detachment.getInfo().get(i).getTypeObjects());
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                vector.y = 0;
            } else if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                vector.y = 90;
                if (detachment.getDirection() == Position.RIGHT) {
                    vector.x += 70;
                } else if (detachment.getDirection() == Position.LEFT) {
                    vector.x -= 70;
                } else if (detachment.getDirection() == Position.DOWN) {
                    vector.z += 25;
                    vector.x += 5;
                } else if (detachment.getDirection() == Position.TOP) {
                    vector.z -= 60;
                }
            } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                vector.y = 100;
                if (detachment.getDirection() == Position.RIGHT) {
                    vector.x += 15;
                    vector.z -= 5;
                } else if (detachment.getDirection() == Position.LEFT) {
                    vector.x -= 15;
                    vector.z -= 5;
                } else if (detachment.getDirection() == Position.DOWN) {
                    vector.z += 15;
                } else if (detachment.getDirection() == Position.TOP) {
                    vector.z -= 15;
                }
            }
            if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                if (detachment.getTypeObjects() == TypeObjects.Panzer
                        || detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    vector.y += 50;
                }

                if (detachment.getTypeObjects() == TypeObjects.Infantryman && detachment.getInfo().size() < 3) {
                    vector.y += 40;
                    if (detachment.getInfo().size() < 2) {
                        vector.y += 10;
                    }
                }
            }
            detachment.getInfo().get(i).setPosition(vector);
        }
    }

    /**
     * Starts a new turn for side: each living detachment may act again and gains its type's step
     * count. A side with no list does nothing.
     */
    public void addSteps(Side side) {
        if (baseCollections != null && baseCollections.get(side) != null) {
            for (Detachment detachment : baseCollections.get(side)) {
                if (detachment.getAct() != Act.DEAD) {
                    detachment.setAllowed(true);
                    detachment.addSteps(Map3DConstants.getStepsByType(detachment.getTypeObjects()));
                }
            }
        }
    }

    /**
     * Restores the values GameController saved for the detachment's cell, then re-places its
     * models for its current direction.
     */
    protected void setDefaultPositionDetachment(Detachment detachment) {
        GameController.ourInstance().comeBackLastCellPrevValues(detachment);
        switchDirection(detachment.getCellDetachment(), detachment);
    }

    /**
     * Cancels every fight and move timer and nulls each one, so later null checks see nothing
     * pending.
     */
    public void cancelTimerFight() {
        if (forFight != null) {
            forFight.cancel();
        }
        forFight = null;
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (forFight != null) {
            forFight.cancel();
            forFight = null;
        }

        if (fireTask != null) {
            fireTask.cancel();
            fireTask = null;
        }

        if (move != null) {
            move.cancel();
            move = null;
        }
    }

    /**
     * Resolves one attack between attackDet and the defender it finds. Boat, siege and panzer
     * attackers look up the target held by their type's controller on the opposite side. Other
     * attackers use currentDet's cell index, or the interactive bot during an interactive step. It
     * then computes the damage, subtracts it from the defender's potential, starts wound or dead
     * clips, updates effects, scores and counters, and queues the loss of dead units. When no
     * defender is found, only the player's selection is cleared.
     */
    protected void checkedHP(Detachment attackDet, Detachment currentDet) {

        // Timers are cancelled first, so the attackBoat fallback cannot run this again for the
        // same fight.
        cancelTimerFight();

        Detachment defenceDetachment = null;
        float defBoost = 1.1f;
        if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Boat && attackDet.getSide() == Side.BOT) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().boatController.currentTarget.getIndexDetachment(), Side.PLAYER);
        } else if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Boat && attackDet.getSide() == Side.PLAYER) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().boatController.currentTarget.getIndexDetachment(), Side.BOT);
        } else if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && attackDet.getSide() == Side.BOT) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().catapultController.target.getIndexDetachment(), Side.PLAYER);
        } else if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && attackDet.getSide() == Side.PLAYER) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().catapultController.target.getIndexDetachment(), Side.BOT);
        } else if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Panzer && attackDet.getSide() == Side.BOT) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().panzerController.target.getIndexDetachment(), Side.PLAYER);
        } else if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Panzer && attackDet.getSide() == Side.PLAYER) {
            defenceDetachment = getDetachmentByIndex(GameController.ourInstance().panzerController.target.getIndexDetachment(), Side.BOT);
        } else if (attackDet.getSide() == Side.PLAYER) {

            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                defenceDetachment = getDetachmentByIndex(currentDet.getCellDetachment().getIndexDetachment(), Side.BOT);
            } else {
                defenceDetachment = GameController.ourInstance().interactiveController.getBot();
            }

        } else if (attackDet.getSide() == Side.BOT) {
            defenceDetachment = getDetachmentByIndex(currentDet.getCellDetachment().getIndexDetachment(), Side.PLAYER);
        }

        GameController.ourInstance().soundManager.stopAttack();
        if (defenceDetachment != null) {
            fireTask = null;


            float attackBoost = 1f;
            if (attackDet.getTypeObjects() == defenceDetachment.getTypeObjects()) {
                GameController.ourInstance().checkAnimCount(attackDet);
            } else {
                GameController.ourInstance().checkAnimCount(attackDet);
                GameController.ourInstance().checkAnimCount(defenceDetachment);
            }

            // Panzers get a bonus on open ground
            if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Panzer && attackDet.getInfo().get(0).getCurrentCell().getGround() == TypeObjects.Nothing) {
                attackBoost = 1.1f;
            }

            // The defence boost rises from 1.1 to 1.21 when the defender is a panzer and the
            // attacker stands on open ground.
            TypeObjects type = defenceDetachment != null ? defenceDetachment.getInfo().get(0).getTypeObjects() : null;
            if (type == TypeObjects.Panzer && attackDet.getInfo().get(0).getCurrentCell().getGround() == TypeObjects.Nothing) {
                defBoost = 1.21f;
            }

            // Base damage is the attacker type's default strength times attackBoost times 1.1
            // times the attacker's potential, divided by the defender type's health, rounded up.
            // Example: strength 10, boost 1, potential 30 and health 20 give 10 × 1.1 × 30 / 20 =
            // 16.5, which becomes 17.
            BigDecimal damage = new BigDecimal(
                    (double) (ArmyUnitFactory.getDefaultStrengthForType(
                            ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects())) * attackBoost) * 1.1 *
                            (double) attackDet.getArmyPotential().intValue() /
                            (double) ArmyUnitFactory.getHealthByType(
                                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects()))
            ).setScale(0, RoundingMode.UP);

            // Counter damage is the defender type's strength with level and officers from
            // PlayerCountry, times the defender's potential and defBoost, divided by the attacker
            // type's health, kept to five decimals.
            BigDecimal counterDamage = PlayerCountry.getInstance().getArmyUnitByType(
                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects())
            ).getStrengthWithLevelAndOfficers();
            counterDamage = counterDamage.multiply(new BigDecimal(defenceDetachment.getArmyPotential().intValue() * defBoost));
            counterDamage = counterDamage.divide(new BigDecimal(ArmyUnitFactory.getHealthByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects()))), 5, RoundingMode.HALF_UP);

            BigDecimal bigDamage = new BigDecimal(counterDamage.toString()).setScale(0, RoundingMode.UP);

            // For a player attacker, the damage is recomputed from PlayerCountry's strength with
            // level and officers instead of the default strength, and without the 1.1 factor.
            // Example: strength 12, boost 1, potential 30 and health 20 give 18.00000, rounded up
            // to 18.
            if (attackDet.getSide() == Side.PLAYER) {
                counterDamage = PlayerCountry.getInstance().getArmyUnitByType(
                        ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects())
                ).getStrengthWithLevelAndOfficers();

                counterDamage = counterDamage.multiply(new BigDecimal(attackBoost * attackDet.getArmyPotential().intValue()));
                counterDamage = counterDamage.divide(new BigDecimal(ArmyUnitFactory.getHealthByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects()))), 5, RoundingMode.HALF_UP);
                damage = new BigDecimal(counterDamage.toString()).setScale(0, RoundingMode.UP);

                BigDecimal damageCounter = new BigDecimal(
                        (double) (ArmyUnitFactory.getDefaultStrengthForType(
                                ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects())) * defBoost) * 1.1 *
                                (double) defenceDetachment.getArmyPotential().intValue() /
                                (double) ArmyUnitFactory.getHealthByType(
                                        ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects()))
                ).setScale(0, RoundingMode.UP);

            }

            // One popup is built for each side; only the defender's is shown below.
            WoundObject wound = new WoundObject(defenceDetachment.getInfo().get(0).getTypeObjects());
            WoundObject woundAtt = new WoundObject(attackDet.getInfo().get(0).getTypeObjects());

            wound.setDamage(damage.toBigInteger());
            BigDecimal num = BigDecimal.ZERO;
            // Outside interactive steps, damage below the defender's potential only wounds it.
            // Anything else, or any hit during an interactive step, destroys it.
            if (damage.toBigInteger().compareTo(defenceDetachment.getArmyPotential()) < 0 && GameController.ourInstance().interactiveController.getStep() <= -1) {
                GameController.ourInstance().countDefence = damage.toBigInteger().intValue();
                // countDefence keeps the damage for the score adapters updated at the end.
                defenceDetachment.setArmyPotential(defenceDetachment.getArmyPotential().subtract(damage.toBigInteger()));

                // getCountDead decides how many of the defender's units fall, given the potential
                // left after the hit.
                num = getCountDead(defenceDetachment, GameController.ourInstance().countDefence);

                if (!GameController.ourInstance().isPause) {

                    wound.setPosition(defenceDetachment.getCellDetachment());
                    GameController.ourInstance().addWound(defenceDetachment.getInfo().get(0).getTypeObjects(), wound);
                }

                // When no unit is lost, the defender plays the wound clip, and GameController is
                // told to expect one wound clip per unit.
                if (num.compareTo(BigDecimal.ZERO) == 0) {

                    GameController.ourInstance().setFlagDead(defenceDetachment.getInfo().get(0).getTypeObjects());
                    defenceDetachment.setAct(Act.WAIT);
                    GameController.ourInstance().setOnlyWound(defenceDetachment.getInfo().get(0).getTypeObjects());
                    GameController.ourInstance().setCountAnimWhenNotDead(defenceDetachment.getInfo().get(0).getTypeObjects(), defenceDetachment.getInfo().size());
                    GameController.ourInstance().setAnimation(defenceDetachment, Map3DConstants.getAnimationWoundId(defenceDetachment.getInfo().get(0).getTypeObjects()));
                    GameController.ourInstance().setFlagFight(defenceDetachment.getInfo().get(0).getTypeObjects(), true);
                } else {
                    setDeadAnimationBeforeTimer(defenceDetachment, num.intValue(), defenceDetachment.getInfo().get(0).getTypeObjects());
                }

                // A non-panzer defender under tree cover loses it. For a player defender, unless
                // isCatapultAndBoatLeft is true, the attacker's index becomes the saved target
                // when none is set. A panzer defender's SPY turns into POWER and, under the same
                // conditions, its own index is saved.
                if (defenceDetachment.getEffect() == Effect.SPY && defenceDetachment.getInfo().get(0).getTypeObjects() != TypeObjects.Panzer) {
                    defenceDetachment.setEffect(Effect.NONE);

                    if (defenceDetachment.getSide() == Side.PLAYER) {

                        if (!GameController.ourInstance().isCatapultAndBoatLeft()) {
                            if (GameController.ourInstance().indexTargetDetachment == -1) {
                                GameController.ourInstance().indexTargetDetachment = attackDet.getCellDetachment().getIndexDetachment();
                                UserSettingsController.getInstance().setTargetBot(attackDet.getCellDetachment().getIndexDetachment());
                            }
                        }
                    }

                    if (defenceDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && defenceDetachment.getLabel() != null) {
                        defenceDetachment.getLabel().updateUI();
                    }

                } else if (defenceDetachment.getEffect() == Effect.SPY) {
                    defenceDetachment.setEffect(Effect.POWER);
                    defenceDetachment.setEffectSpy(false);
                    if (defenceDetachment.getSide() == Side.PLAYER) {

                        if (!GameController.ourInstance().isCatapultAndBoatLeft()) {
                            if (GameController.ourInstance().indexTargetDetachment == -1) {
                                GameController.ourInstance().indexTargetDetachment = defenceDetachment.getCellDetachment().getIndexDetachment();
                                UserSettingsController.getInstance().setTargetBot(defenceDetachment.getCellDetachment().getIndexDetachment());
                            }
                        }
                    }
                }

            } else {
                // UNIT IS DEAD

                if (defenceDetachment.getSide() == Side.PLAYER) {
                    // For a player detachment, the saved value keyed by its cell index is set to
                    // 0.
                    GameEngineController.getShared().edit().putInt(String.valueOf(defenceDetachment.getCellDetachment().getIndexDetachment()), 0)
                            .apply();
                }

                // Every unit counts as dead, the label is hidden and the key becomes -1.
                int val = defenceDetachment.getInfo().size();
                num = new BigDecimal(val);
                GameController.ourInstance().countDefence = defenceDetachment.getArmyPotential().intValue();
                defenceDetachment.setArmyPotential(BigInteger.ZERO);
                defenceDetachment.getLabel().setRender(false);
                defenceDetachment.setKey(-1);
                setDeadAnimationBeforeTimer(defenceDetachment, num.intValue(), defenceDetachment.getInfo().get(0).getTypeObjects());
            }

            final BigDecimal countDeadUnitsDef = num;
            // Attacker losses are fixed at zero here, so the task below only ever removes the
            // defender's units.
            final BigDecimal finalCountDeadUnitsAtt = BigDecimal.ZERO;
            // A non-bomber attacker ends its action: bones are removed, it returns to WAIT and
            // goes back to its saved position.
            if (attackDet.getTypeObjects() != TypeObjects.Bomber) {
                attackDet.removeBones(true);
                attackDet.setAct(Act.WAIT);
                GameController.ourInstance().fighting = false;
                GameController.ourInstance().backPosition(attackDet);
            }

            GameController.ourInstance().resetAttackersAndDefence(attackDet);
            GameController.ourInstance().resetAttackersAndDefence(defenceDetachment);

            // The attacker's cover is handled the same way as the defender's, except that both
            // branches save the attacker's own index.
            if (attackDet.getEffect() == Effect.SPY && attackDet.getInfo().get(0).getTypeObjects() != TypeObjects.Panzer) {

                attackDet.setEffect(Effect.NONE);

                if (attackDet.getSide() == Side.PLAYER) {

                    if (!GameController.ourInstance().isCatapultAndBoatLeft()) {
                        if (GameController.ourInstance().indexTargetDetachment == -1) {
                            GameController.ourInstance().indexTargetDetachment = attackDet.getCellDetachment().getIndexDetachment();
                            UserSettingsController.getInstance().setTargetBot(attackDet.getCellDetachment().getIndexDetachment());
                        }
                    }
                }

                if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && attackDet.getLabel() != null) {
                    attackDet.getLabel().updateUI();
                }
            } else if (attackDet.getEffect() == Effect.SPY) {
                attackDet.setEffect(Effect.POWER);
                attackDet.setEffectSpy(false);
                if (attackDet.getSide() == Side.PLAYER) {

                    if (!GameController.ourInstance().isCatapultAndBoatLeft()) {
                        if (GameController.ourInstance().indexTargetDetachment == -1) {
                            GameController.ourInstance().indexTargetDetachment = attackDet.getCellDetachment().getIndexDetachment();
                            UserSettingsController.getInstance().setTargetBot(attackDet.getCellDetachment().getIndexDetachment());
                        }
                    }
                }
            }

            // isCalcDamage moves through several values: 0 when a move starts, 1 once damage is
            // computed, -1 when no unit was lost, 2 while removeDetachment runs and 0 after it.
            // pause reads -1 to decide how bones are removed.
            GameController.ourInstance().isCalcDamage = 1;
            final Detachment finalDefenceDetachment = defenceDetachment;

            // Unless the attacker is infantry or the defender is a Boat, the defender's cell
            // values are restored at once.
            if (attackDet.getInfo().get(0).getTypeObjects() != TypeObjects.Infantryman &&
                    defenceDetachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat) {
                GameController.ourInstance().comeBackLastCellPrevValues(defenceDetachment);
            }

            // During an interactive step, the defender is set to TEST and the step counter
            // advances on the UI thread; otherwise the attacker has no steps left this turn.
            if (GameController.ourInstance().interactiveController.getStep() > -1) {
                defenceDetachment.setAct(Act.TEST);
                GameEngineController.runOnUiThread(() -> GameController.ourInstance().interactiveController.incStep());
            } else {
                attackDet.setCountStep(0);
                attackDet.setAllowed(false);
            }

            // For two detachments of the same type, both indices are recorded under that one type;
            // otherwise each is recorded under its own type.
            if (attackDet.getTypeObjects() == defenceDetachment.getTypeObjects()) {
                GameController.ourInstance().setDefence(defenceDetachment.getTypeObjects(), defenceDetachment.getCellDetachment().getIndexDetachment());
                GameController.ourInstance().setAttackers(defenceDetachment.getTypeObjects(), attackDet.getCellDetachment().getIndexDetachment());


            } else {
                GameController.ourInstance().setAttackers(attackDet.getTypeObjects(), attackDet.getCellDetachment().getIndexDetachment());
                GameController.ourInstance().setDefence(defenceDetachment.getTypeObjects(), defenceDetachment.getCellDetachment().getIndexDetachment());

            }


            // Any SPY effect still left on either side is cleared after the fight.
            if (defenceDetachment.getEffect() == Effect.SPY) {
                defenceDetachment.setEffect(Effect.NONE);
            }

            if (attackDet.getEffect() == Effect.SPY) {
                attackDet.setEffect(Effect.NONE);
            }

            if (attackDet.getSide() == Side.PLAYER) {
                GameController.ourInstance().isPlayerAttack = true;
            }

            // A bot attacker with the spy flag and no running clip is hidden again.
            if (attackDet.isEffectSpy() && attackDet.getSide() == Side.BOT && attackDet.getIdAnim() == null) {
                attackDet.hide();
            }

            // When units died or an interactive step is running, and the game is not paused, the
            // losses are applied half a second later. When paused with losses, they are removed at
            // once. Otherwise no unit is lost and both detachments return to WAIT.
            if ((countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0 || finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0 || Interactive3DController.ourInstance().getStep() > -1) && !GameController.ourInstance().isPause) {

                int val = defenceDetachment.getInfo().size();
                // The popup is only added when some units survive; a wiped-out detachment gets no
                // popup.
                if (countDeadUnitsDef.compareTo(new BigDecimal(val)) < 0) {
                    wound.setPosition(defenceDetachment.getCellDetachment());
                    GameController.ourInstance().addWound(defenceDetachment.getInfo().get(0).getTypeObjects(), wound);
                }

                // During an interactive step the task passes 3 as the loss instead of the computed
                // count, and it nulls task when done.
                task = new Timer.Task() {
                    @Override
                    public void run() {

                        // a detachment already taken off the field meanwhile has no units to lose
                        if (finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0 && Interactive3DController.ourInstance().getStep() == -1
                                && !attackDet.getInfo().isEmpty()) {
                            if (attackDet.getModels().size() == 0) {
                                attackDet.addBones();
                            }
                            setDeadUnits(attackDet.getInfo().get(0).getTypeObjects(),
                                    Interactive3DController.ourInstance().getStep() > -1 ? 3 : finalCountDeadUnitsAtt.intValue(), attackDet);
                        }
                        if ((countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0 || Interactive3DController.ourInstance().getStep() > -1)
                                && !finalDefenceDetachment.getInfo().isEmpty()) {

                            int val = Interactive3DController.ourInstance().getStep() > -1 ? 3 : countDeadUnitsDef.intValue();
                            setDeadUnits(finalDefenceDetachment.getInfo().get(0).getTypeObjects(), val, finalDefenceDetachment);
                        }
                        task = null;
                    }
                };
                Timer.schedule(task, 0.5f);

            } else if (GameController.ourInstance().isPause && (finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0
                    || countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0)) {
                // When paused, dead units are removed immediately, except for a bomber defender,
                // which bomberController keeps.
                if (defenceDetachment.getTypeObjects() != TypeObjects.Bomber) {
                    removeDeadUnitsOfScene(attackDet, defenceDetachment, -1);
                } else {
                    GameController.ourInstance().bomberController.notRemoveBomberAfterDead(defenceDetachment);
                }
            } else {

                // When paused without losses, both sides are put back on their saved cells without
                // bones.
                if (GameController.ourInstance().isPause) {
                    GameController.ourInstance().fighting = false;
                    GameController.ourInstance().comeBackLastCellPrevValues(defenceDetachment);
                    defenceDetachment.removeBones(true);
                    GameController.ourInstance().backPosition(defenceDetachment);
                    GameController.ourInstance().comeBackLastCellPrevValues(attackDet);
                    attackDet.removeBones(true);
                    GameController.ourInstance().backPosition(attackDet);
                }

                if (Interactive3DController.ourInstance().getStep() == -1) {
                    attackDet.setAllowed(false);
                    attackDet.setCountStep(0);
                }

                defenceDetachment.setAct(Act.WAIT);
                isMove = false;
                GameController.ourInstance().isCalcDamage = -1;

                if (attackDet.getTypeObjects() != TypeObjects.Bomber) {
                    if (attackDet.getArmyPotential().intValue() > 0) {
                        attackDet.setAct(Act.WAIT);
                    }
                    targetDetachment = null;
                }

                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
            }

            // The on-screen score adapters get countAttack and countDefence for the matching side.
            // The player's detachment, attacker or defender, stores the counter value, and both
            // counters are then zeroed. Map3DActivity.instance must be set here.
            if (attackDet.getSide() == Side.PLAYER) {
                if (attackDet != null) {
                    Map3DActivity.instance.updatePlayerAdapter(attackDet.getTypeObjects(), GameController.ourInstance().countAttack);
                }
                if (defenceDetachment != null) {
                    Map3DActivity.instance.updateEnemyAdapter(defenceDetachment.getTypeObjects(), GameController.ourInstance().countDefence);
                }
                attackDet.setTotalDestroyedUnits(GameController.ourInstance().countDefence);
                GameController.ourInstance().countAttack = 0;
                GameController.ourInstance().countDefence = 0;

            } else if (attackDet.getSide() == Side.BOT) {
                if (defenceDetachment != null) {
                    Map3DActivity.instance.updatePlayerAdapter(defenceDetachment.getTypeObjects(), GameController.ourInstance().countDefence);
                }
                if (attackDet != null) {
                    Map3DActivity.instance.updateEnemyAdapter(attackDet.getTypeObjects(), GameController.ourInstance().countAttack);
                }
                defenceDetachment.setTotalDestroyedUnits(GameController.ourInstance().countAttack);
                GameController.ourInstance().countAttack = 0;
                GameController.ourInstance().countDefence = 0;
            }

            if (attackDet != null && Interactive3DController.ourInstance().getStep() == -1) {
                attackDet.setAllowed(false);
                attackDet.setCountStep(0);
            }

            // fighting and rangedUnit, set by setDetachmentToFightPosition, are cleared here.
            GameController.ourInstance().fighting = false;

            if (GameController.ourInstance().rangedUnit) {
                GameController.ourInstance().rangedUnit = false;
            }

        } else {
            // No defender was found: on the player's turn, the selection and the selected cell are
            // cleared.
            if (GameController.ourInstance().isQueuePlayer) {
                GameController.ourInstance().setMovingUnits(false);
                GameController.ourInstance().unSelectedCell(null);
                GameController.ourInstance().setToNullSelectedCell();
            }
        }
    }

    /**
     * Cancels and nulls the bot turn task and both taskNotDead tasks.
     */
    public void resetTimer() {

        if (taskBot != null) {
            taskBot.cancel();
        }
        taskBot = null;

        if (taskNotDead != null) {
            taskNotDead.cancel();
        }
        taskNotDead = null;

        if (taskNotDead2 != null) {
            taskNotDead2.cancel();
        }
        taskNotDead2 = null;
    }

    /**
     * Splits a hit detachment into count dead units and wounded ones. The first count units play
     * the dead clip and are marked DEAD, or TEST if the detachment is in TEST; the rest play the
     * wound clip. countAnim grows by one per unit unless paused. Example: with 3 units and count
     * 1, unit 0 dies, units 1 and 2 are wounded, and countAnim grows by 3. Bones are created first
     * when no model exists, since the clips play on models. A count of 0 does nothing.
     */
    public void setAnimationDeadBeforeTimer(Detachment detachment,
                                            int count,
                                            TypeObjects typeObjects) {

        //DEAD
        if (count > 0) {

            stopAnimation(detachment.getModels());
            if (!GameController.ourInstance().isPause) {
                countAnim += count;
            }
            detachment.setIdAnim(Map3DConstants.getAnimationDeadId(typeObjects));
            if (detachment.getModels().size() == 0) {
                detachment.addBones();
            }

            for (int i = 0; i < count; i++) {

                if (detachment.getAct() != Act.TEST) {
                    detachment.getInfo().get(i).setAct(Act.DEAD);
                } else {
                    detachment.getInfo().get(i).setAct(Act.TEST);
                }

                setAnimation(detachment.getModels().get(i), Map3DConstants.getAnimationDeadId(typeObjects), typeObjects);
            }
            //WOUND
            for (int i = count; i < detachment.getInfo().size(); i++) {

                if (!GameController.ourInstance().isPause) {
                    countAnim++;
                }

                setAnimation(detachment.getModels().get(i), Map3DConstants.getAnimationWoundId(typeObjects),
                        typeObjects);
            }

        }
    }

    /**
     * Returns how many units of the detachment fall for its remaining potential: 0, 1 or 2. The
     * first time a type is hit, its starting size (potential plus finalDead) is saved under
     * "player" or "enemy" plus the type name. From the start-of-battle army list, check is the
     * amount divided by that saved value, rounded. The detachment's share is amount / check, and
     * maxCount is a third of that share. Example: amount 90 and check 1 give share 90 and maxCount
     * 30. Three units with potential 50 lose 1, with potential 25 lose 2; two units with potential
     * 20 lose 1.
     */
    private BigDecimal getCountDead(Detachment attackingDetachment, int finalDead) {

        String nameValue = "player";
        int countForCalc = 0;
        int countDete =  attackingDetachment.getInfo().size();

        if (attackingDetachment.getSide() == Side.PLAYER) {
            nameValue = "player";
        } else {
            nameValue = "enemy";
        }

        //Если склад был пуст и мы в него что-то положим, значит сколько здесь - это максимальное количество
        if (GameEngineController.getShared().getInt(nameValue + "warship", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Boat) {
            GameEngineController.getShared().edit().putInt(nameValue + "warship",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        } else if (GameEngineController.getShared().getInt(nameValue + "siegeweapon", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
            GameEngineController.getShared().edit().putInt(nameValue + "siegeweapon",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        } else if (GameEngineController.getShared().getInt(nameValue + "infantryman", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Infantryman) {
            GameEngineController.getShared().edit().putInt(nameValue + "infantryman",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        } else if (GameEngineController.getShared().getInt(nameValue + "panzer", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Panzer) {
            GameEngineController.getShared().edit().putInt(nameValue + "panzer",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        } else if (GameEngineController.getShared().getInt(nameValue + "bomber", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Bomber) {
            GameEngineController.getShared().edit().putInt(nameValue + "bomber",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        } else if (GameEngineController.getShared().getInt(nameValue + "submarine", 0) == 0
                && attackingDetachment.getTypeObjects() == TypeObjects.Submarine) {
            GameEngineController.getShared().edit().putInt(nameValue + "submarine",
                    attackingDetachment.getArmyPotential().intValue() + finalDead).apply();
        }


        List<ArmyUnit> finalCountStartState = Map3DActivity.instance.getStartStateArmy(nameValue);

        BigDecimal one = BigDecimal.ONE;

        //Узнаем сколько на одного приходится максимум
        if (finalCountStartState != null) {

            int check = 1;

            //Берём первый подходящий тип отряда
            for (ArmyUnit armyUnit : finalCountStartState) {
                // Army unit types pair with saved keys as WARSHIP with warship, SIEGE_WEAPON with
                // submarine, SWORDSMAN with infantryman, SPEARMAN with panzer, ARCHER with
                // siegeweapon and HORSEMAN with bomber. The first matching entry ends the loop.
                if (armyUnit.getType().equals(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackingDetachment.getInfo().get(0).getTypeObjects()))) {
                    if (armyUnit.getType() == ArmyUnitType.WARSHIP) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "warship", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    } else if (armyUnit.getType() == ArmyUnitType.SIEGE_WEAPON) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "submarine", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    } else if (armyUnit.getType() == ArmyUnitType.SWORDSMAN) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "infantryman", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    } else if (armyUnit.getType() == ArmyUnitType.SPEARMAN) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "panzer", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    } else if (armyUnit.getType() == ArmyUnitType.ARCHER) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "siegeweapon", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    } else if (armyUnit.getType() == ArmyUnitType.HORSEMAN) {
                        check = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(GameEngineController.getShared().getInt(nameValue + "bomber", 0)), 0, BigDecimal.ROUND_HALF_UP).intValue();
                        break;
                    }
                }
            }

            for (ArmyUnit armyUnit : finalCountStartState) {
                //Сколько всего было в начале боя
                if (armyUnit.getType().equals(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackingDetachment.getInfo().get(0).getTypeObjects()))) {

                    // A check of 0 would make the next division throw ArithmeticException, so it
                    // becomes 1.
                    if (check == 0) {
                        check = 1;
                    }

                    int maxCount = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(3), 0, BigDecimal.ROUND_HALF_UP).intValue();

                    // With any other unit count, or when the thresholds are not met, nothing falls
                    // and the method returns 0.
                    if (countDete == 3) {

                        if (new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).intValue() - maxCount >= attackingDetachment.getArmyPotential().intValue()) {

                            if (maxCount >= attackingDetachment.getArmyPotential().intValue()) {
                                countForCalc = 2;
                            } else {
                                countForCalc = 1;
                            }

                            return new BigDecimal(countForCalc);
                        }

                    } else if (countDete == 2) {
                        if (new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).intValue() - (maxCount * 2) > attackingDetachment.getArmyPotential().intValue()) {
                            return one;
                        }
                    }

                }
            }
        }

        return BigDecimal.ZERO;
    }

    /**
     * Hands the dead-clip setup to the controller that owns this unit type, so countAnim grows on
     * that controller. Types not listed do nothing.
     */
    private void setDeadAnimationBeforeTimer(Detachment detachment, int count, TypeObjects typeObjects) {

        switch (typeObjects) {
            case Infantryman:
                GameController.ourInstance().infantrymanController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Infantryman);
                break;
            case Bomber:
                GameController.ourInstance().bomberController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Bomber);
                break;
            case Panzer:
                GameController.ourInstance().panzerController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Panzer);
                break;
            case Submarine:
                GameController.ourInstance().submarineController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Submarine);
                break;
            case Siege_Weapon:
                GameController.ourInstance().catapultController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Siege_Weapon);
                break;
            case Boat:
                GameController.ourInstance().boatController.setAnimationDeadBeforeTimer(detachment, count, TypeObjects.Boat);
                break;
        }
    }

    /**
     * Same dispatch for addDeadUnits, passing the detachment's current cell.
     */
    private void setDeadUnits(TypeObjects typeObjects, int i, Detachment detachment) {

        switch (typeObjects) {
            case Infantryman:
                GameController.ourInstance().infantrymanController.addDeadUnits(detachment, i, TypeObjects.Infantryman, detachment.getCellDetachment());
                break;
            case Bomber:
                GameController.ourInstance().bomberController.addDeadUnits(detachment, i, TypeObjects.Bomber, detachment.getCellDetachment());
                break;
            case Panzer:
                GameController.ourInstance().panzerController.addDeadUnits(detachment, i, TypeObjects.Panzer, detachment.getCellDetachment());
                break;
            case Submarine:
                GameController.ourInstance().submarineController.addDeadUnits(detachment, i, TypeObjects.Submarine, detachment.getCellDetachment());
                break;
            case Siege_Weapon:
                GameController.ourInstance().catapultController.addDeadUnits(detachment, i, TypeObjects.Siege_Weapon, detachment.getCellDetachment());
                break;
            case Boat:
                GameController.ourInstance().boatController.addDeadUnits(detachment, i, TypeObjects.Boat, detachment.getCellDetachment());
                break;
        }

    }

    /**
     * Sets the terrain effect for the detachment's cell. A Tree gives SPY to any type, a Hill
     * gives ATTACK to infantry, a panzer off a Hill gets POWER, and everything else gets NONE. The
     * spy flag is then set exactly when the effect is SPY.
     */
    private void setEffect(Detachment detachment) {
        if ((detachment.getCellDetachment().getGround() == TypeObjects.Tree)) {
            // Entering a tree without cover already, on the player's turn, unchecks the tree
            // cells.
            if (detachment.getEffect() != Effect.SPY) {
                if (GameController.ourInstance().isQueuePlayer) {
                    GameController.ourInstance().setTreeCellUnChecked();
                }
            }
            detachment.setEffect(Effect.SPY);
        } else if ((detachment.getCellDetachment().getGround() == TypeObjects.Hill) && detachment.getTypeObjects() == TypeObjects.Infantryman) {
            detachment.setEffect(Effect.ATTACK);
        } else if (detachment.getTypeObjects() == TypeObjects.Panzer && detachment.getCellDetachment().getGround() != TypeObjects.Hill) {
            detachment.setEffect(Effect.POWER);
        } else if (detachment.getTypeObjects() == TypeObjects.Panzer && detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
            detachment.setEffect(Effect.NONE);
        } else {
            detachment.setEffect(Effect.NONE);
        }

        if (detachment.getEffect() != Effect.SPY) {
            detachment.setEffectSpy(false);
        } else {
            detachment.setEffectSpy(true);
        }
    }

    /**
     * Commits a finished walk to the grid. The index moves from the path's first cell to its last,
     * every unit and the detachment point at the last cell, and that cell takes the facing of the
     * tree target or of the target detachment. The index is set again on the detachment's new cell
     * at the end, so a path whose first and last cells are the same still keeps its index.
     */
    public void setInfoAfterMove(Detachment detachment) {

        int index = detachment.getCellDetachment().getIndexDetachment();

        GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()].setIndexDetachment(index);
        GameController.ourInstance().cellController.getCells()[pathTo.get(0).getColumn()][pathTo.get(0).getRow()].setIndexDetachment(-1);

        for (Objects m : detachment.getModels()) {
            InstancedInfo info = m.getAnimationController().info;
            info.setCurrentCell(GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()]);
        }

        detachment.setCellDetachment(GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()]);
        detachment.getCellDetachment().setIndexDetachment(index);

        //Поворачиваем на дерево или на вражеский детачмен
        if (GameController.ourInstance().finishCellTree != null || targetDetachment != null) {
            detachment.getCellDetachment().setPosition(GameController.ourInstance().finishCellTree != null ? GameController.ourInstance().finishCellTree.getPosition() : targetDetachment.getDirection());
        }

    }

    /**
     * Starts the next leg. The models are re-placed on the slots of the new path cell, and both
     * lerp factors restart at 0.
     */
    private void nextCellForMove(Detachment detachment) {

        indexPath++;
        switchDirection(pathTo.get(indexPath), detachment);
        alpha = 0;
        alpha2 = 0;
    }

    /**
     * Advances the fight clips of every selected detachment with the same delta.
     */
    private void updateFightingAnimation(float delta, TypeObjects type) {
        for (Detachment detachment : selectedDetachment) {
            updateAnimation(delta, detachment, type);
        }
    }

    /**
     * Removes the dead units of a finished fight and updates the scores. At interactive step 5,
     * when not stopped and not paused, removal waits four seconds so every dead unit can be seen.
     * Otherwise the scores are written, removeDetachment runs at once, and defaultDetachment loses
     * its remaining steps when it belongs to the side not in turn.
     */
    public void removeDeadUnitsOfScene(final Detachment defaultDetachment,
                                       final Detachment atackingDetachment,
                                       int countAlive) {

        //Показываем всех убитых
        if (Interactive3DController.ourInstance().getStep() == 5 && !Interactive3DController.ourInstance().isStop && !GameController.ourInstance().isPause) {
            GameController.ourInstance().interactiveController.fourSecondDead = new Timer.Task() {
                @Override
                public void run() {
                    stopAnimation(defaultDetachment.getModels());
                    GameEngineController.runOnUiThread(() -> {
                        if (Map3DActivity.instance != null) {
                            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                                Map3DActivity.instance.setDamageText(GameController.ourInstance().selectedDetachments.getInfo().size() > 0 ? GameController.ourInstance().selectedDetachments.getTypeObjects() : TypeObjects.Boat, 3);
                            } else {
                                if (GameController.ourInstance().selectedDetachments != null) {
                                    Map3DActivity.instance.setDamageText(GameController.ourInstance().selectedDetachments.getTypeObjects(), 3);
                                }
                            }

                        }
                    });
                    removeDetachment(defaultDetachment, atackingDetachment);
                    GameController.ourInstance().closeGridController.removeAllSwordsPicture();
                    GameController.ourInstance().interactiveController.fourSecondDead = null;

                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();

                }
            };

            Timer.schedule(GameController.ourInstance().interactiveController.fourSecondDead, 4);

        } else {

            // The detachment on the player side is taken as attacker in both branches. When the
            // player attacked, the player's adapter gets countAttack and the enemy's gets
            // countDefence; otherwise the roles swap.
            if (GameController.ourInstance().isPlayerAttack) {

                if (atackingDetachment != null && defaultDetachment != null) {

                    Detachment attacker, defender;

                    if (atackingDetachment.getSide() == Side.PLAYER) {
                        attacker = atackingDetachment;
                        defender = defaultDetachment;
                    } else {
                        attacker = defaultDetachment;
                        defender = atackingDetachment;
                    }

                    Map3DActivity.instance.updatePlayerAdapter(attacker.getTypeObjects(), GameController.ourInstance().countAttack);
                    attacker.setTotalDestroyedUnits(GameController.ourInstance().countDefence);
                    Map3DActivity.instance.updateEnemyAdapter(defender.getTypeObjects(), GameController.ourInstance().countDefence);
                }

                GameController.ourInstance().countAttack = 0;
                GameController.ourInstance().countDefence = 0;
                GameController.ourInstance().isPlayerAttack = false;
                GameController.ourInstance().isGoPlayer = false;

            } else {

                if (atackingDetachment != null && defaultDetachment != null) {

                    Detachment attacker, defender;

                    if (atackingDetachment.getSide() == Side.PLAYER) {
                        attacker = atackingDetachment;
                        defender = defaultDetachment;
                    } else {
                        attacker = defaultDetachment;
                        defender = atackingDetachment;
                    }

                    Map3DActivity.instance.updateEnemyAdapter(defender.getTypeObjects(), GameController.ourInstance().countAttack);
                    Map3DActivity.instance.updatePlayerAdapter(attacker.getTypeObjects(), GameController.ourInstance().countDefence);

                    attacker.setTotalDestroyedUnits(GameController.ourInstance().countAttack);
                }

                GameController.ourInstance().countAttack = 0;
                GameController.ourInstance().countDefence = 0;
            }

            if (GameController.ourInstance().interactiveController.getStep() != -1) {
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) {
                        if (defaultDetachment != null) {
                            if (GameController.ourInstance().selectedDetachments != null) {
                                Map3DActivity.instance.setDamageText(GameController.ourInstance().selectedDetachments.getInfo().size() > 0 ? GameController.ourInstance().selectedDetachments.getTypeObjects() : TypeObjects.Boat, 3);
                            }
                        }
                    }
                });
            }

            removeDetachment(defaultDetachment, atackingDetachment);

            if (GameController.ourInstance() != null &&
                    GameController.ourInstance().interactiveController.getStep() == -1 && defaultDetachment != null && ((GameController.ourInstance().isQueuePlayer && defaultDetachment.getSide() == Side.BOT) || (defaultDetachment.getSide() == Side.PLAYER && !GameController.ourInstance().isQueuePlayer))) {
                defaultDetachment.setAllowed(false);
                defaultDetachment.setCountStep(0);
            }

            if (GameController.ourInstance() != null) {
                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
            }
        }

        // isFight drops at once, even when removal is delayed by the four-second task.
        isFight = false;
    }

    /**
     * Removes dead units from both detachments, disposes any left empty, then handles the turn.
     * deleteDetachment, which may be null, is the detachment of the side in turn when that can be
     * told. deleteDetachment2 is never null, since it is either firstDetachment or a non-null
     * secondDetachment. An emptied detachment leaves its type controller's list, frees its grid
     * cell and, for the player, resets its saved totalDead value. A survivor returns to its saved
     * place and to WAIT, with its units renumbered.
     */
    private void removeDetachment(Detachment firstDetachment, Detachment secondDetachment) {
        if (firstDetachment != null) {
            firstDetachment.setIdAnim(null);
            if (GameController.ourInstance().selectedDetachments != null) {
                GameController.ourInstance().selectedDetachments.getCellDetachment().getIndexDetachment();
            } else if (GameController.ourInstance().interactiveController.getStep() == -1) {
                if (GameController.ourInstance().isQueuePlayer) {
                    GameController.ourInstance().getSelectedDetachments().get(0).getCellDetachment().getIndexDetachment();
                }
            }
            GameController.ourInstance().isCalcDamage = 2;
            Detachment deleteDetachment;
            Detachment deleteDetachment2;

            // The detachment of the side whose turn it is gets handled first
            if ((!GameController.ourInstance().isQueuePlayer || firstDetachment.getSide() != Side.PLAYER) && (GameController.ourInstance().isQueuePlayer || firstDetachment.getSide() != Side.BOT)
                    || secondDetachment == null
            ) {
                deleteDetachment2 = firstDetachment;
                deleteDetachment = secondDetachment;
            } else {
                deleteDetachment = firstDetachment;
                deleteDetachment2 = secondDetachment;
            }

            if (deleteDetachment != null) {
                if (deleteDetachment.getInfo().size() > 0) {
                    boolean isRemove = false;
                    // For each DEAD or TEST unit found, that unit's saved rows are deleted, then
                    // the first model and the first info entry are dropped.
                    for (int i = 0; i < deleteDetachment.getInfo().size(); i++) {
                        if (deleteDetachment.getInfo().get(i).getAct() != Act.DEAD && deleteDetachment.getInfo().get(i).getAct() != Act.TEST)
                            continue;
                        isRemove = true;
                        if (deleteDetachment.getModels().size() > 0) {
                            deleteDetachment.getModels().remove(0);
                        }
                        if (deleteDetachment.getInfo().size() > 0) {
                            DatabaseHelper.update(deleteDetachment.getInfo().get(i).deleteInfo());
                            DatabaseHelper.update(deleteDetachment.getInfo().get(i).deleteData());
                            deleteDetachment.getInfo().remove(0);
                        }
                        // restart the scan from the first entry
                        i = -1;
                    }
                    if (isRemove) {
                        deleteDetachment.getInfo().size();
                    }
                }
                if (deleteDetachment.getInfo().size() == 0) {
                    GameController.ourInstance().removeSelectedDetachment(deleteDetachment.getTypeObjects(), deleteDetachment);
                }
            }
            if (deleteDetachment != null) {
                if (deleteDetachment.getInfo().size() == 0) {
                    switch (deleteDetachment.getTypeObjects()) {
                        case Infantryman:
                            GameController.ourInstance().infantrymanController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;

                        case Bomber:
                            GameController.ourInstance().bomberController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;

                        case Panzer:
                            GameController.ourInstance().panzerController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;

                        case Submarine:
                            GameController.ourInstance().submarineController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;

                        case Siege_Weapon:
                            GameController.ourInstance().catapultController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;

                        case Boat:
                            GameController.ourInstance().boatController.baseCollections.get(deleteDetachment.getSide()).remove(deleteDetachment);
                            break;
                    }

                    if (deleteDetachment.getSide() == Side.PLAYER &&
                            (GameController.ourInstance().indexTargetDetachment == deleteDetachment.getCellDetachment().getIndexDetachment() || deleteDetachment.getCellDetachment().getIndexDetachment() == -1)) {
                        GameController.ourInstance().indexTargetDetachment = -1;
                        UserSettingsController.getInstance().setTargetBot(-1);
                    }
                    if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                        GameController.ourInstance().cellController.getCells()
                                [deleteDetachment.getCellDetachment().getColumn()]
                                [deleteDetachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }

                    if (deleteDetachment.getSide() == Side.PLAYER) {
                        GameEngineController.getShared()
                                .edit()
                                .putInt(String.valueOf(deleteDetachment.getCellDetachment().getIndexDetachment()) + "totalDead", 0)
                                .apply();
                    }
                    // In low-FPS mode, the type's instanced model is rebuilt at once.
                    if (Map3DConstants.isLowFPS) {
                        GameController.ourInstance().updateInstancingModel(deleteDetachment.getTypeObjects());
                    }
                    deleteDetachment.dispose();
                } else {
                    deleteDetachment.setIdAnim(null);
                    setDefaultPositionDetachment(deleteDetachment);
                    deleteDetachment.removeBones(true);
                    GameController.ourInstance().removeSelectedDetachment(deleteDetachment.getTypeObjects(), deleteDetachment);
                    deleteDetachment.setAct(Act.WAIT);
                    updateIndex(deleteDetachment);
                }
            }
            // On the player's turn, once animations end and this is not the last detachment before
            // the bot's turn, unit movement ends. The selected cell is cleared except for bombers,
            // boats and submarines.
            if (GameController.ourInstance().isAllAnimationEnded()
                    && GameController.ourInstance().isQueuePlayer
                    && !GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot()) {
                GameController.ourInstance().setMovingUnits(false);
                if (GameController.ourInstance().selectedDetachments != null
                        && GameController.ourInstance().selectedDetachments.getTypeObjects() != TypeObjects.Bomber
                        && GameController.ourInstance().selectedDetachments.getTypeObjects() != TypeObjects.Boat
                        && GameController.ourInstance().selectedDetachments.getTypeObjects() != TypeObjects.Submarine) {
                    GameController.ourInstance().setToNullSelectedCell();
                }
            }

            // Same removal loop for the second detachment.
            for (int i = 0; i < deleteDetachment2.getInfo().size(); i++) {
                if (deleteDetachment2.getInfo().get(i).getAct() != Act.DEAD && deleteDetachment2.getInfo().get(i).getAct() != Act.TEST)
                    continue;
                if (deleteDetachment2.getModels().size() > 0) {
                    deleteDetachment2.getModels().remove(0);
                }
                if (deleteDetachment2.getInfo().size() > 0) {
                    DatabaseHelper.update(deleteDetachment2.getInfo().get(i).deleteInfo());
                    DatabaseHelper.update(deleteDetachment2.getInfo().get(i).deleteData());
                    deleteDetachment2.getInfo().remove(0);
                }
                // restart the scan from the first entry
                i = -1;
            }
            if (deleteDetachment2.getInfo().size() == 0) {
                GameController.ourInstance().removeSelectedDetachment(deleteDetachment2.getTypeObjects(), deleteDetachment2);
                switch (deleteDetachment2.getTypeObjects()) {
                    case Infantryman:
                        GameController.ourInstance().infantrymanController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;

                    case Bomber:
                        GameController.ourInstance().bomberController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;

                    case Panzer:
                        GameController.ourInstance().panzerController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;

                    case Submarine:
                        GameController.ourInstance().submarineController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;

                    case Siege_Weapon:
                        GameController.ourInstance().catapultController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;

                    case Boat:
                        GameController.ourInstance().boatController.baseCollections.get(deleteDetachment2.getSide()).remove(deleteDetachment2);
                        break;
                }
                if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                    GameController.ourInstance().cellController.getCells()
                            [deleteDetachment2.getCellDetachment().getColumn()]
                            [deleteDetachment2.getCellDetachment().getRow()].setIndexDetachment(-1);
                }

                if (deleteDetachment2.getSide() == Side.PLAYER) {
                    GameEngineController.getShared()
                            .edit()
                            .putInt(String.valueOf(deleteDetachment2.getCellDetachment().getIndexDetachment()) + "totalDead", 0)
                            .apply();
                }
            }
            if (deleteDetachment2.getInfo().size() == 0) {


                // A removed detachment that stood on a Hill hides every Hill effect.
                if (deleteDetachment2.getCellDetachment().getGround() == TypeObjects.Hill) {
                    WorldModelsController.ourInstance().showAllEffects(TypeObjects.Hill, false);
                }

                if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                    if (!GameController.ourInstance().isPause) {
                        GameController.ourInstance().cellController.getCells()
                                [deleteDetachment2.getCellDetachment().getColumn()]
                                [deleteDetachment2.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }
                }

                if (deleteDetachment2.getSide() == Side.PLAYER &&
                        (GameController.ourInstance().indexTargetDetachment == deleteDetachment2.getCellDetachment().getIndexDetachment() ||
                                deleteDetachment2.getCellDetachment().getIndexDetachment() == -1)) {
                    GameController.ourInstance().indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(-1);
                }
                if (deleteDetachment2.getSide() == Side.PLAYER) {
                    GameEngineController.getShared()
                            .edit()
                            .putInt(String.valueOf(deleteDetachment2.getCellDetachment().getIndexDetachment()) + "totalDead", 0)
                            .apply();
                }
                if (Map3DConstants.isLowFPS) {
                    GameController.ourInstance().updateInstancingModel(deleteDetachment2.getTypeObjects());
                }
                deleteDetachment2.dispose();
            } else {
                deleteDetachment2.setIdAnim(null);
                updateIndex(deleteDetachment2);
                setDefaultPositionDetachment(deleteDetachment2);
                deleteDetachment2.removeBones(true);
                GameController.ourInstance().removeSelectedDetachment(deleteDetachment2.getTypeObjects(), deleteDetachment2);
                deleteDetachment2.setAct(Act.WAIT);
            }
            // All fight flags are reset and fire is switched off.
            isFight = false;
            isMove = false;
            GameController.ourInstance().setFire(false);
            // In an interactive step, the game is saved and the crossed-swords pictures are
            // removed.
            if (GameController.ourInstance().interactiveController.getStep() > -1) {
                GameController.ourInstance().saveGame(GameController.ourInstance().isPause);
                GameController.ourInstance().closeGridController.removeAllSwordsPicture();
            }
            if (GameController.ourInstance().interactiveController.getStep() > -1 && GameController.ourInstance().isAllAnimationEnded()) {
                targetDetachment = null;
            }
            // The turn button is re-enabled on the UI thread unless the turn is about to pass or
            // every bot is dead. The lambda re-checks the activity and that nothing is active.
            if (!GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot()
                    && !GameController.ourInstance().isAllDeathBot()
                    && Map3DActivity.instance != null) {
                Map3DActivity.instance.runOnUiThread(() -> {
                    if (Map3DActivity.instance == null) return;
                    if (GameController.ourInstance().isAllAnimationEnded()
                            && GameController.ourInstance().isActive() == 0) {
                        Map3DActivity.instance.enabledTurnButton();
                    }
                });
            }
            // While neither isAllDeathBot nor isAllDeathPlayer holds, a bot turn is queued;
            // otherwise the battle ends here.
            if ((!GameController.ourInstance().isAllDeathBot() && !GameController.ourInstance().isAllDeathPlayer(true))) {
                if (taskBot == null) {
                    // The task starts the bot's move only when start was pressed, nothing is
                    // active, the game is running outside interactive steps, animations are over,
                    // the player took the turn or has no moves left, no dialog is open and the bot
                    // has not already been called. If that fails but someone can still act, it
                    // clears itself; if not, taskBot stays set and no further task is queued.
                    Timer.schedule(taskBot = new Timer.Task() {
                        @Override
                        public void run() {
                            if (UserSettingsController.getInstance().getButtonPressStart()
                                    && GameController.ourInstance().isActive() == 0
                                    && !GameController.ourInstance().isPause
                                    && GameController.ourInstance().interactiveController.getStep() == -1
                                    && GameController.ourInstance().isAllAnimationEnded()
                                    && (GameController.ourInstance().isTakeTheTurn || !GameController.ourInstance().isPlayerMovesLeft(true))
                                    && !GameController.ourInstance().dialogMilitary
                                    && !GameController.ourInstance().isCallBot) {
                                if (!GameController.ourInstance().dialogMilitary && GameController.ourInstance().isAllAnimationEnded() && !GameController.ourInstance().isCallBot) {
                                    GameController.ourInstance().moveBot();
                                    taskBot = null;
                                }
                            } else if (GameController.ourInstance().isPlayerMovesLeft(false) || GameController.ourInstance().isBotDetachmentAllowedLeft()) {
                                taskBot = null;
                            }
                        }
                    }, 0.5f);
                }
                if (GameController.ourInstance().dialogMilitary) {
                    GameController.ourInstance().setMovingUnits(false);
                } else if (GameController.ourInstance().isAllAnimationEnded()) {
                    targetDetachment = null;
                }
            } else {

                // When both sides are dead, or the player is the invader and the invasion has no
                // live units, the player wins only as defender. Otherwise the player wins while
                // any of their units live. endGame is skipped while paused.
                if (GameController.ourInstance().isAllDeathBot() && GameController.ourInstance().isAllDeathPlayer(true)
                        || (Map3DActivity.instance.current.getInvaderCountryId() == PlayerCountry.getInstance().getId() && !isLiveUnits(Map3DActivity.instance.current))) {
                    if (Map3DActivity.instance.current.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                        GameController.ourInstance().isPlayerWin = true;
                    } else {
                        GameController.ourInstance().isPlayerWin = false;
                    }
                } else if (!GameController.ourInstance().isAllDeathPlayer(true)) {
                    GameController.ourInstance().isPlayerWin = true;
                } else {
                    GameController.ourInstance().isPlayerWin = false;
                }
                if (!GameController.ourInstance().isPause) GameController.ourInstance().endGame(true);
            }
        }
        // isCalcDamage returns to 0 after every call.
        if (GameController.ourInstance() != null)
            GameController.ourInstance().isCalcDamage = 0;
    }

    /**
     * True when any of the six unit counts of the invasion is above zero; null gives false.
     */
    public boolean isLiveUnits(Invasion invasion) {
        boolean isLiveUnits = false;
        if (invasion != null) {
            if (invasion.getSwordsmen().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
            if (invasion.getSpearmen().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
            if (invasion.getArchers().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
            if (invasion.getHorsemen().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
            if (invasion.getSiegeWeapon().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
            if (invasion.getWarships().compareTo(BigInteger.ZERO) > 0) {
                isLiveUnits = true;
            }
        }
        return isLiveUnits;
    }

    /**
     * alpha2 grows by the given amount times the first selected detachment's move speed, and every
     * label lerps by it from its base position toward targetPosition. advanceModels passes the
     * frame delta as moveSpeed. Assumes selectedDetachment is not empty.
     */
    private void updateUIPosition(Vector3 targetPosition, float moveSpeed) {
        alpha2 += moveSpeed * GameController.ourInstance().getmoveSpeed(selectedDetachment.get(0).getInfo().get(0).getTypeObjects());
        for (Detachment detachment : selectedDetachment) {
            if (detachment.getLabel() != null) {
                detachment.getLabel().translate(new Vector3(detachment.getLabel().getPositionBase().lerp(targetPosition, alpha2)));
            }
        }
    }

    /**
     * Draws and ages every damage popup. Infantry use woundAnimation at 0.2 times the frame delta;
     * other types use bangAnimation at 0.1. A finished popup is removed together with any other
     * finished one, and isDead clears once the list is empty.
     */
    public void renderWoundAnimation(Camera camera, float angle, TypeObjects typeObjects) {
        for (WoundObject wound : wounds) {
            if (typeObjects == TypeObjects.Infantryman) {
                if (!GameController.ourInstance().woundAnimation.isAnimationFinished(wound.getStateTime())) {
                    drawAnimation(GameController.ourInstance().woundAnimation, camera, angle,
                            Gdx.graphics.getDeltaTime() * 0.2f, wound, typeObjects);
                } else {
                    wounds.remove(wound);
                    checkForEndManyDamageAnimation(GameController.ourInstance().woundAnimation);
                    stopWoundAnim();
                }
            } else if (!GameController.ourInstance().bangAnimation.isAnimationFinished(wound.getStateTime())) {
                drawAnimation(GameController.ourInstance().bangAnimation, camera, angle,
                        Gdx.graphics.getDeltaTime() * 0.1f, wound, typeObjects);
            } else {
                wounds.remove(wound);
                checkForEndManyDamageAnimation(GameController.ourInstance().bangAnimation);
                stopWoundAnim();
            }
        }
    }

    /**
     * Drops every popup whose state time has passed the end of the given animation.
     */
    private void checkForEndManyDamageAnimation(Animation<TextureRegion> animation) {
        for (WoundObject wound : wounds) {
            if (animation.isAnimationFinished(wound.getStateTime())) {
                wounds.remove(wound);
            }
        }
    }

    /**
     * Draws one popup, synchronized on this controller: the animation frame as a camera-facing
     * decal, then the text "- damage" with the sprite batch. It sits at x2 - 200 of its cell and
     * 100 before the cell's z centre, so x 1000 and x2 1400 put it at x 1200. It is drawn 500
     * above its y, which rises 80 units per second. A popup without a cell is dropped.
     */
    private synchronized void drawAnimation(Animation<TextureRegion> animation, Camera camera, float angle,
                                            float stateAnimation, WoundObject wound, TypeObjects typeObjects) {
        if (wound.getPosition() != null) {
            Vector3 midPos = new Vector3(wound.getPosition().getX()
                    + (wound.getPosition().getX2() - wound.getPosition().getX() - 200),
                    600,
                    wound.getPosition().getZ()
                            + (wound.getPosition().getZ2() - wound.getPosition().getZ()) / 2 - 100);
            wound.setStateTime(wound.getStateTime() + stateAnimation);
            wound.setY(wound.getY() + Gdx.graphics.getDeltaTime() * 80);

            GameController.ourInstance().decal.setTextureRegion(animation.getKeyFrame(wound.getStateTime()));

            GameController.ourInstance().cameraGroupStrategy.setCamera(camera);

            GameController.ourInstance().decal.setPosition(midPos.x, wound.getY() + 500, midPos.z);
            GameController.ourInstance().decalBatch.setGroupStrategy(GameController.ourInstance().cameraGroupStrategy);
            GameController.ourInstance().decal.setRotation(0, angle, 0);

            GameController.ourInstance().decalBatch.add(GameController.ourInstance().decal);
            // flush draws the decal at once, before the text.
            GameController.ourInstance().decalBatch.flush();

            GameController.ourInstance().spriteBatch.setProjectionMatrix(camera.combined);
            GameController.ourInstance().spriteBatch.getTransformMatrix().idt()
                    .trn(midPos.x + 50, wound.getY() + 500, midPos.z + 25)
                    .rotate(Vector3.X, angle);

            GameController.ourInstance().spriteBatch.begin();
            wound.getLabel().setText("- ".concat(String.valueOf(wound.getDamage())));
            wound.getLabel().draw(GameController.ourInstance().spriteBatch, 1);
            GameController.ourInstance().spriteBatch.end();
        } else {
            removeWoundObject(wound);
            stopWoundAnim();
        }
    }

    /**
     * isDead stays set while any popup is left.
     */
    public void stopWoundAnim() {
        if (wounds.size() == 0)
            isDead = false;
    }

    /**
     * Update animation
     *
     * @param delta delta time
     */
    private void updateAnimation(float delta, Detachment detachment, TypeObjects type) {
        // Advances every model's clip. While the target has units, the attack clip raises
        // GameController.isSmoke once its time passes a type threshold while still at most 0.9:
        // infantry at 0.8 (with the melee sound when music is on), panzers above 0.7, siege
        // weapons at 0.8. Without a live target, only models with a current clip are updated.
        for (int i = 0; i < detachment.getModels().size(); i++) {
            if (targetDetachment != null && targetDetachment.getInfo().size() > 0) {

                detachment.getModels().get(i).getAnimationController().update(delta);

                //add gunpowder
                if (detachment.getModels().size() > 0) {
                    if (detachment.getModels().get(i).getAnimationController().current != null
                            && detachment.getModels().get(i).getAnimationController().current.animation != null) {
                        if (detachment.getModels().get(i).getAnimationController().current.animation.id.contains(Map3DConstants.getAnimationAttackId(type, false))) {
                            if (!GameController.ourInstance().isSmoke && detachment.getModels().get(i).getAnimationController().current.time <= 0.9f) {

                                if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                                    if (detachment.getModels().get(i).getAnimationController().current.time >= 0.8f) {
                                        GameController.ourInstance().isSmoke = true;

                                        if(UserSettingsController.isPlayMusic()) {
                                            GameController.ourInstance().soundManager.playMelee();
                                        }
                                    }
                                } else if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                                    if (detachment.getModels().get(i).getAnimationController().current.time > 0.7f) {
                                        GameController.ourInstance().isSmoke = true;
                                    }
                                } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                                    if (detachment.getModels().get(i).getAnimationController().current.time >= 0.8f) {
                                        GameController.ourInstance().isSmoke = true;
                                    }
                                }

                            }
                        }
                    }
                }
            } else {
                if (detachment.getModels().get(i).getAnimationController().current != null) {
                    detachment.getModels().get(i).getAnimationController().update(delta);
                }
            }
        }
    }

    /**
     * set current anim for unit
     */
    public void setAnimation(Detachment detachment, String idAnimation) {
        // Records the clip id, then plays it once on every model with this controller as listener.
        // Example: a type speed of 4 gives attack and dead clips speed 4 and a walk clip speed 6.
        detachment.setIdAnim(idAnimation);
        for (int i = 0; i < detachment.getModels().size(); i++) {
            //attack or dead play at the base speed, the others are faster
            detachment.getModels().get(i).getAnimationController()
                    .setAnimation(idAnimation, 1, !idAnimation.contains(Map3DConstants.getAnimationAttackId(detachment.getTypeObjects(), false))
                            && !idAnimation.contains(Map3DConstants.getAnimationDeadId(detachment.getTypeObjects())) ?
                            GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()) + 2 : GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()), this);
        }
    }

    /**
     * The ternary covers the whole condition, so with speed-up active every clip runs at speed 2.
     * Without it, attack and dead clips run at 1 and all others at 2. Each clip blends in over 0.2
     * seconds.
     */
    public void setAnimation(Objects target, String idAnimation, TypeObjects type) {
        //start attack or dead speed == 1 unless speed-up is active
        target.getAnimationController().animate(idAnimation, 1, !idAnimation.contains(Map3DConstants.getAnimationAttackId(type, false))
                && !idAnimation.contains(Map3DConstants.getAnimationDeadId(type)) ||
                GameController.ourInstance().isSpeedActive ? 2 : 1, this, 0.2f);
    }

    /**
     * add units from the Player or Enemy country
     *
     * @param side  country side
     */
    public void addUnits(final Side side, final float t, final Vector3 value, final TypeObjects type,
                         int numPanzerUnits, BigInteger power, boolean getRender) {
        //bots get a random number of detachments when none is given
        if (side == Side.BOT && power.compareTo(BigInteger.ZERO) > 0 && numPanzerUnits == 0) {
            numPanzerUnits = MathUtils.random(1, 3);
        }

        // These caps limit the detachment count for small power: below 3, at most 2 detachments;
        // below 2, at most 1. For example, power 2 with 3 requested gives 2 detachments.
        if (power.compareTo(BigInteger.valueOf(3)) < 0
                && numPanzerUnits > 2) {
            numPanzerUnits = 2;
        }
        if (power.compareTo(BigInteger.valueOf(2)) < 0
                && numPanzerUnits > 1) {
            numPanzerUnits = 1;
        }

        // Each iteration builds one detachment. Bombers start on a fixed cell ([0][1] for the
        // player, [8][16] for the bot), boats and submarines on a free water cell, and all others
        // on a free cell of their side.
        for (int i = 0; i < numPanzerUnits; i++) {
            Detachment detachmentPlayer = new Detachment();
            Cell current = null;
            if (type == TypeObjects.Bomber) {
                if (side == Side.PLAYER) {
                    current = GameController.ourInstance().cellController.getCells()[0][1];
                } else {
                    current = GameController.ourInstance().cellController.getCells()[8][16];
                }
            } else if (type == TypeObjects.Boat || type == TypeObjects.Submarine) {
                current = GameController.ourInstance().worldModelsController.getFreeCellForBoat(side, numPanzerUnits);
            } else {
                current = GameController.ourInstance().worldModelsController.getFreeCell(side);
            }

            detachmentPlayer.setSide(side);
            detachmentPlayer.setTypeObjects(type);
            // Power is split so the parts add up to power. With three detachments, the third gets
            // power / 3 rounded up; the others get it rounded down when power % 3 is 1, otherwise
            // the first rounded down and the second rounded up. Example: 10 gives 3, 3, 4, and 11
            // gives 3, 4, 4. With two detachments, 7 gives 3 and 4. A single detachment takes
            // everything.
            if (numPanzerUnits == 3) {
                if (i == 2) {
                    detachmentPlayer
                            .setArmyPotential(
                                    new BigDecimal(power)
                                            .divide(BigDecimal.valueOf(numPanzerUnits), 0, RoundingMode.UP)
                                            .toBigInteger()
                            );
                } else {
                    if (power.intValue() % 3 == 1) {
                        detachmentPlayer
                                .setArmyPotential(
                                        new BigDecimal(power)
                                                .divide(BigDecimal.valueOf(numPanzerUnits), 0, RoundingMode.DOWN)
                                                .toBigInteger()
                                );
                    } else {
                        detachmentPlayer
                                .setArmyPotential(
                                        new BigDecimal(power)
                                                .divide(BigDecimal.valueOf(numPanzerUnits), 0, i == 0 ? RoundingMode.DOWN : RoundingMode.UP)
                                                .toBigInteger()
                                );
                    }
                }
            } else if (numPanzerUnits == 2) {
                detachmentPlayer
                        .setArmyPotential(
                                new BigDecimal(power)
                                        .divide(BigDecimal.valueOf(numPanzerUnits), 0, i == 0 ? RoundingMode.DOWN : RoundingMode.UP)
                                        .toBigInteger()
                        );
            } else {
                detachmentPlayer.setArmyPotential(power);
            }


            // Water units get a side-specific z inside the cell: player boats and submarines 150
            // before the cell's z centre, bot boats 70 past it, and bot submarines 70 past the
            // cell's z.
            float z = 0;
            if ((type == TypeObjects.Boat || type == TypeObjects.Submarine) && side == Side.PLAYER) {
                z = current.getZ2() - (current.getZ2() - current.getZ()) / 2.0f - 150;

            } else if (type == TypeObjects.Boat && side == Side.BOT) {
                z = current.getZ2() - (current.getZ2() - current.getZ()) / 2.0f + 70;

            } else if (type == TypeObjects.Submarine && side == Side.BOT) {
                z = current.getZ() + 70;
            }

            // Infantry get 3 units at potential 3 or more, 2 at potential 2, and 1 below that;
            // every other type has one unit.
            int infantryCount = 1;
            if (type != TypeObjects.Infantryman) {
                infantryCount = 1;
            } else {
                if (detachmentPlayer.getArmyPotential().compareTo(BigInteger.valueOf(3)) >= 0) {
                    infantryCount = 3;
                } else if (detachmentPlayer.getArmyPotential().compareTo(BigInteger.valueOf(2)) < 0) {
                    infantryCount = 1;
                } else if (detachmentPlayer.getArmyPotential().compareTo(BigInteger.valueOf(3)) < 0) {
                    infantryCount = 2;
                } else {
                    infantryCount = power.intValue();
                }
            }

            // Boats and submarines are placed 80 past the cell's x centre at height 5. Other units
            // go on their slot facing LEFT for the bot and RIGHT for the player, using the slot
            // layout for 3 units when the type is Bomber or the potential exceeds 3.
            for (int j = 0; j < infantryCount; j++) {
                if (type == TypeObjects.Boat || type == TypeObjects.Submarine) {
                    detachmentPlayer.addUnitsToDetachment(
                            GameController.ourInstance().worldModelsController.addUnits(type,
                                    new Vector3(current.getX2() - (current.getX2() - current.getX()) / 2.0f + 80, 5, z),
                                    current, t, value, j));
                } else {
                    detachmentPlayer.addUnitsToDetachment(
                            GameController.ourInstance().worldModelsController.addUnits(
                                    type,
                                    controlPointOnMap.getControlPointUnits(
                                            side == Side.BOT ? Position.LEFT : Position.RIGHT,
                                            j,
                                            current,
                                            detachmentPlayer.getTypeObjects() == TypeObjects.Bomber ?
                                                    3 : detachmentPlayer.getArmyPotential()
                                                    .compareTo(BigInteger.valueOf(3)) > 0 ? 3 : infantryCount,
                                            type),

                                    current,
                                    t,
                                    value,
                                    j)
                    );
                }
            }

            // Every unit gets an equal share to ten decimal places, e.g. potential 10 over 3 units
            // gives 3.3333333333 each, along with the full potential. The divisor is the unit
            // count, so at least one unit must have been added above or the division throws
            // ArithmeticException.
            // write info to detachment
            BigDecimal part = new BigDecimal(detachmentPlayer.getArmyPotential())
                    .divide(BigDecimal.valueOf(detachmentPlayer.getInfo().size()), 10, BigDecimal.ROUND_HALF_UP);
            // Every unit also stores the whole starting potential of its detachment.
            BigDecimal fullPower = new BigDecimal(detachmentPlayer.getArmyPotential());
            for (InstancedInfo detachmentInfo : detachmentPlayer.getInfo()) {
                detachmentInfo.setPartDetachmentPotential(part);
                detachmentInfo.setPartStartArmyPotential(fullPower);
                detachmentInfo.setAct(Act.LIVE);
            }

            // The side's list is created on first use.
            if (!baseCollections.containsKey(side)) {
                CopyOnWriteArrayList<Detachment> units = new CopyOnWriteArrayList<>();
                units.add(detachmentPlayer);
                baseCollections.put(side, units);
            } else {
                baseCollections.get(side).add(detachmentPlayer);
            }

            // Effects follow the same rules as setEffect, except that boats and submarines always
            // start with NONE.
            if (type == TypeObjects.Boat || type == TypeObjects.Submarine) {
                detachmentPlayer.setEffect(Effect.NONE);
            } else if (current.getGround() == TypeObjects.Tree) {
                detachmentPlayer.setEffect(Effect.SPY);
            } else if (current.getGround() == TypeObjects.Hill && type == TypeObjects.Infantryman) {
                detachmentPlayer.setEffect(Effect.ATTACK);
            } else if (detachmentPlayer.getTypeObjects() == TypeObjects.Panzer && current.getGround() != TypeObjects.Hill) {
                detachmentPlayer.setEffect(Effect.POWER);
            } else if (detachmentPlayer.getTypeObjects() == TypeObjects.Panzer && current.getGround() == TypeObjects.Hill) {
                detachmentPlayer.setEffect(Effect.NONE);
            } else {
                detachmentPlayer.setEffect(Effect.NONE);
            }

            // Step count, facing and HP are set from the type and side.
            detachmentPlayer.setCellDetachment(current);
            detachmentPlayer.setCountStep(Map3DConstants.getStepsByType(type));
            detachmentPlayer.setDirection(side == Side.BOT ? Position.LEFT : Position.RIGHT);
            detachmentPlayer.updateHpDetachment();

            detachmentPlayer.setEffectSpy(current.getGround() == TypeObjects.Tree);

            // Siege weapons with power 3 or less are lifted 10 units.
            if (power.compareTo(BigInteger.valueOf(3)) <= 0
                    && type == TypeObjects.Siege_Weapon) {

                for (InstancedInfo item : detachmentPlayer.getInfo()) {
                    Vector3 positionUnit = controlPointOnMap.getControlPointUnits(detachmentPlayer.getDirection(),
                            item.getNumberUnitsOnDetachment(), item.getCurrentCell(),
                            detachmentPlayer.getInfo().size(),
                            item.getTypeObjects());

                    positionUnit.y += 10;
                    item.setPosition(positionUnit);
                }
            }

            // On a Hill, siege weapons and infantry with fewer than 3 units are re-placed 50
            // higher, and two-unit infantry come down 10 again. This replaces the lift above,
            // because the slot is recomputed.
            if ((type == TypeObjects.Siege_Weapon
                    || type == TypeObjects.Infantryman && detachmentPlayer.getInfo().size() < 3)
                    && detachmentPlayer.getCellDetachment().getGround() == TypeObjects.Hill) {

                for (InstancedInfo item : detachmentPlayer.getInfo()) {
                    Vector3 positionUnit = controlPointOnMap.getControlPointUnits(detachmentPlayer.getDirection(),
                            item.getNumberUnitsOnDetachment(), item.getCurrentCell(),
                            detachmentPlayer.getInfo().size(),
                            item.getTypeObjects());
                    positionUnit.y += 50;

                    if (type == TypeObjects.Siege_Weapon) {
                        positionUnit.y += 0;
                    } else if (type == TypeObjects.Infantryman
                            && detachmentPlayer.getInfo().size() == 2) {
                        positionUnit.y -= 10;
                    }

                    item.setPosition(positionUnit);
                }
            }

            // Panzers sit 20 below their slot, and bot panzers 20 further in z. On a Hill, bots go
            // 50 up and players 60, so a player panzer on a Hill ends 40 above its slot.
            if (type == TypeObjects.Panzer) {
                for (InstancedInfo item : detachmentPlayer.getInfo()) {
                    Vector3 positionUnit = controlPointOnMap.getControlPointUnits(detachmentPlayer.getDirection(),
                            item.getNumberUnitsOnDetachment(), item.getCurrentCell(),
                            detachmentPlayer.getInfo().size(),
                            item.getTypeObjects());

                    if(side == Side.BOT) {
                        positionUnit.z += 20;
                    } else {
                        positionUnit.z -= 0;
                    }

                    positionUnit.y -= 20;

                    if (detachmentPlayer.getCellDetachment().getGround() == TypeObjects.Hill
                            && side == Side.BOT) {
                        positionUnit.y += 50;
                    }
                    if (detachmentPlayer.getCellDetachment().getGround() == TypeObjects.Hill
                            && side == Side.PLAYER) {
                        positionUnit.y += 60;
                    }
                    item.setPosition(positionUnit);
                }
            }

            // A detachment created without rendering is hidden, flagged not to render and set to
            // TEST.
            if (!getRender) {
                for (int j = 0; j < detachmentPlayer.getInfo().size(); j++) {
                    detachmentPlayer.getInfo().get(j).setVisible(false);
                    detachmentPlayer.getInfo().get(j).setRender(false);
                    detachmentPlayer.setAct(Act.TEST);
                }
            }
        }
    }

    /**
     * add units from the Save 3D after opening the game
     *
     * @param info - saving units for a specific detachment
     */
    public void addUnitsAfterSave(CopyOnWriteArrayList<InstancedInfo> info) {
        // Rebuilds one detachment from its saved units. Units are renumbered 0..n-1 and their
        // parts summed. When the sum truncates to 0 or less, unless it is a dead bomber, the saved
        // rows are deleted and nothing is built. Example: parts of 0.3 and 0.3 sum to 0.6, whose
        // integer part 0 drops the detachment, although the HALF_UP rounding below would have
        // given 1.
        if (info.size() > 0) {
            BigDecimal countPower = BigDecimal.ZERO;

            for (int i = 0; i < info.size(); i++) {
                info.get(i).setNumberUnitsOnDetachment(i);
                info.get(i).setRender(true);
                info.get(i).setVisible(true);
                countPower = countPower.add(info.get(i).getPartDetachmentPotential());
            }

            if (countPower.toBigInteger().compareTo(BigInteger.ZERO) <= 0
                    && !(info.get(0).getTypeObjects() == TypeObjects.Bomber
                    && info.get(0).getAct() == Act.DEAD)) {
                for (InstancedInfo item : info) {
                    DatabaseHelper.update(item.deleteInfo());
                    DatabaseHelper.update(item.deleteData());
                }
                GameEngineController.getSave3DRepository()
                        .removeDetachmentByType(info.get(0).getTypeObjects(), info);
            } else {

                Detachment newDetachment = new Detachment();

                // The cell is looked up in the live grid by the saved column and row, so the
                // detachment shares the grid's Cell object.
                newDetachment.setCellDetachment(GameController.ourInstance()
                        .cellController.getCells()[info.get(0).getCurrentCell().getColumn()]
                        [info.get(0).getCurrentCell().getRow()]);

                newDetachment.setSide(info.get(0).getSide());
                newDetachment.addUnitsToDetachment(info);
                newDetachment.setCountStep(info.get(0).getSteps());
                newDetachment.setTypeObjects(info.get(0).getTypeObjects());

                // TEST stays TEST; DEAD stays DEAD only for bombers; every other act becomes WAIT.
                if (info.get(0).getAct() == Act.TEST) {
                    newDetachment.setAct(Act.TEST);
                } else if (info.get(0).getAct() == Act.DEAD) {
                    if (newDetachment.getTypeObjects() == TypeObjects.Bomber) {
                        newDetachment.setAct(Act.DEAD);
                    } else {
                        newDetachment.setAct(Act.WAIT);
                    }
                } else {
                    newDetachment.setAct(Act.WAIT);
                }

                // Any land or air player detachment clears isBoatAlone.
                if (newDetachment.getTypeObjects() != TypeObjects.Boat
                        && newDetachment.getTypeObjects() != TypeObjects.Submarine
                        && newDetachment.getSide() == Side.PLAYER) {
                    GameController.ourInstance().isBoatAlone = false;
                }

                newDetachment.setDirection(info.get(0).getDirection());
                // Potential is the summed parts rounded half up, so 2.5 becomes 3.
                newDetachment.setArmyPotential(countPower.setScale(0, RoundingMode.HALF_UP).toBigInteger());

                if (!baseCollections.containsKey(newDetachment.getSide())) {
                    CopyOnWriteArrayList<Detachment> units = new CopyOnWriteArrayList<>();
                    units.add(newDetachment);
                    baseCollections.put(newDetachment.getSide(), units);
                } else {
                    baseCollections.get(newDetachment.getSide()).add(newDetachment);
                }

                if (newDetachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                    newDetachment.setEffect(Effect.SPY);
                } else if (newDetachment.getCellDetachment().getGround() == TypeObjects.Hill
                        && newDetachment.getTypeObjects() == TypeObjects.Infantryman) {
                    newDetachment.setEffect(Effect.ATTACK);
                } else if (newDetachment.getTypeObjects() == TypeObjects.Panzer
                        && newDetachment.getCellDetachment().getGround() != TypeObjects.Hill) {
                    newDetachment.setEffect(Effect.POWER);
                } else {
                    newDetachment.setEffect(Effect.NONE);
                }

                newDetachment.setEffectSpy(newDetachment.getCellDetachment().getGround() == TypeObjects.Tree);

                // Living non-boat units get fresh slot positions, and comeBackLastCellPrevValues
                // runs once per unit inside the loop.
                if ((newDetachment.getTypeObjects() != TypeObjects.Boat)
                        && newDetachment.getAct() != Act.DEAD) {
                    for (int i = 0; i < newDetachment.getInfo().size(); i++) {

                        GameController.ourInstance().comeBackLastCellPrevValues(newDetachment);

                        Vector3 positionUnit = controlPointOnMap.getControlPointUnits(newDetachment.getDirection(),
                                i, newDetachment.getCellDetachment(), newDetachment.getInfo().size(),
                                newDetachment.getInfo().get(0).getTypeObjects());

                        newDetachment.getInfo().get(i).setPosition(positionUnit);

                    }
                }

                if (newDetachment.getTypeObjects() == TypeObjects.Bomber
                        && newDetachment.getAct() != Act.DEAD) {
                    newDetachment.correctPosBomber();
                }

                newDetachment.updateHpDetachment();
            }
        }
    }

    /**
     * Moves every model one frame toward its slot in the cell at the end of the current straight
     * run, and reports whether all have arrived. For each model it re-fetches that cell and moves
     * the detachment's index from its old cell to it, in both the Cell objects and the grid. It
     * then updates effects and sets the slot height by type: infantry 110, panzers 15 (with z 50
     * less facing DOWN), siege weapons 50.
     */
    private boolean advanceModels(Detachment detachment, float delta) {
        Position direction = detachment.getDirection();
        Vector3 controlPointVector = new Vector3();
        Cell cell;
        boolean finish = true;

        for (int i = 0; i < detachment.getModels().size(); i++) {
            cell = getLastCellOnDirection(pathTo, detachment);
            int indexDetachment = detachment.getCellDetachment().getIndexDetachment();
            detachment.getCellDetachment().setIndexDetachment(-1);
            GameController.ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
            detachment.setCellDetachment(cell);
            cell.setIndexDetachment(indexDetachment);
            GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow()].setIndexDetachment(indexDetachment);
            // A SPY or POWER effect is kept while the unit stands on a tree cell or has no label.
            // Otherwise the label is shown again and the effect is reset by unit type.
            if ((cell.getGround() == TypeObjects.Tree || detachment.getLabel() == null) &&
                    (detachment.getEffect() == Effect.SPY || detachment.getEffect() == Effect.POWER)) {
            } else {
                detachment.getLabel().setRender(true);
                detachment.setEffectSpy(false);
                if (detachment.getTypeObjects() == TypeObjects.Infantryman ||
                        detachment.getTypeObjects() == TypeObjects.Panzer ||
                        detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    detachment.setEffect(Effect.NONE);
                } else {
                    detachment.setEffect(Effect.POWER);
                }
                setEffect(detachment);
            }
            controlPointVector.set(controlPointOnMap.getControlPointUnits(pathTo.get(indexPath).getPosition(),
                    detachment.getInfo().get(i).getNumberUnitsOnDetachment(), cell, detachment.getModels().size(), detachment.getInfo().get(0).getTypeObjects()));
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                controlPointVector.y = 110;
            } else if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                controlPointVector.y = 15;
                if (detachment.getDirection() == Position.DOWN) {
                    controlPointVector.z = controlPointVector.z - 50;
                }
            } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                controlPointVector.y = 50;
            }
            float x = cell.getX() + (cell.getX2() - cell.getX()) / 2;
            float z = cell.getZ() + (cell.getZ2() - cell.getZ()) / 2;
            center.set(x, 400, z);
            move(detachment.getModels().get(i), controlPointVector, detachment.getInfo().get(i).getTypeObjects());
            //здесь мы задаем точку в которой они должны встать , это вектор controlPointVector - центр куда они идут
            if (detachment.getModels().get(0).getAnimationController().current == null) {
                // When the first model has no clip, the slot is shifted 50 back along the path
                // cell's direction. Example: facing RIGHT with slot x 1000, a model counts as
                // arrived at x 950 without a clip and at 1000 with one. Positions are truncated to
                // int before the test.
                if (pathTo.get(indexPath).getPosition() == Position.RIGHT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x - 50;

                    if (x1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.LEFT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x + 50;
                    if (x1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.TOP) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z + 50;

                    if (z1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z - 50;
                    if (z1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                }
            } else {
                //get z точку, куда нужно приехать. Если точку в и мы врезажимся z > (больше] той, куда приехать,
                // то ничего не делаем, ждем пока приедет.
                if (pathTo.get(indexPath).getPosition() == Position.RIGHT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x;
                    if (x1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.LEFT) {
                    // A siege weapon on a LEFT leg while not facing LEFT finishes when its x rises
                    // to the slot, the opposite test to other units.
                    if (detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon &&
                            direction != Position.LEFT) {
                        int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                        float needTo = controlPointVector.x;
                        if (x1 < needTo) {
                            finish = false;
                        } else {
                            stopAnimation(detachment.getModels().get(i));
                        }
                    } else {
                        int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                        float needTo = controlPointVector.x;
                        if (x1 > needTo) {
                            finish = false;
                        } else {
                            stopAnimation(detachment.getModels().get(i));
                        }
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.TOP) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z;
                    if (z1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z;
                    if (z1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                }
            }
            detachment.updatePosition();
        }

        // Labels move once per call, after all models, toward center.
        updateUIPosition(center, delta);
        return finish;
    }

    /**
     * Replaces the model's transform with three parts: the yaw for the current path cell's
     * direction (0 for a siege weapon going DOWN), a position lerped from where the model is
     * toward vector3 by alpha, and its old scale. Because each frame lerps from the new position,
     * the approach eases: alpha 0.1 covers a tenth of the remaining distance.
     */
    private void move(final Objects objects, Vector3 vector3, TypeObjects typeObjects) {
        Matrix4 matrix4 = new Matrix4();
        float degree = 0;
        Vector3 scale = objects.transform.getScale(new Vector3());

        degree = controlPointOnMap.getDegreesByDirection(pathTo.get(indexPath).getPosition(), typeObjects);
        if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
            if (typeObjects == TypeObjects.Siege_Weapon) {
                degree = 0;
            }
        }
        matrix4.setFromEulerAngles(degree, 0, 0).setTranslation(objects.transform.getTranslation(new Vector3()).lerp(vector3, alpha)).scale(scale.x, scale.y, scale.z);
        objects.transform.set(matrix4);
    }

    /**
     * Requires indexPath to point into path. At -1, get(indexPath) throws.
     */
    public Cell getLastCellOnDirection(ArrayList<Cell> path, Detachment detachment) {
        // When the next path cell changes both row and column, the detachment turns to it, its
        // clips stop, and that cell is returned without moving indexPath. Otherwise the walk clip
        // loops and the end of the straight run is returned. At the last index, the last cell is
        // returned.
        if ((indexPath + 1) <= (path.size() - 1)) {
            if (path.get(indexPath).getRow() != path.get(indexPath + 1).getRow() && path.get(indexPath).getColumn() != path.get(indexPath + 1).getColumn()) {
                detachment.setDirection(path.get(indexPath + 1).getPosition());
                stopAnimation(detachment.getModels());
                return path.get(indexPath + 1);
            } else {
                for (Objects objects : detachment.getModels()) {
                    objects.getAnimationController().setAnimation(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()), -1, GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()), null);
                }
                return getLastCellOnPathWhenPathSmooth(path.get(indexPath), path, detachment);
            }
        } else {
            return path.get(path.size() - 1);
        }
    }

    /**
     * Example: with the current cell at column 2, row 3 and the path continuing (2,4), (2,5),
     * (3,5), the cell (3,5) shares neither row nor column, so indexPath becomes the index of (2,5)
     * and that cell is returned. With no such cell, indexPath jumps to the last index. The
     * detachment always takes the direction stored on the returned cell.
     */
    private Cell getLastCellOnPathWhenPathSmooth(Cell current, ArrayList<Cell> path, Detachment detachment) {
        if ((indexPath + 1) <= (path.size() - 1)) {
            for (int i = indexPath + 1; i < path.size(); i++) {
                // stop on the cell before the first one that shares neither row nor column with the current cell
                if (current.getColumn() != path.get(i).getColumn() && current.getRow() != path.get(i).getRow()) {
                    indexPath = i - 1;
                    detachment.setDirection(path.get(indexPath).getPosition());
                    return path.get(indexPath);
                }
            }
        }
        indexPath = path.size() - 1;
        detachment.setDirection(path.get(indexPath).getPosition());
        return path.get(indexPath);
    }

    /**
     * The instancing shader is initialised before the compile check, so it exists even when the
     * exception is thrown.
     */
    public void initShader() {
        shaderProgram = new ShaderProgram(Gdx.files.internal("shaders/instanced-renderingVert.glsl"), Gdx.files.internal("shaders/instanced-renderingFrag.glsl"));
        instancingShader = new InstancingShader();
        instancingShader.init();
        if (!shaderProgram.isCompiled()) {
            throw new GdxRuntimeException("Shader compile error: " + shaderProgram.getLog());
        }
    }

    /**
     * Boats, bombers and submarines keep their placement; only land units are re-placed for their
     * current direction.
     */
    public void switchDirection(Cell cell, Detachment detachment) {
        if (detachment.getTypeObjects() != TypeObjects.Boat &&
                detachment.getTypeObjects() != TypeObjects.Bomber &&
                detachment.getTypeObjects() != TypeObjects.Submarine) {
            setDetachmentOnDefaultSide(detachment, detachment.getDirection(), cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
        }
    }

    /**
     * Sets up instanced rendering of this type's shared mesh for every unit of both sides: 7
     * floats per unit (attribute i_offset with 3, rt with 4), a per-type vertex scale, and a
     * bounding centre and radius used by FrustumCullingWorld. It then sets each unit's rotation by
     * side and type, copies its data, and refreshes labels, effects, and Hill and submarine
     * positions.
     */
    public void mergeModels(TypeObjects typeObjects) {
        int countInstancedModel = 0;
        Mesh meshByType = ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null);
        for (Map.Entry<Side,CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                countInstancedModel += detachment.getInfo().size();
            }
        }
        meshByType.enableInstancedRendering(true,countInstancedModel,new VertexAttribute(1,3,"i_offset"), new VertexAttribute(2,4,"rt"));
        // 7 floats per instance: 3 for the offset and 4 for the rotation
        offset = BufferUtils.newFloatBuffer(7*countInstancedModel);
        gunsOffset = BufferUtils.newFloatBuffer(7*countInstancedModel);
        float[] modelMatrix = new float[7*countInstancedModel];
        Matrix4 scale = new Matrix4();
        Matrix4 scaleGuns = new Matrix4();
        if(typeObjects == TypeObjects.Infantryman){
            scale.scale(75.0f,75.0f,65.25f);
            scaleGuns.scale(26.25f,26.25f,17.25f);
        }else if(typeObjects == TypeObjects.Siege_Weapon){
            scale.scale(39.899998f,39.899998f,39.899998f);
            scaleGuns.scale(42f,33f,6.7f);
        }else if(typeObjects == TypeObjects.Boat){
            scale.scale(22.5f,30f,37.5f);
        }else if(typeObjects == TypeObjects.Panzer){
            scale.scale(32.175f,32.175f,32.175f);
            scaleGuns.scale(43.875f,39.0f,36.074997f);
        }else if(typeObjects == TypeObjects.Bomber){
            scale.scale(40.462498f,39.975f,18.525f);
        }else{
            scale.scale(37.5f,60.0f,57.0f);
        }
        // Mesh.transform rewrites the vertices in place, so the scale applies to the mesh itself
        // rather than to each instance.
        meshByType.transform(scale);
        WorldObjects worldByType = ModelsCreatorByTypeController.ourInstance().getWorldByType(typeObjects);
        BoundingBox boundingBox = meshByType.calculateBoundingBox();
        Vector3 positionModel = boundingBox.getCenter(new Vector3());
        worldByType.setCenter(positionModel);
        Vector3 sizeModel = new Vector3();
        boundingBox.getDimensions(sizeModel);
        // The radius is half the box diagonal: a box of 3 by 4 by 0 gives 2.5.
        float radiusModel = sizeModel.len() / 2;
        worldByType.setRadius(radiusModel);
        int i = 0;
        for (Map.Entry<Side,CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (int j = 0; j < entry.getValue().size(); j++) {
                for (InstancedInfo instancedInfo : entry.getValue().get(j).getInfo()) {
                    instancedInfo.setBoundingBox(boundingBox);
                    if (entry.getValue().get(j).getSide() == Side.BOT) {
                        // Unless paused, bot siege weapons are moved to the cell's x and z plus
                        // 180.
                        if (entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon && !GameController.ourInstance().isPause) {
                            Vector3 vector3 = new Vector3(instancedInfo.getPosition());
                            vector3.z = entry.getValue().get(j).getCellDetachment().getZ() + 180;
                            vector3.x = entry.getValue().get(j).getCellDetachment().getX() + 180;
                            instancedInfo.setPosition(vector3);
                        }
                        if (instancedInfo.getTypeObjects() != TypeObjects.Boat) {
                            instancedInfo.setRotate((typeObjects == TypeObjects.Siege_Weapon) ? 4.712389f : 0.0f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : -1.5707964f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : -1.5707964f);
                        }else{
                            instancedInfo.setRotate(0.0f, -1.5707964f, -2.3561945f);
                        }
                    } else {
                        if (instancedInfo.getTypeObjects() == TypeObjects.Boat || instancedInfo.getTypeObjects() == TypeObjects.Bomber) {
                            if(instancedInfo.getTypeObjects() != TypeObjects.Bomber){
                                instancedInfo.setRotate(0.0f, -1.5707964f, 1.134464f);
                            }else{
                                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Bomber && !GameController.ourInstance().isPause) {
                                    instancedInfo.setRotate(0.0f, -1.5707964f, 1.6580628f);
                                }
                            }
                        } else {
                            instancedInfo.setRotate((typeObjects == TypeObjects.Siege_Weapon) ? 4.712389f : 0.0f, (typeObjects == TypeObjects.Siege_Weapon) ? 3.1415927f : -1.5707964f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : 1.5707964f);
                            }
                    }
                    // The unit's data array is copied whole; the buffer size assumes 7 floats per
                    // unit.
                    for (int k = 0; k < instancedInfo.getData().length; k++) {
                        modelMatrix[i] = instancedInfo.getData()[k];
                        ++i;
                    }

                }
                changeInstancedRotate(entry.getValue().get(j),ControlPointOnMap.ourInstance().getDegreesByDirection(entry.getValue().get(j).getDirection(),entry.getValue().get(j).getTypeObjects()));
                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Infantryman && entry.getValue().get(j).getCellDetachment().getGround() == TypeObjects.Hill){
                    entry.getValue().get(j).setEffect(Effect.ATTACK);
                }
                // Each living detachment with positive potential gets a label showing its
                // potential and steps; the others get none.
                if(entry.getValue().get(j).getArmyPotential().compareTo(BigInteger.ZERO) > 0
                        && entry.getValue().get(j).getAct() != Act.DEAD) {
                    DetachmentLabel label = new DetachmentLabel(entry.getValue().get(j), String.valueOf(entry.getValue().get(j).getArmyPotential()), entry.getValue().get(j).getCountStep());
                    entry.getValue().get(j).setLabel(label);
                }else{
                    entry.getValue().get(j).setLabel(null);
                }
                // Unless paused, panzers and siege weapons on a Hill are raised 30, bots 10 more,
                // and player siege weapons 15 more.
                if(entry.getValue().get(j).getCellDetachment().getGround() == TypeObjects.Hill && (entry.getValue().get(j).getTypeObjects() == TypeObjects.Panzer || entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon) && !GameController.ourInstance().isPause){
                    for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
                        Vector3 wh = controlPointOnMap.getControlPointUnits(entry.getValue().get(j).getDirection(),
                                entry.getValue().get(j).getInfo().get(k).getNumberUnitsOnDetachment(),entry.getValue().get(j).getInfo().get(k).getCurrentCell(),
                                entry.getValue().get(j).getInfo().size(),entry.getValue().get(j).getTypeObjects());
                        wh.y += 30;
                        if (entry.getValue().get(j).getSide() == Side.BOT)wh.y += 10;
                        if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon){
                            if (entry.getValue().get(j).getSide() == Side.BOT)wh.y -= 0;
                            else wh.y += 15;
                        }
                        entry.getValue().get(j).getInfo().get(k).setPosition(wh);
                    }
                }
                // Unless paused, submarines sit 10 toward z+ for the player and 10 toward z- for
                // the bot.
                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Submarine && !GameController.ourInstance().isPause){
                    for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
                        Vector3 wh = controlPointOnMap.getControlPointUnits(entry.getValue().get(j).getDirection(),
                                entry.getValue().get(j).getInfo().get(k).getNumberUnitsOnDetachment(),entry.getValue().get(j).getInfo().get(k).getCurrentCell(),
                                entry.getValue().get(j).getInfo().size(),entry.getValue().get(j).getTypeObjects());
                        if (entry.getValue().get(j).getSide() == Side.PLAYER)wh.z+=10;
                        else wh.z-=10;
                        entry.getValue().get(j).getInfo().get(k).setPosition(wh);
                    }
                }
            }
        }
        // The buffer is rewound before upload so the mesh reads from the start.
        offset.put(modelMatrix);
        offset.position(0);
        meshByType.setInstanceData(offset);
    }

    /**
     * Flies the projectile of a boat or catapult toward its target cell's centre at height 1.
     * alpha grows by the frame delta once per selected detachment, and the projectile lerps by it
     * from where it is. Once alpha passes 0.4, the shot ends through resetAfterCoreShot in mode 1
     * and alpha restarts; with one detachment at 60 frames per second that takes about 25 frames.
     * Non-boat models must be Catapults.
     */
    private void translateCore(float deltaTimeAnim) {
        for (Detachment detachment : selectedDetachment) {
            alpha += deltaTimeAnim * 1f;
            if (detachment.getTypeObjects() == TypeObjects.Boat) {
                if (((Boat)detachment.getModels().get(0)).getTargetCore() != null) {
                    ((Boat)detachment.getModels().get(0)).getCore().transform.setTranslation(((Boat)detachment.getModels().get(0)).getCore().transform.getTranslation(new Vector3()).lerp(new Vector3(GameController.ourInstance().boatController.currentTarget.getX() + (GameController.ourInstance().boatController.currentTarget.getX2() - GameController.ourInstance().boatController.currentTarget.getX()) / 2f, 1, GameController.ourInstance().boatController.currentTarget.getZ() + (GameController.ourInstance().boatController.currentTarget.getZ2() - GameController.ourInstance().boatController.currentTarget.getZ()) / 2f), alpha));
                }
            } else {
                if (((Catapult)detachment.getModels().get(0)).getTargetCore() != null) {
                    ((Catapult)detachment.getModels().get(0)).getCore().transform.setTranslation(((Catapult)detachment.getModels().get(0)).getCore().transform.getTranslation(new Vector3()).lerp(new Vector3(GameController.ourInstance().catapultController.target.getX() + (GameController.ourInstance().catapultController.target.getX2() - GameController.ourInstance().catapultController.target.getX()) / 2f, 1, GameController.ourInstance().catapultController.target.getZ() + (GameController.ourInstance().catapultController.target.getZ2() - GameController.ourInstance().catapultController.target.getZ()) / 2f), alpha));
                }
            }
            if (alpha > 0.4f) {
                if(isAttackBoat == 1){
                    resetAfterCoreShot(selectedDetachment.get(0));
                }
                alpha = 0.0f;
                isAttack = false;
            }
        }
    }

    /**
     * Ends a shot. When not paused and the behaviour is 0 or 2, it triggers the explosion on the
     * target held by the type's controller, or on finishCellTree. It plays the bang sound for
     * bombers, boats and submarines and the panzer sound for others, sets isAttackBoat to 0, and
     * resolves damage through removeCore. On the player's turn, a non-bomber detachment returns to
     * WAIT and the selection, including the saved one, is cleared.
     */
    public void resetAfterCoreShot(Detachment detachment){
        detachment.setIdAnim(null);
        isPlayerQueue = true;
        if(!GameController.ourInstance().isPause) {
            if (GameController.ourInstance().currentBehavior == 0 ||
                    GameController.ourInstance().currentBehavior == 2) {
                if (detachment.getTypeObjects() == TypeObjects.Boat && GameController.ourInstance().boatController.currentTarget != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().boatController.currentTarget);
                else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && GameController.ourInstance().catapultController.target != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().catapultController.target);
                else if (detachment.getTypeObjects() == TypeObjects.Bomber && GameController.ourInstance().bomberController.target != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().bomberController.target);
                else if (detachment.getTypeObjects() == TypeObjects.Submarine && GameController.ourInstance().submarineController.targetDetachment != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().submarineController.targetDetachment.getCellDetachment());
                else if (detachment.getTypeObjects() == TypeObjects.Panzer && GameController.ourInstance().panzerController.targetDetachment != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().panzerController.targetDetachment.getCellDetachment());
                else GameController.ourInstance().setExplosionBang(GameController.ourInstance().finishCellTree);
            }
        }
        if(UserSettingsController.isPlayMusic() && (detachment.getTypeObjects() == TypeObjects.Bomber || detachment.getTypeObjects() == TypeObjects.Boat|| detachment.getTypeObjects() == TypeObjects.Submarine)){
            GameController.ourInstance().soundManager.playBang();
        }else if(UserSettingsController.isPlayMusic()) GameController.ourInstance().soundManager.playPanzer();
        isAttackBoat = 0;
        removeCore(detachment);
        GameController.ourInstance().isGoPlayer = false;
        if(GameController.ourInstance().isQueuePlayer && detachment.getTypeObjects() != TypeObjects.Bomber)  {
            detachment.setAct(Act.WAIT);
            GameController.ourInstance().unSelectedCell(null);
            GameController.ourInstance().setToNullSelectedCell();
            GameController.ourInstance().cellController.setSelectedCell(null);
            UserSettingsController.saveSelectedCell(-1, -1);
        }
    }

    /**
     * Makes every bot detachment with tree cover visible again, units and label.
     */
    public void showDetachmentsBot(){
        if(baseCollections.get(Side.BOT) != null) {
            for (Detachment detachment : baseCollections.get(Side.BOT)) {
                if (detachment.getEffect() == Effect.SPY) {
                    for (InstancedInfo instancedInfo : detachment.getInfo()) {
                        instancedInfo.setRender(true);
                    }
                    if (detachment.getLabel() != null)
                        detachment.getLabel().setRender(true);
                }
            }
        }
    }

    /**
     * Draws one frame for one unit type. In order: the walk step and finish marker, the projectile
     * flight in mode 1, fight clips, culling and the instance cache unless in low-FPS mode, the
     * bomber plane, the bomber range circle, the instanced mesh, and last the animated models of
     * selected detachments through modelBatch. Any exception is logged and the rest of the frame
     * is skipped.
     */
    public void render(ModelBatch modelBatch, float deltaTimeAnim, Camera perspectiveCamera, Environment environment,  TypeObjects typeObjects, TypeObjects typeObjectsGuns){
        if(GameController.ourInstance().isGameRunning()) {
            try {
                // The delta is capped at 0.1 seconds, so a 0.5-second hitch advances like 0.1 and
                // units do not jump.
                float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 10f);
                if (isMove) {
                    if(GameController.ourInstance().isQueuePlayer)GameController.ourInstance().isGoPlayer = isMove;
                    // The finish-cell marker is drawn only for a plain move, not an attack.
                    if (!isAttack && isAttackBoat == 2) {
                        modelBatch.render(GameController.ourInstance().getFinishCellModel());
                    }
                    if (isAttackBoat == 2) translate(delta);
                    for (Detachment detachment : selectedDetachment) {
                        updateAnimation(delta, detachment,typeObjects);
                    }
                }
                if (isAttackBoat == 1)
                    translateCore(delta);
                if (isFight) updateFightingAnimation(delta,typeObjects);
                if (!Map3DConstants.isLowFPS) {
                    FrustumCullingWorld(perspectiveCamera);
                    reBuildVisibleCache(typeObjects);
                }
                // For bombers, the plane mesh is drawn first with alpha blending, then the bomber
                // mesh with the same shader.
                if(typeObjects == TypeObjects.Bomber && baseCollections.size()>0){
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(true);
                    shaderProgram.begin();
                    shaderProgram.setUniformf("light", 0.8f, 0.8f, 0.8f, 1f);
                    shaderProgram.setUniformMatrix("u_projViewTrans", perspectiveCamera.combined);
                    TextureFactory.ourInstance().getTextureByType(typeObjects,null).bind();
                    Gdx.gl.glEnable(GL20.GL_BLEND);
                    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
                    GameController.ourInstance().bomberController.plane.render(shaderProgram,GL20.GL_TRIANGLES);
                    Gdx.gl.glDisable(GL20.GL_BLEND);
                    shaderProgram.end();
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                    TextureFactory.ourInstance().getTextureByType(typeObjects,null).bind();
                    ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects,null).render(shaderProgram, GL20.GL_TRIANGLES);
                    shaderProgram.end();
                }
                if(typeObjects == TypeObjects.Bomber && GameController.ourInstance().selectedDetachments != null) {
                    if (GameController.ourInstance().selectedDetachments.getTypeObjects() == TypeObjects.Bomber) {
                        GameController.ourInstance().cloudBorderController.renderCircle(modelBatch);
                        // modelBatch is ended and restarted after the circle, which flushes it
                        // before the instanced draws that follow.
                        modelBatch.end();
                        modelBatch.begin(perspectiveCamera);
                    }
                }
                if (baseCollections.size() > 0 && offset != null){
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(true);
                    shaderProgram.begin();
                    // Boats are lit slightly darker, at 0.70 instead of 0.8.
                    if (typeObjects != TypeObjects.Boat)
                        shaderProgram.setUniformf("light", 0.8f, 0.8f, 0.8f, 1f);
                    else shaderProgram.setUniformf("light", 0.70f, 0.70f, 0.70f, 1f);
                    shaderProgram.setUniformMatrix("u_projViewTrans", perspectiveCamera.combined);
                    TextureFactory.ourInstance().getTextureByType(typeObjects, null).bind();
                    ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null).render(shaderProgram, GL20.GL_TRIANGLES);
                    shaderProgram.end();
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                }
                if (selectedDetachment.size() > 0 && !GameController.ourInstance().isPause) {
                    for (Detachment detachment : selectedDetachment) {
                        for (Objects i : detachment.getModels()) {
                            // Outside interactive steps, each selected detachment's label is shown
                            // unless it is flying.
                            if(GameController.ourInstance().interactiveController.getStep() == -1 && detachment.getLabel() != null && detachment.getAct() != Act.FLY) {
                                detachment.getLabel().setRender(true);
                            }
                            modelBatch.render(i);
                        }
                    }
                }
            }catch (Exception e){
                Gdx.app.log("Error3D",e.getMessage() + "   " + KievanLog.getJumpMethod());
            }
        }
    }

    /**
     * When more than one detachment is selected and the first belongs to the side not in turn, the
     * list is reversed; with two detachments, that puts the moving side first.
     */
    private void setToFirstPositionDetachmentWhoNowMove() {
        if(selectedDetachment.size() > 1 && ((GameController.ourInstance().isQueuePlayer &&
                selectedDetachment.get(0).getSide() == Side.BOT)|| (!GameController.ourInstance().isQueuePlayer && selectedDetachment.get(0).getSide() == Side.PLAYER))) {
            ArrayList<Detachment> copy = new ArrayList<>(selectedDetachment);
            Collections.reverse(copy);
            selectedDetachment.clear();
            selectedDetachment.addAll(copy);
            copy.clear();
        }
    }

    /**
     * Sets the start point of each model's muzzle smoke. The bone's world position (hand.R.001 for
     * infantry, Bone.009 otherwise) comes from the model transform times the bone transform. It is
     * then pushed forward by the facing: infantry by 200 in x and 150 in z, siege weapons by 330
     * and 180 up, panzers by per-direction amounts. Infantry, siege and panzer models must be
     * Shooter, Catapult and Panzer.
     */
    public void setStartPositionSmoke(Detachment detachment) {
        Matrix4 headTransform = new Matrix4();
        Matrix4 modelTransform = new Matrix4();

        for (Objects mInstance : detachment.getModels()) {
            Node headShooter01 = mInstance.getNode(detachment.getTypeObjects() == TypeObjects.Infantryman ? "hand.R.001" :
                    "Bone.009", true);
            Vector3 headPosition01 = headShooter01.globalTransform.getTranslation(new Vector3());

            //create a transforms
            headTransform.set(headPosition01, headShooter01.globalTransform.getRotation(new Quaternion(), true));

            //multiply all transforms
            Vector3 translate = modelTransform.set(mInstance.transform.getTranslation(new Vector3()),
                    mInstance.transform.getRotation(new Quaternion(), true)).mul(headTransform).getTranslation(new Vector3());

            if(detachment.getTypeObjects() == TypeObjects.Infantryman) {
                Shooter shooter = (Shooter) mInstance;
                shooter.addSmoke();
                if (detachment.getDirection() == Position.RIGHT || detachment.getDirection() == Position.VERTICAL_RIGHT) {
                    translate.x += 200;
                } else if (detachment.getDirection() == Position.LEFT || detachment.getDirection() == Position.VERTICAL_LEFT) {
                    translate.x -= 200;
                } else if (detachment.getDirection() == Position.TOP || detachment.getDirection() == Position.HORIZONTAL_TOP) {
                    translate.z -= 150;
                } else if (detachment.getDirection() == Position.DOWN || detachment.getDirection() == Position.HORIZONTAL_DOWN) {
                    translate.z += 150;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_RIGHT) {
                    translate.x+= 200;
                    translate.z-= 150;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_LEFT) {
                    translate.x-= 200;
                    translate.z-= 150;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_RIGHT) {
                    translate.x+= 200;
                    translate.z+= 150;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_LEFT) {
                    translate.x-= 200;
                    translate.z+= 150;
                }
                shooter.setPositionSmoke(translate);
            } else if(detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                Catapult catapult = (Catapult) mInstance;
                catapult.addSmoke();
                translate.y += 180;
                if (detachment.getDirection() == Position.RIGHT || detachment.getDirection() == Position.VERTICAL_RIGHT) {
                    translate.x += 330;
                } else if (detachment.getDirection() == Position.LEFT || detachment.getDirection() == Position.VERTICAL_LEFT) {
                    translate.x -= 330;
                } else if (detachment.getDirection() == Position.TOP || detachment.getDirection() == Position.HORIZONTAL_TOP) {
                    translate.z -= 330;
                } else if (detachment.getDirection() == Position.DOWN || detachment.getDirection() == Position.HORIZONTAL_DOWN) {
                    translate.z += 330;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_RIGHT) {
                    translate.x+= 330;
                    translate.z-= 330;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_LEFT) {
                    translate.x-= 330;
                    translate.z-= 330;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_RIGHT) {
                    translate.x+= 330;
                    translate.z+= 330;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_LEFT) {
                    translate.x-= 330;
                    translate.z+= 330;
                }
                catapult.setPositionSmoke(translate);
            } else if(detachment.getTypeObjects() == TypeObjects.Panzer) {
                Panzer panzer = (Panzer) mInstance;
                panzer.addSmoke();
                if (detachment.getDirection() == Position.RIGHT || detachment.getDirection() == Position.VERTICAL_RIGHT) {
                    translate.x += 200;
                    translate.z -= 150;
                } else if (detachment.getDirection() == Position.LEFT || detachment.getDirection() == Position.VERTICAL_LEFT) {
                    translate.x -= 200;
                    translate.z += 150;
                } else if (detachment.getDirection() == Position.TOP || detachment.getDirection() == Position.HORIZONTAL_TOP) {
                    translate.x -= 170;
                    translate.z -= 180;
                } else if (detachment.getDirection() == Position.DOWN || detachment.getDirection() == Position.HORIZONTAL_DOWN) {
                    translate.x += 170;
                    translate.z += 180;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_RIGHT) {
                    translate.x+= 100;
                    translate.z-= 250;
                } else if (detachment.getDirection() == Position.DIAGONAL_TOP_LEFT) {
                    translate.x-= 200;
                    translate.z-= 50;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_RIGHT) {
                    translate.x+= 200;
                    translate.z+= 100;
                } else if (detachment.getDirection() == Position.DIAGONAL_DOWN_LEFT) {
                    translate.z+= 250;
                }
                panzer.setPositionSmoke(translate);
            }
        }
    }

    /**
     * Popups are only drawn while isDead is set.
     */
    public void renderDamageAnimation(Camera camera, TypeObjects typeObjects) {
        if(isDead) {
            renderWoundAnimation(camera, GameController.ourInstance().getCurrentAxis(), typeObjects);
        }
    }

    /**
     * Starts a move or attack along path. It resets the path state, orders the selection, and
     * finds the target at the path's end (the interactive bot during interactive steps), or else
     * saves that end cell as finishCellTree. Infantry attack in place; siege weapons and panzers
     * turn and fire at the target or the empty cell. A plain move copies the path, charges steps,
     * starts the looped walk clip, sets isMove and schedules a 12-second fallback. An empty path
     * just ends the selection.
     */
    protected void moveUnits(ArrayList<Cell> path, boolean isAttack, Detachment detachment) {
        indexPath = 0;
        pathTo.clear();
        alpha = 0f;
        countAnim = 0;
        if(GameController.ourInstance().finishCellTree != null) {
            GameController.ourInstance().finishCellTree = null;
        }
        setToFirstPositionDetachmentWhoNowMove();
        if (path.size() > 0) {
            this.isAttack = isAttack;
            this.targetDetachment = GameController.ourInstance().interactiveController.getStep() == -1 ?
                    getDetachmentByIndex(path.get(path.size() - 1).getIndexDetachment()) :
                    GameController.ourInstance().interactiveController.getBot();
            if(targetDetachment != null) {
                GameController.ourInstance().isCalcDamage = 0;
                // Except for bombers, the target's cell reference is replaced by the path's last
                // cell object.
                if(targetDetachment.getTypeObjects() != TypeObjects.Bomber) {
                    targetDetachment.setCellDetachment(path.get(path.size() - 1));
                    targetDetachment.getCellDetachment().setIndexDetachment(path.get(path.size() - 1).getIndexDetachment());
                }
            } else {
                GameController.ourInstance().finishCellTree = path.get(path.size() - 1);
            }

            // Types other than siege weapons, panzers and boats attack only a distinct target;
            // without one they make a plain move. For a Boat, neither attack branch below runs.
            if(detachment.getTypeObjects() != TypeObjects.Siege_Weapon && detachment.getTypeObjects() != TypeObjects.Panzer
                    && detachment.getTypeObjects() != TypeObjects.Boat) {
                if(targetDetachment == null || detachment == targetDetachment) {
                    isAttack = false;
                }
            }

            if(isAttack) {
                // Infantry fight without walking: both sides turn, the smoke is placed, the attack
                // clip starts and isFight is set while isMove stays false.
                if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                    targetDetachment.addBones();
                    // The label is shown only for a bot detachment standing on a tree
                    // cell.
                    if(detachment.getLabel() != null && detachment.getSide() == Side.BOT && detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                        detachment.getLabel().setRender(true);
                    }
                    setDetachmentToFightPosition(detachment, targetDetachment);
                    switchDirection(detachment.getCellDetachment(), detachment);
                    switchDirection(targetDetachment.getCellDetachment(), targetDetachment);
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                    changeInstancedRotate(targetDetachment, controlPointOnMap.getDegreesByDirection(targetDetachment.getDirection(), targetDetachment.getTypeObjects()));
                    stopAnimation(detachment.getModels());
                    isMove = false;
                    isPlayerQueue = true;
                    countAnim = detachment.getInfo().size();
                    detachment.setAct(Act.ATTACK);
                    setStartPositionSmoke(detachment);
                    setAnimation(detachment,  Map3DConstants.getAnimationAttackId(detachment.getTypeObjects(), false));
                    isFight = true;
                } else if(detachment.getTypeObjects() == TypeObjects.Siege_Weapon || detachment.getTypeObjects() == TypeObjects.Panzer) {
                    if(targetDetachment != null) {
                        targetDetachment.addBones();
                        setDetachmentToFightPosition(detachment, targetDetachment);
                        switchDirection(detachment.getCellDetachment(), detachment);
                        switchDirection(targetDetachment.getCellDetachment(), targetDetachment);
                        changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                        changeInstancedRotate(targetDetachment, controlPointOnMap.getDegreesByDirection(targetDetachment.getDirection(), targetDetachment.getTypeObjects()));

                    } else {
                        // temporary target standing on the empty cell, only used to turn towards it
                        targetDetachment = new Detachment();
                        targetDetachment.setCellDetachment(GameController.ourInstance().finishCellTree);
                        targetDetachment.setTypeObjects(TypeObjects.Nothing);
                        setDetachmentToFightPosition(detachment, targetDetachment);
                        changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                        // The first model is also pointed straight at the point (x, 0, z) of the
                        // empty cell.
                        setDirection(detachment.getModels().get(0), new Vector3(GameController.ourInstance().finishCellTree.getX(), 0, GameController.ourInstance().finishCellTree.getZ()));
                        targetDetachment = null;
                    }
                    if (UserSettingsController.isPlayMusic()) GameController.ourInstance().soundManager.playPanzer();
                    setStartPositionSmoke(detachment);
                    stopAnimation(detachment.getModels());
                    alpha = 0f;
                    alpha2 = 0f;
                    countAnim = detachment.getInfo().size();
                    setAnimation(detachment,  Map3DConstants.getAnimationAttackId(detachment.getTypeObjects(), false));
                    detachment.setAct(Act.ATTACK);

                    // The projectile aims at the centre of the target's cell, or of the empty
                    // cell, at height 1.
                    if (targetDetachment != null && GameController.ourInstance().finishCellTree == null) {
                        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                            ((Catapult) detachment.getModels().get(0)).setTargetCore(new Vector3(
                                    targetDetachment.getCellDetachment().getX() + (targetDetachment.getCellDetachment().getX2() - targetDetachment.getCellDetachment().getX()) / 2f, 1f,
                                    targetDetachment.getCellDetachment().getZ() + (targetDetachment.getCellDetachment().getZ2() - targetDetachment.getCellDetachment().getZ()) / 2f
                            ));
                        } else {
                            ((Panzer) detachment.getModels().get(0)).setTargetCore(new Vector3(
                                    targetDetachment.getCellDetachment().getX() + (targetDetachment.getCellDetachment().getX2() - targetDetachment.getCellDetachment().getX()) / 2f, 1f,
                                    targetDetachment.getCellDetachment().getZ() + (targetDetachment.getCellDetachment().getZ2() - targetDetachment.getCellDetachment().getZ()) / 2f
                            ));
                        }
                    } else {
                        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                            ((Catapult) detachment.getModels().get(0)).setTargetCore(new Vector3(
                                    GameController.ourInstance().finishCellTree.getX() + (GameController.ourInstance().finishCellTree.getX2() - GameController.ourInstance().finishCellTree.getX()) / 2f, 1f,
                                    GameController.ourInstance().finishCellTree.getZ() + (GameController.ourInstance().finishCellTree.getZ2() - GameController.ourInstance().finishCellTree.getZ()) / 2f
                            ));
                        } else {
                            ((Panzer) detachment.getModels().get(0)).setTargetCore(new Vector3(
                                    GameController.ourInstance().finishCellTree.getX() + (GameController.ourInstance().finishCellTree.getX2() - GameController.ourInstance().finishCellTree.getX()) / 2f, 1f,
                                    GameController.ourInstance().finishCellTree.getZ() + (GameController.ourInstance().finishCellTree.getZ2() - GameController.ourInstance().finishCellTree.getZ()) / 2f
                            ));
                        }
                    }

                    isMove = false;
                    isFight = true;
                }

            } else {
                // For a plain move, the finish marker goes to the path's last cell and center
                // starts at the detachment's current cell.
                GameController.ourInstance().setPositionFinishCellModel(new Vector3(path.get(path.size() - 1).getX(), path.get(path.size() - 1).getY(), path.get(path.size() - 1).getZ()));
                center.set(detachment.getCellDetachment().getX() + (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2f, 400f, detachment.getCellDetachment().getZ() + (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2f);
                pathTo.addAll(path);
                alpha = 0f;
                alpha2 = 0f;
                isAttackBoat = 2;
                detachment.setAct(Act.MOVE);

                // Step cost: a path that starts at the current cell does not charge that cell, so
                // 3 steps and a path (current, a, b) leave 1. A path not starting there charges
                // every cell, so 3 steps and (a, b) also leave 1. A non-siege detachment whose
                // steps equal the path length, with a path starting diagonally from it, ends with
                // 0.
                if(detachment.getTypeObjects() != TypeObjects.Siege_Weapon && detachment.getCountStep() == path.size() && path.get(0).getColumn() !=
                        detachment.getCellDetachment().getColumn() && path.get(0).getRow() != detachment.getCellDetachment().getRow()) {
                    detachment.setCountStep(0);
                } else if(path.get(0).getColumn() == detachment.getCellDetachment().getColumn() && path.get(0).getRow() ==
                        detachment.getCellDetachment().getRow()) {
                    detachment.setCountStep((detachment.getCountStep() + 1) - path.size());
                } else {
                    detachment.setCountStep(detachment.getCountStep() - path.size());
                }

                // With no steps left, the detachment may not act again this turn.
                if(detachment.getCountStep() == 0) {
                    detachment.setAllowed(false);
                }
                detachment.setIdAnim(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()));
                for (Objects mInstance : detachment.getModels()) {
                    mInstance.getAnimationController().setAnimation(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()),
                            -1,
                            GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()), null);
                }
                // Siege weapons and panzers are turned to the first leg's direction before
                // walking.
                if(detachment.getTypeObjects() == TypeObjects.Siege_Weapon || detachment.getTypeObjects() == TypeObjects.Panzer) {
                    setDetachmentOnDefaultSide(detachment, path.get(0).getPosition(),
                            detachment.getCellDetachment(),
                            Vector3.Y,
                            controlPointOnMap.getDegreesByDirection(path.get(0).getPosition(),
                                    detachment.getTypeObjects()));
                }
                isMove = true;
                // fallback: finish the move after 12 seconds if it has not ended yet
                move = Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // Jumps to the last path index so onPathStepEnd treats the move as finished even
                        // if the walk never got there. The task is kept in move.
                        indexPath = path.size() - 1;
                        onPathStepEnd(true, detachment);
                    }
                }, 12);
            }
        } else {
            // With an empty path, the selection ends, and on the player's turn the turn button
            // comes back.
            detachment.removeBones(true);
            GameController.ourInstance().setMovingUnits(false);
            GameController.ourInstance().setToNullSelectedCell();
            if(GameController.ourInstance().isQueuePlayer) {
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
                });
            }
        }
    }

    // Angles are in radians; degrees are converted with 0.017453292 (PI / 180).
    public void changeInstancedRotate(Detachment detachment, float degrees) {
        // DEAD units lie with a fixed rotation per side. Player and bot boats and submarines get a
        // fixed rotation on their first unit only. Other non-siege units turn about z by degrees,
        // so 90 gives about 1.5708. Siege weapons turn about y by degrees + 90, so 90 gives about
        // 3.1416, with a fixed x tilt.
        if (detachment.getAct() == Act.DEAD) {
            for (InstancedInfo info : detachment.getInfo()) {
                info.setRotate(0f, -1.7453293f,
                        detachment.getSide() == Side.BOT ? -2.3561945f : 0.7853982f);
            }
        } else {
            if ((detachment.getTypeObjects() == TypeObjects.Boat || detachment.getTypeObjects() == TypeObjects.Submarine) && detachment.getSide() == Side.PLAYER) {
                detachment.getInfo().get(0).setRotate(0f, -1.5707964f, 0.7853982f);
            } else {
                if ((detachment.getTypeObjects() == TypeObjects.Boat || detachment.getTypeObjects() == TypeObjects.Submarine) && detachment.getSide() == Side.BOT) {
                    detachment.getInfo().get(0).setRotate(0f, -1.5707964f, -2.3561945f);
                } else {
                    for (InstancedInfo info : detachment.getInfo()) {
                        info.setRotate(detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? 0 : -1.5707964f, detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? 0 : (degrees + 90f) * 0.017453292f, detachment.getTypeObjects() != TypeObjects.Siege_Weapon ? degrees * 0.017453292f : 0f);
                    }
                }
            }
        }
    }

    /**
     * Turns the selected detachments and targetDetachment to face each other by comparing cells. A
     * selected detachment in a lower row of the same column faces RIGHT and the target LEFT; a
     * higher row gives the reverse. The same row with a higher column gives DOWN and TOP; every
     * other case gives TOP and DOWN. Selected models turn relative to their rotation through
     * setDegrees, the target through its instanced rotation. With no selection, the same rules use
     * GameController's selected cell and selectedDetachments, both turned with setDegrees.
     */
    private void FaceToFace() {
        Detachment detachment = targetDetachment;
        if (selectedDetachment.size() > 0) {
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
     * Rotates the model to look at target while keeping its position and scale. The direction from
     * the model to target is normalised and negated, turned into a look-at rotation with up (0,
     * -1, 0), and rolled 180 degrees about z. target is changed in place by sub.
     */
    public void setDirection(Objects objects, Vector3 target) {
        Vector3 position = new Vector3();
        Vector3 loc = new Vector3();
        Vector3 scale = new Vector3();
        Vector3 pos = new Vector3();
        position.set(objects.transform.getTranslation(new Vector3()));
        loc.set(objects.transform.getTranslation(new Vector3()));
        scale.set(objects.transform.getScale(new Vector3()));
        pos.set(target.sub(position).nor());
        pos.set(-pos.x, -pos.y, -pos.z);
        Matrix4 matrix = new Matrix4();
        Quaternion quat = new Quaternion();
        matrix.setToLookAt(pos, new Vector3(0, -1, 0));
        matrix.rotate(0, 0, 1, 180);
        matrix.getRotation(quat);
        objects.transform.set(loc, quat).scale(scale.x, scale.y, scale.z);
    }

    /**
     * Renumbers units 0..n-1 after removals, since slot positions are looked up by this number.
     */
    public void updateIndex(Detachment detachment) {
        for (int i = 0; i < detachment.getInfo().size(); i++) {
            detachment.getInfo().get(i).setNumberUnitsOnDetachment(i);
        }
    }

    /**
     * Turns a detachment that faces the board edge it stands on back inward: column 0 facing TOP
     * turns DOWN, column 9 facing DOWN turns TOP, row 0 facing LEFT turns RIGHT, and row 17 facing
     * RIGHT turns LEFT.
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
     * Replaces every collection and the label point with new objects rather than emptying the old
     * ones, then resets the flags through clear. The shaders built in the constructor are kept.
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
     * Clears the clip on each model and updates it once, so the change applies before the next
     * frame.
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
     * Prepares a boat shot at finishCellTree. Unless a fight has already started (isPlayerQueue),
     * a ten-second fallback resets the detachment and resolves damage against targetDetachment.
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
     * Aims the projectile at the centre of the cell at height 1 and returns the stored target.
     * Non-boat models must be Catapults.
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
     * Starts a catapult or boat shot at secondDetachment, using the detachment found from
     * GameController's selected cell. The projectile is parked at x -2000, out of view, until its
     * flight starts; isAttackBoat 0 keeps translateCore idle until mode 1 is set.
     */
    public void startAnimationCatapult(Detachment secondDetachment) {
        Detachment detachment = getDetachmentByIndex(GameController.ourInstance().selectedDetachments.getCellDetachment().getIndexDetachment());
        isAttackBoat = 0;
        targetDetachment = secondDetachment;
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
     * Same as the overload above, but aimed at an empty cell stored as finishCellTree.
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
     * Searches one side across the type controllers in the order infantry, panzer, bomber, boat,
     * submarine, catapult, and returns the first detachment whose cell has index, else null.
     * Unlike the one-argument form, -1 is searched like any other index.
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
     * Searches both sides in the order infantry, panzer, bomber, submarine, boat, catapult; index
     * -1 returns null at once.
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

	/**
	 * Saves every unit of both sides to the 3D save repository.
	 */
	public void insertFirstDataToDb() {
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
				}
			}
		}
	}

	/**
	 * Numbers this controller's detachments of side one after another from index + 1, writes each
	 * number to the detachment's cell, the grid and every unit's cell, and saves each unit.
	 * Returns the last number so the next call continues from it: index 4 with two detachments
	 * gives 5 and 6 and returns 6. Units take the number as their detachment id only when no saved
	 * world exists.
	 */
	public int setIndex(int index, Side side) {
		if (baseCollections.get(side) != null) {
			for (Detachment detachment : baseCollections.get(side)) {
				index++;
				detachment.getCellDetachment().setIndexDetachment(index);

				GameController.ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(index);

				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					instancedInfo.getCurrentCell().setIndexDetachment(index);
					if (!GameEngineController.getSave3DRepository().isSavedWorld())
						instancedInfo.setIdDetachment(instancedInfo.getCurrentCell().getIndexDetachment());

					GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
				}
			}
		}

		// The target's cell index is re-read from the grid so it matches the new numbering.
		if (targetDetachment != null) {
			if (targetDetachment.getCellDetachment().getIndexDetachment() > -1) {
				targetDetachment.getCellDetachment().setIndexDetachment(GameController.ourInstance().cellController.getCells()[targetDetachment.getCellDetachment().getColumn()][targetDetachment.getCellDetachment().getRow()].getIndexDetachment());
			}
		}

		return index;
	}

	/**
	 * Stops everything for a pause: timers, popups and flags. A detachment still walking is
	 * finished at once at its path end; the others lose their bones, fully when the last fight
	 * ended with no losses (isCalcDamage -1). Every clip is stopped.
	 */
	public void pause() {
		isAttackBoat = 2;
		countAnim = 0;
		alpha = 0;
		alpha2 = 0;
		resetTimer();
		isDead = false;
		isMove = false;
		wounds.clear();
		cancelTimerFight();

		for (Detachment detachment : selectedDetachment) {
			if (detachment.getAct() == Act.MOVE || detachment.getAct() == Act.MOVE_AND_ATTACK) {
				if (pathTo.size() > 0) {
					// onPathStepEnd works on the final path element, so indexPath is set to the last index
					// first.
					indexPath = pathTo.size()-1;
					onPathStepEnd(true, detachment);
					// Must run after onPathStepEnd, because it frees the path cells the moving detachment
					// had reserved.
					setFreeCellAfterPause();
				} else if (detachment.getAct() == Act.MOVE && pathTo.size() == 0) {
					detachment.removeBones(true);
				} else {
					detachment.removeBones(GameController.ourInstance().isCalcDamage == -1);
				}
			} else {
				detachment.removeBones(GameController.ourInstance().isCalcDamage == -1);
			}

			for (Objects objects : detachment.getModels()) {
				if (objects.getAnimationController() != null) {
					detachment.setIdAnim(null);
					stopAnimation(objects);
				}
			}
		}
		isFight = false;
	}

	/**
	 * Frees every cell of the path except the last, where the detachment now stands.
	 */
	private void setFreeCellAfterPause() {
		for (int i = 0; i < pathTo.size()-1; i++) {
			GameController.ourInstance().cellController.getCells()[pathTo.get(i).getColumn()][pathTo.get(i).getRow()].setIndexDetachment(-1);
		}
	}

	/**
	 * Puts every detachment of both sides back on its saved cell values and position; always
	 * returns false.
	 */
	public boolean resume() {
		GameController.ourInstance().fighting = false;
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				GameController.ourInstance().comeBackLastCellPrevValues(detachment);
				GameController.ourInstance().backPosition(detachment);
			}
		}
		return false;
	}

	/**
	 * Only marks the fight state here: isFight is set, and isDead is set when some models survive,
	 * so their popups are drawn.
	 */
	public void addDeadUnits(Detachment detachment, int count, TypeObjects objects, Cell cell) {
		isFight = true;
		if (count < detachment.getModels().size()) {
			isDead = true;
		}
	}

	/**
	 * Ends a shot. Outside interactive steps, the shooter has no steps left. With a target, the
	 * damage is resolved by checkedHP. With only an empty cell, a non-bomber releases the
	 * selection, re-enables the turn button, drops its bones and asks for the next turn once
	 * everything has settled.
	 */
	public void removeCore(Detachment detachment) {
		if (GameController.ourInstance().interactiveController.getStep() == -1) {
			detachment.setCountStep(0);
			detachment.setAllowed(false);
		}
		indexPath = -1;
		isFight = false;
		if (targetDetachment != null) {
			checkedHP(detachment, targetDetachment);
		} else if (GameController.ourInstance().finishCellTree != null) {
			GameController.ourInstance().isCalcDamage = 0;
			if (detachment.getTypeObjects() != TypeObjects.Bomber) {
				if (GameController.ourInstance().isQueuePlayer)
					GameController.ourInstance().setMovingUnits(false);
				GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
                });

				detachment.removeBones(true);

				if (GameController.ourInstance().isAllAnimationEnded()
						&& (GameController.ourInstance().isActive() == 0)
						&& !GameController.ourInstance().isPause
						&& !GameController.ourInstance().dialogMilitary) {
					GameController.ourInstance().whoseMove();
				}
			}
		}

		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
	}

	@Override
	public void onLoop(ExtendAnimationController.AnimationDesc animationDesc) {}

	@Override public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo instancedInfo) {}

	/**
	 * Unlike clear, this also disposes each detachment and the shaders.
	 */
	@Override
	public void dispose() {
		// The shaders are disposed below, so this controller cannot render again; a new one must
		// be built.
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				detachment.dispose();
			}
		}
		baseCollections.clear();
		if (offset != null) offset.clear();
		if (gunsOffset != null) gunsOffset.clear();

		shaderProgram.dispose();
		instancingShader.dispose();
		pathTo.clear();
		selectedDetachment.clear();
		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
		isFight = false;
	}

	/**
	 * Empties the lists and resets the move and fight state. The detachments themselves are not
	 * disposed, and the shaders stay usable.
	 */
	public void clear() {
		baseCollections.clear();
		if (offset != null) offset.clear();
		if (gunsOffset != null) gunsOffset.clear();

		pathTo.clear();
		selectedDetachment.clear();
		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
		isFight = false;
	}

	/**
	 * Frees the models and labels of every detachment, but keeps the detachments and their unit
	 * data in the lists.
	 */
	public void disposeModels() {
		if (offset != null) offset.clear();
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				detachment.removeModels();

				if (detachment.getLabel() != null)
					detachment.getLabel().dispose();
			}
		}
	}

	/**
	 * Only empties the lists; nothing is disposed.
	 */
	public void disposeBoatModel() {
		baseCollections.clear();
	}

	/**
	 * A unit counts when it is visible or flagged to render.
	 */
	private int getVisibleObjectCount() {
		int count = 0;
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					if (instancedInfo.isVisible() || instancedInfo.isRender()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Rebuilds the instance buffer from the units counted by getVisibleObjectCount, at 7 floats
	 * each, so 3 such units give 21 floats. In low-FPS mode, culling runs here first with the game
	 * camera. With no such unit, offset becomes null and render skips the instanced draw. Any
	 * exception is swallowed.
	 */
	public void reBuildVisibleCache(TypeObjects typeObjects) {
		try {
			if (Map3DConstants.isLowFPS) FrustumCullingWorld(GameController.ourInstance().camera);

			int count = getVisibleObjectCount();
			if (count > 0) {
				int i = 0;
				// 7 floats of instance data per visible object
				float[] data = new float[count * 7];

				offset = BufferUtils.newFloatBuffer(data.length);
				for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
					for (int j = 0; j < entry.getValue().size(); j++) {
						for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
							if (entry.getValue().get(j).getInfo().get(k).isVisible() || entry.getValue().get(j).getInfo().get(k).isRender()) {
								if (typeObjects != TypeObjects.Bomber) {
									for (int l = 0; l < 7; l++) {
										data[i++] = entry.getValue().get(j).getInfo().get(k).getData()[l];
									}
								} else {
									for (int l = 0; l < 7; l++) {
										data[i++] = entry.getValue().get(j).getInfo().get(k).getData()[l];
									}
								}
							}
						}
					}
				}
				if (offset != null) {
					offset.put(data);
					offset.position(0);
					ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null).setInstanceData(offset);
				}
			} else {
				offset = null;
			}
		} catch (Exception ignored){}
	}

	/**
	 * Marks which units are inside the camera frustum and returns their count. Each unit is tested
	 * as a sphere at its position plus the type model's centre, with the model radius from
	 * mergeModels. Only units flagged to render are tested; one outside loses its visible flag but
	 * keeps its render flag. Outside low-FPS mode, labels follow: hidden when all units are behind
	 * the camera and no bones exist, hidden for bombers with bones, and shown otherwise.
	 */
	public int FrustumCullingWorld(Camera camera) {
		int countUnits = 0;

		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {

				if (detachment.getLabel() != null && !Map3DConstants.isLowFPS) {
					if (!detachment.isAddBones() && GameController.ourInstance().isAllUnitsBehindTheCamera(detachment)) {
						detachment.getLabel().setRender(false);
					} else if (detachment.getTypeObjects() == TypeObjects.Bomber) {
						if (detachment.getLabel() != null) {
							if (detachment.isAddBones()) {
								detachment.getLabel().setRender(false);
							} else {
								detachment.getLabel().setRender(true);
							}
						}
					}  else {
						detachment.getLabel().setRender(true);
					}
				}

				for (int i = 0; i < detachment.getInfo().size(); i++) {
					if (detachment.getInfo().get(i).isRender()) {
						Vector3 position = new Vector3();
						position.set(detachment.getInfo().get(i).getPosition()).add(
								ModelsCreatorByTypeController.ourInstance().getWorlds().get(detachment.getInfo().get(i).getTypeObjects()).get(0).getCenter()
						);

						if (camera.frustum.sphereInFrustum(position, ModelsCreatorByTypeController.ourInstance().getWorlds().get(detachment.getInfo().get(i).getTypeObjects()).get(0).getRadius())) {
							countUnits++;
							detachment.getInfo().get(i).setVisible(true);
							detachment.getInfo().get(i).setRender(true);

							if (detachment.getLabel() != null && !Map3DConstants.isLowFPS) {
								detachment.getLabel().setRender(true);
							}
						} else {
							detachment.getInfo().get(i).setVisible(false);
							if (detachment.getLabel() != null && !detachment.isAddBones() && !Map3DConstants.isLowFPS) {
								detachment.getLabel().setRender(false);
							}
						}
					}
				}
			}
		}
		return countUnits;
	}
}
