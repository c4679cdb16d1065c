/*
 * Runs the siege-weapon unit in the 3D battle: it moves the selected catapult along a path and
 * reacts when its attack, death and hit animations end. Speeds are set from defaults and doubled
 * when the low-FPS flag is set. GameController.showCatapult is a shared list of detachment
 * indexes, filled when a catapult stands on a Tree cell and emptied again on death or hit. Each
 * animation end schedules a delayed call that hides some bot detachments once the tutorial is
 * over.
 */
package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

import java.util.ArrayList;

/**
 * Singleton controller; attackers and defence hold detachment indexes, with -1 meaning none.
 */
public class CatapultController extends BaseUnitsController implements Disposable {
    public boolean isOnlyWound = false;
    /**
     * Цель, в которую требуется бить
     **/
    public Cell target;
    /**
     * instance class
     **/
    private static CatapultController catapultController;
    /**
     * индекс атакующего отряда
     **/
    private int attackers;
    /**
     * кто обороняется
     **/
    private int defence;

    private CatapultController() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        // Defaults are set first and then isLowFPS() may double them, so on a low-FPS device
        // moveSpeed is 0.8, UISpeed 0.6 and animationSpeed 8.
        animationSpeed = 4;
        attackers = -1;
        defence = -1;
        isLowFPS();
    }

    public static CatapultController ourInstance() {
        if (catapultController == null) {
            catapultController = new CatapultController();
        }
        return catapultController;
    }

    public void render(ModelBatch modelBatch, Camera camera, Environment environment, float deltaTimeFrame, TypeObjects currentCount, TypeObjects dead) {
        super.render(modelBatch, deltaTimeFrame, camera, environment, currentCount, dead);
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void multiplySpeed() {
        // Each call doubles again, so a low-FPS device that speeds up a second time runs at four
        // times the defaults.
        moveSpeed *= 2;
        UISpeed *= 2;
        animationSpeed *= 2;
    }

    public void toDefaultSpeed() {
        moveSpeed = 0.4f;
        UISpeed = 0.3f;
        animationSpeed = 4;
        // The low-FPS doubling is applied again here, so the default state matches what the
        // constructor sets up.
        isLowFPS();
    }

    private void isLowFPS() {
        if (Map3DConstants.isLowFPS) {
            multiplySpeed();
        }
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Needs a non-empty path and at least one selected detachment; the last selected one is moved.
     */
    public void move(ArrayList<Cell> cells, boolean isCreate) {
        GameController.ourInstance().setMovingUnits(true);

        // Bones are added on the player's turn, or while the interactive controller is at a step
        // of 0 or above.
        if (GameController.ourInstance().isQueuePlayer || (GameController.ourInstance().interactiveController != null && GameController.ourInstance().interactiveController.getStep() > -1)) {
            GameController.ourInstance().selectedDetachments.addBones();
        }

        // The target is a clone of the final cell, so later changes to the path cell do not change
        // it.
        target = cells.get(cells.size() - 1).cloneCurrentCell();
        super.moveUnits(cells, isCreate, selectedDetachment.get(selectedDetachment.size() - 1));
    }

    @Override
    public void dispose() {
        // Clearing the field makes ourInstance() build a new controller before the base resources
        // are disposed.
        catapultController = null;
        super.dispose();
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo instancedInfo) {
        countAnim--;
        // A target on a Sea cell selects the sea version of the attack animation id.
        boolean sea = (targetDetachment != null && targetDetachment.getCellDetachment().getGround() == TypeObjects.Sea);

        countCallAnim = 0;

        if (animation.animation.id.contains(Map3DConstants.getAnimationAttackId(TypeObjects.Siege_Weapon, sea))) {
            stopAnimation(objects);
            // The attacker is found through the animated instance's cell; the wound-only flag is
            // set and the shot state is reset before any tree handling.
            Detachment temp = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
            setAttackers(temp.getCellDetachment().getIndexDetachment());

            GameController.ourInstance().setOnlyWound(TypeObjects.Siege_Weapon);
            resetAfterCoreShot(temp);
            // A catapult on a Tree cell is recorded in showCatapult only once the tutorial is
            // over; the list is created lazily.
            if (temp.getCellDetachment().getGround() == TypeObjects.Tree && UserSettingsController.getInstance().is3DTutorialEnd()) {
                if (GameController.ourInstance().showCatapult == null) {
                    GameController.ourInstance().showCatapult = new ArrayList<>();
                }
                GameController.ourInstance().showCatapult.add(temp.getCellDetachment().getIndexDetachment());
            }
            // After 3 seconds the hiding runs on the UI thread, and only if GameController still
            // exists and the tutorial is over.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameEngineController.runOnUiThread(() -> {
                        if (GameController.ourInstance() != null &&
                                UserSettingsController.getInstance().is3DTutorialEnd()) {
                            //скрыть не перемещаемые блоки (для ботов)
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 3f);
        } else if (animation.animation.id.contains(Map3DConstants.getAnimationDeadId(TypeObjects.Siege_Weapon))) {
            // The dead detachment is found by the stored defence index, so setDefence() must have
            // run before this.
            Detachment temp = getDetachmentByIndex(defence);

            if (GameController.ourInstance().showCatapult != null && GameController.ourInstance().showCatapult.size() > 0) {
                if (GameController.ourInstance().showCatapult.contains(temp.getCellDetachment().getIndexDetachment())) {
                    // The cast to Integer makes the list remove the matching value; an int
                    // argument would remove by position instead.
                    GameController.ourInstance().showCatapult.remove((Integer) temp.getCellDetachment().getIndexDetachment());
                }
            }
            targetDetachment = temp;
            // countAnim is forced to 0 here instead of relying on the decrement above.
            countAnim = 0;
            removeDeadUnitsOfScene(temp, null, -1);
            if (GameController.ourInstance() != null) {
                GameController.ourInstance().removeSelectedDetachment(TypeObjects.Siege_Weapon, temp);
            }
            defence = -1;
            attackers = -1;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameEngineController.runOnUiThread(() -> {
                        if (GameController.ourInstance() != null &&
                                UserSettingsController.getInstance().is3DTutorialEnd()) {
                            //скрыть не перемещаемые блоки (для ботов)
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 3f);
        } else {
            stopAnimation(objects);
            Detachment temp = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());

            if (GameController.ourInstance().showCatapult != null && GameController.ourInstance().showCatapult.size() > 0) {
                if (GameController.ourInstance().showCatapult.contains(temp.getCellDetachment().getIndexDetachment())) {
                    GameController.ourInstance().showCatapult.remove((Integer) temp.getCellDetachment().getIndexDetachment());
                }
            }

            // Hit branch: the target's index is taken out of showCatapult and added back only if
            // the target stands on a Tree cell, without the tutorial check used in the attack
            // branch.
            temp.removeBones(true);
            //было поражено дерево
            if (temp.getCellDetachment().getGround() == TypeObjects.Tree) {
                if (GameController.ourInstance().showCatapult == null) {
                    GameController.ourInstance().showCatapult = new ArrayList<>();
                }
                GameController.ourInstance().showCatapult.add(temp.getCellDetachment().getIndexDetachment());
            }

            if (selectedDetachment.size() > 0) {
                for (Detachment d : selectedDetachment) {
                    d.removeBones(true);
                }
            }
            // Bones are removed from the target and from each selected detachment before the
            // target is moved back and the damage callback runs; then all attack state is reset.
            GameController.ourInstance().backPosition(temp);
            GameController.ourInstance().callBackAfterDamageAnimation();

            temp.setIdAnim(null);
            attackers = -1;
            defence = -1;
            isFight = false;
            targetDetachment = null;
            isOnlyWound = false;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameEngineController.runOnUiThread(() -> {
                        if (GameController.ourInstance() != null &&
                                UserSettingsController.getInstance().is3DTutorialEnd()) {
                            //скрыть не перемещаемые блоки (для ботов)
                            GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                        }
                    });
                }
            }, 3f);
        }
    }
}
