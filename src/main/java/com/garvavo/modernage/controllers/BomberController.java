/*
 * Runs the bomber units of the 3D battle map as one lazily created singleton whose flight state
 * (spline path, progress time, speed, target cell, hit flag) is shared by every call. setFly
 * starts a flight: it builds a closed Catmull-Rom path with initPath and schedules a 3-second
 * Timer task that forces the end. render then calls flyingBomber each frame, which moves the model
 * along the path, fires the hit once the path point enters the target cell, and calls endFlying
 * when progress reaches 1 after a hit. setIndex and initPlane mark each side's fixed 2x2 cell
 * block and fill the per-instance mesh data, while onEnd, notRemoveBomberAfterDead and isFinished
 * settle wound and death animations and decide whether the battle ends.
 */
package com.garvavo.modernage.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers3DBattle.BaseUnitsController;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.controllers3DBattle.ModelsCreatorByTypeController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.models.PlayerCountry;

import java.math.BigInteger;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BomberController extends BaseUnitsController implements Disposable {

    private TextureFactory textureFactory;

    /**
     * Holds the single instance. ourInstance builds it on first use, and dispose sets it back to
     * null so that the next call builds a fresh one with default state.
     */
    private static BomberController bomberController;

    /**
     * Closed spline rebuilt by initPath at the start of every flight, with time as its parameter.
     */
    private CatmullRomSpline<Vector3> path;
    /**
     * Spline parameter in 0..1, reset to 0 by setFly and advanced by speed * frame delta. At the
     * default speed of 0.35 one loop takes about 1 / 0.35 = 2.86 s, just inside the 3 s forced
     * end.
     */
    private float time;
    private float speed = 0.35f;
    /**
     * Doublings asked for during a flight are collected here and applied to speed only in
     * endFlying, so progress along the current path keeps one rate. Two multiplySpeed calls
     * mid-flight give 4, so speed becomes 0.35 * 4 = 1.4 when the flight ends.
     */
    private float pendingSpeedFactor = 1f;
    /**
     * Passed as the translation to transform.set, but setTranslation replaces that translation
     * with the spline point in the same chain.
     */
    private Vector3 position = new Vector3();
    private Vector3 right = new Vector3();
    private Vector3 up = new Vector3();
    private Vector3 direction = new Vector3();
    /**
     * Per-axis model scale applied to the transform on every flight frame. The constructor sets
     * the values.
     */
    private Vector3 scale = new Vector3();
    /**
     * Non-null while the forced end is pending or was taken off the Timer by a pause. Both
     * cancelTimer and the task itself set it back to null.
     */
    private Timer.Task endFlightTask;
    /**
     * Marks that resetAfterCoreShot already ran for this flight, so the hit happens once whether
     * the frame check, the timer or the pause branch fires first. endFlying clears it.
     */
    private boolean isTarget = false;
    /**
     * Indices of the attacking and defending detachments, with -1 meaning none. defence is what
     * onEnd resolves through getDetachmentByIndex when the death animation finishes.
     */
    private int attackers;
    private int defence;
    /**
     * Seven floats per instance: the x, y, z offset and then four quaternion values, matching the
     * i_offset (3) and rt (4) attributes set up in initPlane.
     */
    public float[] resultPlane;
    public FloatBuffer offsetPlane;
    public Mesh plane;
    public Cell target;
    private int deadMan = -1;
    /**
     * When true, the end of the last non-death animation in onEnd closes a wound-only exchange and
     * sets this back to false.
     */
    public boolean isOnlyWound = false;

    /**
     * Private, so instances come only from ourInstance. The speed values here must match
     * toDefaultSpeed, which restores them.
     */
    private BomberController() {
        super();
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 0.8f;
        attackers = -1;
        defence = -1;
        scale = new Vector3(1.5749999f, 1.5749999f, 1.8000001f);
    }

    /**
     * Creates the instance on first call and returns the same one until dispose clears the static
     * field.
     */
    public static BomberController ourInstance() {
        if (bomberController == null) {
            bomberController = new BomberController();
        }
        return bomberController;
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    /**
     * True from setFly(true, ...) until endFlying. render advances the flight only while it is
     * set.
     */
    public boolean isFly = false;

    /**
     * Advances the flight before super.render, so the model is drawn with this frame's transform.
     */
    public void render(ModelBatch modelBatch, Camera camera, Environment environment, float deltaTime, TypeObjects turn, TypeObjects attackers) {
        if (isFly) {
            flyingBomber();
        }
        super.render(modelBatch, deltaTime, camera, environment, turn, attackers);
    }

    /**
     * With isFly false only the flag is cleared: no timer is cancelled and endFlying is not run.
     * With a null finishCellTree the earlier target is kept. selectedDetachment must hold the
     * bomber at index 0.
     */
    public void setFly(boolean isFly, Cell finishCellTree) {
        this.isFly = isFly;
        if (isFly) {
            if (finishCellTree != null) {
                GameController.ourInstance().finishCellTree = finishCellTree;
                target = finishCellTree;
            }

            // через 3 секунды полёт завершается принудительно, даже если цель не достигнута
            endFlightTask = new Timer.Task() {
                @Override
                public void run() {
                    resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                    isTarget = true;
                    endFlightTask = null;
                    endFlying();
                }
            };
            Timer.schedule(endFlightTask, 3.0f);

            // Restarts at t = 0, where the closed spline sits on its first control point, the
            // bomber's own position.
            time = 0f;
            GameController.ourInstance().setMovingUnits(true);
            // The label is hidden for the flight, and endFlying shows it again on the selected
            // detachment.
            selectedDetachment.get(0).getLabel().setRender(false);
            selectedDetachment.get(0).setAct(Act.FLY);
            // Must come after target is assigned, because initPath reads target whenever a
            // targetDetachment is set.
            initPath(finishCellTree);
        }
    }

    /**
     * Back from a pause: a flight goes on with its bomber selected again (the pause may have
     * cleared the selection), and one whose end the pause took off the Timer (endFlightTask) ends now, as
     * that task would have ended it.
     */
    @Override
    public boolean resume() {
        // Runs the base resume first and only then restores the flight state on top of it.
        boolean resumed = super.resume();
        if (isFly) {
            GameController.ourInstance().selectedDetachments = selectedDetachment.get(0);
            if (endFlightTask != null && !endFlightTask.isScheduled()) {
                endFlightTask.run();
            }
        }
        return resumed;
    }

    /**
     * A null targetDetachment leaves both the target detachment and the target cell unchanged.
     * countAnim = 1 means onEnd waits for one animation end before acting. A bomber target is not
     * moved into fight position.
     */
    public void setTarget(Detachment targetDetachment, Cell target) {
        if (targetDetachment != null) {
            this.targetDetachment = targetDetachment;
            this.targetDetachment.addBones();
            if (this.targetDetachment.getTypeObjects() != TypeObjects.Bomber) {
                GameController.ourInstance().comeBackLastCellPrevValues(this.targetDetachment);
                setDetachmentToFightPosition(this.targetDetachment, selectedDetachment.get(0));
                switchDirection(this.targetDetachment.getCellDetachment(), this.targetDetachment);
            }
            this.target = target;
        }
        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    /**
     * Returns indexDetachment + 1 and writes it into the side's 2x2 block: cells [0..1][0..1] for
     * the player and [8..9][16..17] for the bot. For example, index 3 writes 4. A dead bomber's
     * block gets -2 instead. With no bomber and a zero or missing count, any negative marks are
     * reset to -1 and positive ones are kept.
     */
    @Override
    public int setIndex(int indexDetachment, Side side) {
        int ind = indexDetachment + 1;
        if (side == Side.PLAYER) {
            if (baseCollections.size() > 0 && baseCollections.get(Side.PLAYER) != null && baseCollections.get(Side.PLAYER).size() > 0) {
                // Ячейка первая по X, а Y по Z
                if (baseCollections.get(Side.PLAYER).get(0).getAct() != Act.DEAD) {
                    // Ground cells store ind, so the index is shifted by one and a stored 0 still
                    // means a live detachment at index -1 + 1.
                    GameController.ourInstance().cellController.getCells()[0][0].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[0][1].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[1][0].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[1][1].setIndexDetachment(ind);
                    ((InstancedInfo) baseCollections.get(Side.PLAYER).get(0).getInfo().get(0)).getCurrentCell().setIndexDetachment(ind);
                } else {
                    GameController.ourInstance().cellController.getCells()[0][0].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[0][1].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[1][0].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[1][1].setIndexDetachment(-2);
                    ((InstancedInfo) baseCollections.get(Side.PLAYER).get(0).getInfo().get(0)).getCurrentCell().setIndexDetachment(-2);
                }
                GameController.ourInstance().cellController.getCells()[0][0].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[0][1].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[1][0].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[1][1].setGround(TypeObjects.Plane);

                // The saved id is copied from the current cell, which has just received ind or -2.
                // It is stored only when the world was not loaded from a save.
                if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
                    ((InstancedInfo) baseCollections.get(Side.PLAYER).get(0).getInfo().get(0)).setIdDetachment(((InstancedInfo) baseCollections.get(Side.PLAYER).get(0).getInfo().get(0)).getCurrentCell().getIndexDetachment());
                    GameEngineController.getSave3DRepository().insertInstancedInfo(((InstancedInfo) baseCollections.get(Side.PLAYER).get(0).getInfo().get(0)));
                }
            } else {
                // A missing map entry counts the same as zero bombers.
                if (GameController.ourInstance().getCountDetachments().get(TypeObjects.Bomber) == null || GameController.ourInstance().getCountDetachments().get(TypeObjects.Bomber) == 0) {
                    if (GameController.ourInstance().cellController.getCells()[0][0].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[0][0].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[0][1].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[0][1].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[1][0].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[1][0].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[1][1].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[1][1].setIndexDetachment(-1);
                    }
                }
            }
        } else if (side == Side.BOT) {
            if (baseCollections.size() > 0 && baseCollections.get(Side.BOT) != null && baseCollections.get(Side.BOT).size() > 0) {
                // The bot branch marks the ground as Plane before writing indices. The player
                // branch does so after them, and the result is the same.
                GameController.ourInstance().cellController.getCells()[8][16].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[8][17].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[9][16].setGround(TypeObjects.Plane);
                GameController.ourInstance().cellController.getCells()[9][17].setGround(TypeObjects.Plane);
                if (baseCollections.get(Side.BOT).get(0).getAct() != Act.DEAD) {
                    GameController.ourInstance().cellController.getCells()[8][16].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[8][17].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[9][16].setIndexDetachment(ind);
                    GameController.ourInstance().cellController.getCells()[9][17].setIndexDetachment(ind);
                    ((InstancedInfo) baseCollections.get(Side.BOT).get(0).getInfo().get(0)).getCurrentCell().setIndexDetachment(ind);
                } else {
                    GameController.ourInstance().cellController.getCells()[8][16].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[8][17].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[9][16].setIndexDetachment(-2);
                    GameController.ourInstance().cellController.getCells()[9][17].setIndexDetachment(-2);
                    ((InstancedInfo) baseCollections.get(Side.BOT).get(0).getInfo().get(0)).getCurrentCell().setIndexDetachment(-2);
                }
                if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
                    ((InstancedInfo) baseCollections.get(Side.BOT).get(0).getInfo().get(0)).setIdDetachment(((InstancedInfo) baseCollections.get(Side.BOT).get(0).getInfo().get(0)).getCurrentCell().getIndexDetachment());
                    GameEngineController.getSave3DRepository().insertInstancedInfo(((InstancedInfo) baseCollections.get(Side.BOT).get(0).getInfo().get(0)));
                }
            } else {
                // Uses the bot's own counter map, which is separate from the player's
                // getCountDetachments.
                if (GameController.ourInstance().getCountDetachmentsBot().get(TypeObjects.Bomber) == null || GameController.ourInstance().getCountDetachmentsBot().get(TypeObjects.Bomber) == 0) {
                    if (GameController.ourInstance().cellController.getCells()[8][16].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[8][16].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[8][17].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[8][17].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[9][16].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[9][16].setIndexDetachment(-1);
                    }
                    if (GameController.ourInstance().cellController.getCells()[9][17].getIndexDetachment() < 0) {
                        GameController.ourInstance().cellController.getCells()[9][17].setIndexDetachment(-1);
                    }
                }
            }
        }
        return ind;
    }

    /**
     * The isFly guard turns any second call (timer task, frame check, resume) into a no-op. speed
     * takes the deferred factor first, so the next flight runs at the requested rate.
     */
    public void endFlying() {
        if (isFly) {
            isFly = false;
            speed *= pendingSpeedFactor;
            pendingSpeedFactor = 1f;

            GameController.ourInstance().finishCellTree = null;

            // показываем декали, убираем кости
            GameController.ourInstance().selectedDetachments.getLabel().setRender(true);
            // Works on GameController's selectedDetachments, which resume resets to this bomber in
            // case a pause cleared it.
            GameController.ourInstance().selectedDetachments.removeBones(true);

            // коррекция позиции бомбера после полёта
            GameController.ourInstance().selectedDetachments.correctPosBomber();

            GameController.ourInstance().selectedDetachments.setAct(Act.WAIT);

            GameController.ourInstance().fighting = false;

            // Step -1 clears the selected cell in the controller and in the saved settings alike,
            // using -1, -1 as the empty pair.
            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                GameController.ourInstance().cellController.setSelectedCell(null);
                UserSettingsController.saveSelectedCell(-1, -1);
            }

            // Units are unlocked and the turn button is enabled only on the player's turn while
            // isActive() reports 0. The button update runs on the UI thread.
            if (GameController.ourInstance().isQueuePlayer
                    && GameController.ourInstance().isActive() == 0) {
                GameController.ourInstance().setMovingUnits(false);

                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) {
                        Map3DActivity.instance.enabledTurnButton();
                    }
                });
            }

            // A flight ended during a pause without a hit gets its hit here. The timer is
            // cancelled first, so resume cannot run the task again.
            if (GameController.ourInstance().isPause && !isTarget) {
                cancelTimer();
                resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                isTarget = true;
            }

            targetDetachment = null;
            GameController.ourInstance().finishCellTree = null;
            GameController.ourInstance().setToNullSelectedCell();

            // Cleared only after the pause check above, ready for the next flight.
            isTarget = false;

            // Called last, so the next move is decided with the flight state already reset.
            GameController.ourInstance().whoseMove();
        }
    }

    /**
     * Cancels the pending forced end and drops it, so resume finds nothing left to run.
     */
    private void cancelTimer() {
        if (endFlightTask != null) {
            endFlightTask.cancel();
        }
        endFlightTask = null;
    }

    /**
     * Inclusive XZ rectangle test against the target cell, which assumes getX <= getX2 and getZ <=
     * getZ2. With X 100..200 and Z 50..150, the point (150, 50) counts as a hit.
     */
    private boolean bomberReachedTheGoal(float x, float z) {
        return x >= target.getX() && x <= target.getX2() && z >= target.getZ() && z <= target.getZ2();
    }

    /**
     * Any exception is logged and that frame's update is skipped. The next frame tries again.
     */
    private void flyingBomber() {
        try {
            // Once time passes 1 without a hit nothing runs any more, and the 3 s timer task ends
            // the flight.
            if (time <= 1f) {
                time += speed * Gdx.graphics.getDeltaTime();
                if (time >= 1 && isTarget) {
                    endFlying();
                } else {
                    // The hit fires at most once and not while paused. A paused flight gets its
                    // hit from endFlying or resume instead.
                    if (bomberReachedTheGoal(path.valueAt(new Vector3(), time).x, path.valueAt(new Vector3(), time).z)) {
                        if (!isTarget && !GameController.ourInstance().isPause) {
                            cancelTimer();
                            resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
                            isTarget = true;
                        }
                    }

                    // The basis is built from the tangent: right = Y x direction and up = right x
                    // direction, each normalised. A tangent parallel to Y would make right zero.
                    direction = path.derivativeAt(new Vector3(), time);
                    direction.nor();

                    right.set(Vector3.Y).crs(direction).nor();
                    up.set(right).crs(direction).nor();

                    ((Objects) GameController.ourInstance().selectedDetachments.getModels().get(0)).transform.set(direction, up, right, position).scale(scale.x, scale.y, scale.z).setTranslation(path.valueAt(new Vector3(), time)).rotate(Vector3.X, 180);
                }
            }
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage());
        }
    }

    /**
     * Control points in loop order: start, over the target centre at height 600, end, a side point
     * 1000 back and 500 toward -z, then a point 1400 back at height 400. The closed spline returns
     * from there to start. "Back" means -x for the player and +x for the bot. A player starting at
     * x = 0 gets the two points at -1000 and -1400.
     */
    private void initPath(Cell targetCell) {
        Vector3 start = ((InstancedInfo) selectedDetachment.get(0).getInfo().get(0)).getPosition();
        Vector3 end = null;
        Cell endCell;
        // With a target detachment the stored target cell wins over the cell argument, and one of
        // the two must be non-null.
        if (targetDetachment != null) {
            endCell = target;
        } else {
            endCell = targetCell;
        }

        // The end x is the target's far edge, and its z is taken from the cell at the bomber's
        // column and the target's row.
        end = new Vector3(endCell.getX2(), 600f, GameController.ourInstance().cellController.getCells()[selectedDetachment.get(0).getCellDetachment().getColumn()][endCell.getRow()].getZ());
        Vector3 botExtraPoint = new Vector3(((InstancedInfo) selectedDetachment.get(0).getInfo().get(0)).getSide() == Side.PLAYER ? start.x - 1000 : start.x + 1000, 600f, start.z - 500f);
        Vector3 startExtraPoint = new Vector3(((InstancedInfo) selectedDetachment.get(0).getInfo().get(0)).getSide() == Side.PLAYER ? start.x - 1400 : start.x + 1400, 400f, start.z);
        // точка над центром целевой клетки
        Vector3 center = new Vector3(endCell.getX() + (endCell.getX2() - endCell.getX()) / 2, 600f, endCell.getZ() + (endCell.getZ2() - endCell.getZ()) / 2);
        Vector3[] vectors = new Vector3[]{
                start,
                center,
                end,
                botExtraPoint,
                startExtraPoint,
        };
        path = new CatmullRomSpline<Vector3>(vectors, true);
    }

    /**
     * Sizes the buffers by counting every info entry of every detachment on both sides. The fill
     * loop below writes one entry per detachment, so any remaining slots keep the array's default
     * 0.
     */
    public void initPlane() {
        Matrix4 scaleplane = new Matrix4();

        // узнаем, сколько бомбардировщиков отрисуется
        int countDetachments = 0;
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> collectionDetachmentsEntity : baseCollections.entrySet()) {
            for (Detachment detachment : collectionDetachmentsEntity.getValue()) {
                countDetachments += detachment.getInfo().size();
            }
        }

        // 7 - количество float-переменных, которое занимает один бомбардировщик в шейдере
        resultPlane = new float[countDetachments * 7];
        offsetPlane = BufferUtils.newFloatBuffer(countDetachments * 7);

        plane = ModelsCreatorByTypeController.ourInstance().getMeshByType(TypeObjects.Plane, null);
        // The two instanced attributes hold 3 + 4 floats, which is why each instance takes 7
        // floats in resultPlane.
        plane.enableInstancedRendering(true, countDetachments, new VertexAttribute(1, 3, "i_offset"), new VertexAttribute(2, 4, "rt"));
        // нужно увеличить плоскость, чтобы она была нужного размера
        scaleplane.scale(409.5f, 292.5f, 165.75f);
        plane.transform(scaleplane);
        Vector3 offset = null;

        int offsetAll = 0;
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> collectionDetachmentsEntity : baseCollections.entrySet()) {
            for (int i = 0; i < collectionDetachmentsEntity.getValue().size(); i++) {

                // offset - он же начальная позиция
                offset = new Vector3();
                offset.x = collectionDetachmentsEntity.getValue().get(i).getCellDetachment().getX();
                offset.z = collectionDetachmentsEntity.getValue().get(i).getCellDetachment().getZ();

                // The bot shifts +390 on x and the player -10. z later gets +500 and y is fixed at
                // 75. A player cell at X 200, Z 300 gives the offset (190, 75, 800).
                if (collectionDetachmentsEntity.getValue().get(i).getSide() == Side.BOT) {
                    offset.x += 390;
                } else {
                    offset.x -= 10;
                }

                // позиция: x, высота 75, z
                resultPlane[offsetAll] = offset.x;
                offsetAll++;
                resultPlane[offsetAll] = 75f;
                offsetAll++;
                offset.z += 500;
                resultPlane[offsetAll] = offset.z;
                offsetAll++;

                // в кватернионе 4 координаты
                // первое значение кватерниона
                resultPlane[offsetAll] = 0.0f;
                offsetAll++;
                // второе значение кватерниона
                resultPlane[offsetAll] = 0.0f;
                offsetAll++;
                // третье значение кватерниона
                resultPlane[offsetAll] = 0.0f;
                offsetAll++;

                // четвертое значение кватерниона
                resultPlane[offsetAll] = 0.0f;
                offsetAll++;

            }
        }
        // put moves the buffer position to the end, so it is rewound before setInstanceData reads
        // it.
        offsetPlane.put(resultPlane);
        offsetPlane.position(0);
        plane.setInstanceData(offsetPlane);
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Each call doubles every rate. During a flight the spline speed waits in pendingSpeedFactor
     * until endFlying.
     */
    public void multiplySpeed() {
        moveSpeed *= 2f;
        UISpeed *= 2f;
        animationSpeed *= 2f;
        if (!isFly) {
            speed *= 2f;
        } else {
            pendingSpeedFactor *= 2f;
        }
    }

    /**
     * Must match the constructor's values. It also drops any deferred factor, so a flight in
     * progress ends with speed 0.35.
     */
    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 0.8f;
        speed = 0.35f;
        pendingSpeedFactor = 1f;
    }

    /**
     * Gives the bomber texture to every model of every detachment on both sides. It relies on the
     * factory instance at call time.
     */
    public void setTexture() {
        textureFactory = TextureFactory.ourInstance();

        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> collectionDetachmentsEntity : baseCollections.entrySet()) {
            for (Detachment detachment : collectionDetachmentsEntity.getValue()) {
                for (Objects model : detachment.getModels()) {
                    model.setTexture(textureFactory.getBomber());
                }
            }
        }
    }

    /**
     * After this, ourInstance builds a new controller, and references still held to the old one
     * stay separate from it.
     */
    @Override
    public void dispose() {
        super.dispose();
        bomberController = null;
    }

    /**
     * Same player block as setIndex, marked -2 for a dead bomber.
     */
    private void clearIndexesAfterDeadPlayer() {
        GameController.ourInstance().cellController.getCells()[0][0].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[0][1].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[1][1].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[1][0].setIndexDetachment(-2);
    }

    /**
     * Same bot block as setIndex, marked -2 for a dead bomber.
     */
    private void clearIndexesAfterDeadBot() {
        GameController.ourInstance().cellController.getCells()[8][16].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[8][17].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[9][16].setIndexDetachment(-2);
        GameController.ourInstance().cellController.getCells()[9][17].setIndexDetachment(-2);
    }

    /**
     * Keeps a dead bomber on the map as a wreck: its stats are zeroed, it leaves the selection,
     * and its instance is made visible, rotated, stripped of models and shifted. Its blocks are
     * marked -2 and the indices reset before isFinished decides what comes next.
     */
    public void notRemoveBomberAfterDead(Detachment detachment) {
        targetDetachment = null;
        detachment.setAct(Act.DEAD);
        detachment.setCountStep(0);
        detachment.setAllowed(false);
        detachment.setArmyPotential(BigInteger.ZERO);
        GameController.ourInstance().removeSelectedDetachment(TypeObjects.Bomber, detachment);

        // The translation is read here because removeModels below discards the model it comes
        // from.
        Vector3 buf = ((Objects) detachment.getModels().get(0)).transform.getTranslation(new Vector3());
        // подвигаем и поворачиваем мёртвый бомбер
        ((InstancedInfo) detachment.getInfo().get(0)).setRender(true);
        ((InstancedInfo) detachment.getInfo().get(0)).setVisible(true);
        ((InstancedInfo) detachment.getInfo().get(0)).setRotate(0f, -1.9198622f, detachment.getSide() == Side.BOT ? -2.3561945f : 0.7853982f);
        // убираем модели у мёртвого бомбера
        detachment.removeModels();
        detachment.getCellDetachment().setIndexDetachment(-2);
        if (detachment.getSide() == Side.BOT) {
            // The wreck moves 150 on x and 160 on z, in opposite directions for the bot and the
            // player.
            buf.x -= 150;
            buf.z += 160;
            clearIndexesAfterDeadBot();
        } else {
            buf.x += 150;
            buf.z -= 160;
            clearIndexesAfterDeadPlayer();
        }
        ((InstancedInfo) detachment.getInfo().get(0)).setPosition(buf);
        defence = -1;
        attackers = -1;
        isFinished();
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo info) {
        // countAnim counts the animation ends still expected. Only the call that brings it to 0
        // acts, so several ends in one exchange trigger one outcome.
        countAnim--;

        if (animation.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Bomber))) {
            // анимация смерти бомбера
            if (countAnim == 0) {
                countCallAnim = 0;
                // Resolves the dead bomber through defence, so setDefence must have been called
                // before the death animation ends.
                notRemoveBomberAfterDead(getDetachmentByIndex(defence));
            }
        } else {
            // любая другая анимация, кроме смерти
            stopAnimation(objects);
            // Closes a wound-only exchange: the wounded detachment is found through its cell
            // index, moved back and cleared, and the stored indices are reset.
            if (countAnim == 0 && isOnlyWound) {
                isFight = false;
                countCallAnim = 0;
                Detachment cell = getDetachmentByIndex(info.getCurrentCell().getIndexDetachment());
                GameController.ourInstance().comeBackLastCellPrevValues(cell);
                cell.removeBones(true);
                GameController.ourInstance().backPosition(cell);
                GameController.ourInstance().callBackAfterDamageAnimation();
                targetDetachment = null;
                cell.setIdAnim(null);
                isOnlyWound = false;
                attackers = -1;
                defence = -1;
                // After 2 s the hiding is posted to the render thread, with a check that the game
                // controller still exists.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            if (GameController.ourInstance() != null) {
                                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                            }
                        });
                    }
                }, 2.0f);
            }
        }
    }

    /**
     * While both sides still have units, it queues the hide after 2 s and whoseMove after 0.5 s.
     * Otherwise it picks the winner and ends the game unless it is paused.
     */
    public void isFinished() {
        if (!GameController.ourInstance().isAllDeathBot() && !GameController.ourInstance().isAllDeathPlayer(true)) {
            // обе стороны ещё живы, игра продолжается
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(() -> {
                        if (GameController.ourInstance() != null) {
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 2.0f);
            // The turn button is enabled only if it is the player's turn after whoseMove, and that
            // update runs on the UI thread.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameController.ourInstance().whoseMove();
                    if (GameController.ourInstance().isQueuePlayer) {
                        GameEngineController.runOnUiThread(() -> {
                            if (Map3DActivity.instance != null) {
                                Map3DActivity.instance.enabledTurnButton();
                            }
                        });
                    }
                }
            }, 0.5f);
            if (GameController.ourInstance().isQueuePlayer) {
                GameController.ourInstance().setMovingUnits(false);
            }
        } else {
            // The player loses when both sides are wiped out while the player is the invader, or
            // when the player is the invader and the current map has no live units.
            if ((GameController.ourInstance().isAllDeathBot() && GameController.ourInstance().isAllDeathPlayer(true))
                    || (Map3DActivity.instance.current.getInvaderCountryId() == PlayerCountry.getInstance().getId() && !isLiveUnits(Map3DActivity.instance.current))) {
                if (Map3DActivity.instance.current.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                    GameController.ourInstance().isPlayerWin = true;
                } else {
                    GameController.ourInstance().isPlayerWin = false;
                }
            } else {
                // In every other ending, the player wins exactly when they still have units. For
                // example, if all bots are dead, the player survives and is not the invader, then
                // isPlayerWin is true.
                if (!GameController.ourInstance().isAllDeathPlayer(true)) {
                    GameController.ourInstance().isPlayerWin = true;
                } else {
                    GameController.ourInstance().isPlayerWin = false;
                }

            }
            // While paused, endGame is not called here.
            if (!GameController.ourInstance().isPause) {
                GameController.ourInstance().endGame(true);
            }
        }
    }
}
