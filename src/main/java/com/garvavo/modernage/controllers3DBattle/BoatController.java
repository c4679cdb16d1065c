/*
 * Runs the boat unit on the 3D battle field: it starts attacks, reacts to the end of attack, death
 * and hit animations, and flies a rocket from the attacking boat to its target. attack() or
 * setTarget() records the target and marks units as moving. When the attack animation ends,
 * onEnd() applies the hit and calls setFly(true), which builds a spline path. render() then moves
 * the rocket along the path each frame until endFlyingRocket() stops it. All state sits on one
 * lazily created instance that dispose() drops.
 */
package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoatController extends BaseUnitsController implements Disposable {

    public boolean isOnlyWound = false;
    /**
     * Цель, в которую требуется бить
     **/
    public Cell currentTarget;
    /**
     * instance class
     **/
    private static BoatController boatController;
    /**
     * Scales frame delta time into rocket progress along the path; it is not changed by
     * multiplySpeed() or toDefaultSpeed().
     */
    private final float speed = 0.5f;
    /**
     * Lighting of its own, built on the first render() call and used there instead of the
     * environment argument.
     */
    private Environment environment;
    /**
     * кривая полета ракеты
     **/
    private CatmullRomSpline<Vector3> path;
    /**
     * ракета
     **/
    private Objects rocket;
    /**
     * положение ракеты на кривой
     **/
    private float time;
    /**
     * позиция для матрицы ракеты
     **/
    private Vector3 position = new Vector3();
    /**
     * вектор ориентации ракеты
     **/
    private Vector3 right = new Vector3();
    /**
     * вектор ориентации ракеты
     **/
    private Vector3 up = new Vector3();
    /**
     * направление полета ракеты
     **/
    private Vector3 direction = new Vector3();
    /**
     * ракета в полете
     **/
    private boolean isFly = false;
    /**
     * угол наклона ракеты
     **/
    private float degrees = -90;
    /**
     * достигнута ли цель ракеты
     **/
    private boolean isTarget = false;
    /**
     * индекс атакующего отряда
     **/
    private int attackers;
    /**
     * кто обороняется
     **/
    private int defence;

    /**
     * Private, so instances come only from ourInstance(); -1 in attackers and defence means no
     * unit is recorded.
     */
    private BoatController() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 3.0f;
        attackers = -1;
        defence = -1;
    }

    /**
     * Lazy singleton; after dispose() clears the field, the next call builds a fresh controller
     * with default speeds.
     */
    public static BoatController ourInstance() {
        if (boatController == null) {
            boatController = new BoatController();
        }

        return boatController;
    }

    /**
     * Turning flight on restarts it: the target flag is cleared, progress goes back to 0 and a new
     * path is built, so the path must be readable at that point.
     */
    public void setFly(boolean isFly) {
        this.isFly = isFly;
        if (this.isFly) {
            isTarget = false;
            time = 0.0f;
            initPath();
        }
    }

    /**
     * задаем путь для ракеты
     **/
    private void initPath() {
        try {
            Matrix4 model = new Matrix4();
            // Local matrix from the world translation and normalized rotation of the first model's
            // "Bone.004" node; multiplied below by the model transform to get the launch point.
            model.set(GameController.ourInstance().selectedDetachments.getModels().get(0).getNode("Bone.004", true).globalTransform.getTranslation(new Vector3()), GameController.ourInstance().selectedDetachments.getModels().get(0).getNode("Bone.004", true).globalTransform.getRotation(new Quaternion(), true));

            Vector3 position = new Vector3();
            position = new Matrix4(GameController.ourInstance().selectedDetachments.getModels().get(0).transform).mul(model).getTranslation(position);

            Vector3 position1 = new Vector3();
            position1 = new Matrix4(GameController.ourInstance().selectedDetachments.getModels().get(0).transform).mul(model).getTranslation(position1);
            // Second control point straight above the launch point, so the curve rises before it
            // turns toward the target.
            position1.y += 600f;

            // Third point is the centre of the target on the y = 0 plane; for example X = 100 and
            // X2 = 300 give x = 100 + 200 / 2 = 200. With no target detachment, the cell stored in
            // GameController.finishCellTree is used.
            Vector3[] points = new Vector3[]{ position, position1,
                    targetDetachment != null ? new Vector3(new Vector3(targetDetachment.getCellDetachment().getX() + ((targetDetachment.getCellDetachment().getX2() - targetDetachment.getCellDetachment().getX()) / 2f), 0f, targetDetachment.getCellDetachment().getZ() + ((targetDetachment.getCellDetachment().getZ2() - targetDetachment.getCellDetachment().getZ()) / 2f))) :
                            new Vector3(new Vector3(GameController.ourInstance().finishCellTree.getX() + ((GameController.ourInstance().finishCellTree.getX2() - GameController.ourInstance().finishCellTree.getX()) / 2f), 0f, GameController.ourInstance().finishCellTree.getZ() + ((GameController.ourInstance().finishCellTree.getZ2() - GameController.ourInstance().finishCellTree.getZ()) / 2f))) };

            // The true flag makes the spline continuous (closed) over its three points.
            path = new CatmullRomSpline<Vector3>(points, true);
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage());
            // Any failure, such as no selected model or no bone, cancels the flight so render()
            // does not draw the rocket.
            isFly = false;
        }
    }

    //цель

    public void setTarget(Detachment targetDetachment) {
        // The target's bones are added before units are marked as moving; countAnim = 1 waits for
        // one animation to finish.
        this.targetDetachment = targetDetachment;
        this.targetDetachment.addBones();
        GameController.ourInstance().setMovingUnits(true);
        countAnim = 1;
    }

    public void setTarget(Cell finishCellTree) {
        // A terrain target: both unit targets are cleared, so initPath() aims at finishCellTree.
        currentTarget = null;
        targetDetachment = null;
        GameController.ourInstance().finishCellTree = finishCellTree;
        GameController.ourInstance().setMovingUnits(true);

        countAnim = 1;
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void multiplySpeed() {
        // Doubles all three speeds on each call, so two calls take moveSpeed from 0.4 to 1.6;
        // toDefaultSpeed() restores the constructor values.
        moveSpeed *= 2;
        UISpeed *= 2;
        animationSpeed *= 2;
    }

    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 3.0f;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getDefence() {
        return defence;
    }

    public int getAttackers() {
        return attackers;
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    /**
     * Starts the boat's attack on a cell, which may hold a unit or only terrain.
     */
    public void attack(Cell currentTarget) {
        GameController.ourInstance().setMovingUnits(true);
        // On the player's turn the selected detachment gets bones, stops being selectable and has
        // its step count set to 0.
        if (GameController.ourInstance().isQueuePlayer) {
            GameController.ourInstance().selectedDetachments.addBones();
            GameController.ourInstance().selectedDetachments.setAllowed(false);
            GameController.ourInstance().selectedDetachments.setCountStep(0);
        }

        // The turn button belongs to the Android activity, so it is disabled on the UI thread, and
        // only if the activity exists.
        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null) {
                Map3DActivity.instance.disabledTurnButton();
            }
        });

        this.currentTarget = currentTarget;

        if (getDetachmentByIndex(currentTarget.getIndexDetachment()) != null) {
            // Only targets other than Bomber, Boat and Submarine get their previous cell values
            // restored, and only then is the attacker moved into fight position and turned toward
            // them.
            if (targetDetachment.getTypeObjects() != TypeObjects.Bomber &&
                    targetDetachment.getTypeObjects() != TypeObjects.Boat &&
                    targetDetachment.getTypeObjects() != TypeObjects.Submarine) {
                GameController.ourInstance().comeBackLastCellPrevValues(targetDetachment);

                setDetachmentToFightPosition(selectedDetachment.get(0), targetDetachment);
                switchDirection(targetDetachment.getCellDetachment(), targetDetachment);
            }
            // The damage flag is 0 for a unit hit and -2 for a terrain hit; the animation is
            // started on the detachment in the first case and on the cell in the second.
            GameController.ourInstance().isCalcDamage = 0;
            startAnimationCatapult(getDetachmentByIndex(currentTarget.getIndexDetachment()));
        } else {//был нанесен удар по террейну
            GameController.ourInstance().isCalcDamage = -2;
            targetDetachment = null;
            startAnimationCatapult(currentTarget);
        }
    }

    /**
     * The rocket model is created only here, so this must run before any flight is rendered. Every
     * detachment model in baseCollections gets the boat texture.
     */
    public void setTexture() {
        rocket = new Objects(TypeObjects.Rocket);
        rocket.setTexture(TextureFactory.ourInstance().getRocket());
        rocket.materials.first().set(ColorAttribute.createDiffuse(Color.GRAY));
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> set : baseCollections.entrySet()) {
            for (Detachment d : set.getValue()) {
                for (Objects objects : d.getModels()) {
                    objects.setTexture(TextureFactory.ourInstance().getBoat());
                }
            }
        }
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo instancedInfo) {
        // Each finished animation lowers countAnim; the hit branch below clears state only when
        // the count reaches 0.
        countAnim--;
        countCallAnim = 0;
        if (animation.animation.id.contains(Map3DConstants.getAnimationAttackId(TypeObjects.Boat, false))) {
            stopAnimation(objects);
            // The attacker is found through the cell of the animated instance. Its index is
            // recorded, the damage is applied, and then the rocket is launched unless the game has
            // ended.
            Detachment temp = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
            setAttackers(temp.getCellDetachment().getIndexDetachment());
            attackBoat(temp, currentTarget);

            if (!GameController.ourInstance().isEndGame) {
                setFly(true);
            }
        } else if (animation.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Boat))) {
            // The defender is looked up by the stored defence index, so setDefence() must have
            // been called before the death animation ends.
            isFight = false;
            Detachment temp = getDetachmentByIndex(defence);
            targetDetachment = temp;
            removeDeadUnitsOfScene(temp, null, -1);
            if (GameController.ourInstance() != null) {
                GameController.ourInstance().removeSelectedDetachment(TypeObjects.Boat, temp);
            }
            defence = -1;
            attackers = -1;
        } else {
            stopAnimation(objects);
            // Hit animation: only after the last pending animation, and only for a wound, are the
            // bones removed from the target and from every selected detachment, the target moved
            // back and all attack state reset.
            if (countAnim == 0 && isOnlyWound) {
                Detachment temp = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
                temp.removeBones(true);
                if (selectedDetachment.size() > 0) {
                    for (Detachment d : selectedDetachment) {
                        d.removeBones(true);
                    }
                }
                GameController.ourInstance().backPosition(temp);
                GameController.ourInstance().callBackAfterDamageAnimation();
                attackers = -1;
                temp.setIdAnim(null);
                isFight = false;
                defence = -1;
                targetDetachment = null;
                isOnlyWound = false;
            }
        }
    }

    public void render(ModelBatch modelBatch, Camera camera, Environment environment, float deltaTimeFrame, TypeObjects currentCount, TypeObjects dead) {
        // The directional light takes the camera direction at the time of this first call; later
        // camera moves do not change it.
        if (this.environment == null) {
            this.environment = new Environment();
            this.environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 2f, 2f, 2f, .2f));
            this.environment.add(new DirectionalLight().set(1f, 1f, 1f, camera.direction));
        }

        // The rocket is advanced before it is drawn, and it is drawn without an environment.
        if (isFly)  {
            flyingRocket();
            modelBatch.render(rocket);
        }

        super.render(modelBatch, deltaTimeFrame, camera, this.environment, currentCount, dead);
    }

    //полет ракеты

    /**
     * остановка ракеты
     **/
    public void endFlyingRocket() {
        // Guarded so only the first call during a flight takes effect; it marks the target as
        // reached, sets countAnim to 0 and resets the selected detachments after the shot.
        if (isFly) {
            isFly = false;
            isTarget = true;
            countAnim = 0;

            resetAfterCoreShot(GameController.ourInstance().selectedDetachments);
        }
    }

    /**
     * полет ракеты
     **/
    private void flyingRocket() {
        try {
            // At speed 0.5 progress grows by half the frame time, so the flight ends at 0.65 after
            // about 1.3 s; at 60 fps that is about 78 frames.
            time += Gdx.graphics.getDeltaTime() * speed;
            if (time >= 0.65f && !isTarget) {
                endFlyingRocket();
            } else {
                // The tangent of the spline gives the heading; right is Z crossed with the heading
                // and up is right crossed with the heading, which makes an orthonormal frame.
                direction = path.derivativeAt(new Vector3(), time);
                direction.nor();
                right.set(Vector3.Z).crs(direction).nor();
                up.set(right).crs(direction).nor();

                // The position argument only fills the basis matrix; setTranslation places the
                // rocket on the curve and the final -90 degree roll about Z is applied.
                rocket.transform.set(direction, up, right, position).setTranslation(path.valueAt(new Vector3(), time)).rotate(Vector3.Z, degrees);
            }
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage());
        }
    }

    @Override
    public void dispose() {
        // Clearing the singleton makes ourInstance() build a new controller; the boat model is
        // released afterwards.
        boatController = null;
        disposeBoatModel();
    }
}
