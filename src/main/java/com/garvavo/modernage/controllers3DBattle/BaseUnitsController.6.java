package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import java.math.BigInteger;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared base for the per-type unit controllers. It holds the per-side detachment lists and the
 * fight cleanup, and draws damage popups.
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    public boolean isMove = false;
    public boolean isFight = false;
    public boolean isDead;
    protected Detachment targetDetachment;

    /**
     * Settles a finished fight between two detachments. It drops dead or test entries from both,
     * removes any detachment left empty, resets survivors, and then either hands the turn on or
     * ends the battle.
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
            // Marks damage bookkeeping as in progress. It is reset to 0 at the end of the method,
            // even when firstDetachment is null.
            GameController.ourInstance().isCalcDamage = 2;
            Detachment deleteDetachment;
            Detachment deleteDetachment2;

            // The detachment of the side whose turn it is gets handled first
            if ((!GameController.ourInstance().isQueuePlayer || firstDetachment.getSide() != Side.PLAYER) && (GameController.ourInstance().isQueuePlayer || firstDetachment.getSide() != Side.BOT)
                    || secondDetachment == null
            ) {
                // Either the first detachment is not on the side whose turn it is, or there is no
                // second detachment. So deleteDetachment2 is always the non-null firstDetachment,
                // while deleteDetachment may be null.
                deleteDetachment2 = firstDetachment;
                deleteDetachment = secondDetachment;
            } else {
                deleteDetachment = firstDetachment;
                deleteDetachment2 = secondDetachment;
            }

            if (deleteDetachment != null) {
                if (deleteDetachment.getInfo().size() > 0) {
                    boolean isRemove = false;
                    // After each removal the scan restarts at index 0, because the list has
                    // shrunk. The loop ends only once no entry is DEAD or TEST. Each removal drops
                    // the first model and the first info entry.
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
                    // Removes the emptied detachment from its type controller's list for its side.
                    // Types without a case stay in their list.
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

                    // The player's remembered target is cleared, and persisted as -1, when it
                    // pointed at this detachment or the detachment has no index.
                    if (deleteDetachment.getSide() == Side.PLAYER &&
                            (GameController.ourInstance().indexTargetDetachment == deleteDetachment.getCellDetachment().getIndexDetachment() || deleteDetachment.getCellDetachment().getIndexDetachment() == -1)) {
                        GameController.ourInstance().indexTargetDetachment = -1;
                        UserSettingsController.getInstance().setTargetBot(-1);
                    }
                    // The grid cell is freed only while user detachments are not hidden.
                    if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                        GameController.ourInstance().cellController.getCells()
                                [deleteDetachment.getCellDetachment().getColumn()]
                                [deleteDetachment.getCellDetachment().getRow()].setIndexDetachment(-1);
                    }

                    if (deleteDetachment.getSide() == Side.PLAYER) {
                        // Resets the player's per-detachment dead counter. Its key is the index
                        // followed by "totalDead", so index 3 gives "3totalDead".
                        GameEngineController.getShared()
                                .edit()
                                .putInt(String.valueOf(deleteDetachment.getCellDetachment().getIndexDetachment()) + "totalDead", 0)
                                .apply();
                    }
                    // In low-FPS mode the instanced model for this type is rebuilt after the
                    // detachment leaves its collection.
                    if (Map3DConstants.isLowFPS) {
                        GameController.ourInstance().updateInstancingModel(deleteDetachment.getTypeObjects());
                    }
                    // Dispose comes last, because the steps above still read the detachment's cell
                    // and type.
                    deleteDetachment.dispose();
                } else {
                    // A survivor is reset to its default position, stripped of bones, deselected
                    // and set to WAIT, ready for the next turn.
                    deleteDetachment.setIdAnim(null);
                    setDefaultPositionDetachment(deleteDetachment);
                    deleteDetachment.removeBones(true);
                    GameController.ourInstance().removeSelectedDetachment(deleteDetachment.getTypeObjects(), deleteDetachment);
                    deleteDetachment.setAct(Act.WAIT);
                    updateIndex(deleteDetachment);
                }
            }
            // On the player's turn, once all animations are done and the move is not about to pass
            // to the bot, unit movement stops. The cell selection is kept for Bomber, Boat and
            // Submarine.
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

            // Same restart-from-zero scan as for the other detachment. This one is never null,
            // because it is always either firstDetachment or the substitute for a null
            // secondDetachment.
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


                // Hill effects are hidden when the destroyed detachment stood on a hill.
                if (deleteDetachment2.getCellDetachment().getGround() == TypeObjects.Hill) {
                    WorldModelsController.ourInstance().showAllEffects(TypeObjects.Hill, false);
                }

                if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                    // While paused, the cell keeps its index here.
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
            isFight = false;
            isMove = false;
            GameController.ourInstance().setFire(false);
            // While an interactive step is active, the game is saved and the sword markers are
            // cleared after each resolved fight.
            if (GameController.ourInstance().interactiveController.getStep() > -1) {
                GameController.ourInstance().saveGame(GameController.ourInstance().isPause);
                GameController.ourInstance().closeGridController.removeAllSwordsPicture();
            }
            if (GameController.ourInstance().interactiveController.getStep() > -1 && GameController.ourInstance().isAllAnimationEnded()) {
                targetDetachment = null;
            }
            // The turn button is re-enabled only if the battle continues and the player's move is
            // not about to pass to the bot.
            if (!GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot()
                    && !GameController.ourInstance().isAllDeathBot()
                    && Map3DActivity.instance != null) {
                Map3DActivity.instance.runOnUiThread(() -> {
                    // The activity may be gone by the time the UI thread runs this, so the null
                    // check is repeated here.
                    if (Map3DActivity.instance == null) return;
                    if (GameController.ourInstance().isAllAnimationEnded()
                            && GameController.ourInstance().isActive() == 0) {
                        Map3DActivity.instance.enabledTurnButton();
                    }
                });
            }
            if ((!GameController.ourInstance().isAllDeathBot() && !GameController.ourInstance().isAllDeathPlayer(true))) {
                // A non-null taskBot keeps repeated calls from stacking bot timers. The task
                // clears it after the bot moves, or while moves remain, so that a later call can
                // schedule again.
                if (taskBot == null) {
                    // The bot is started 0.5 s later, and only if every gate still holds at that
                    // moment.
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
                // An open military dialog stops unit movement. Otherwise the target is dropped
                // once animations have ended.
                if (GameController.ourInstance().dialogMilitary) {
                    GameController.ourInstance().setMovingUnits(false);
                } else if (GameController.ourInstance().isAllAnimationEnded()) {
                    targetDetachment = null;
                }
            } else {

                // When both sides are wiped out, or the player is the invader and the invasion has
                // no units left, the player wins only if not the invader. Otherwise the player
                // wins exactly when player units remain.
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
                // endGame is deferred while paused.
                if (!GameController.ourInstance().isPause) GameController.ourInstance().endGame(true);
            }
        }
        if (GameController.ourInstance() != null)
            GameController.ourInstance().isCalcDamage = 0;
    }

    /**
     * Detachments of each type, keyed by side. Copy-on-write lists let removal happen while other
     * code iterates them.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);

    /**
     * Returns true if any of the six unit counts is above zero. A null invasion counts as having
     * no live units.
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

    private Timer.Task taskBot;
    private float alpha2 = 0;
    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();

    private void updateUIPosition(Vector3 targetPosition, float moveSpeed) {
        // alpha2 accumulates across calls as the lerp fraction. For example, moveSpeed 0.1 with a
        // speed factor of 2 adds 0.2 per call and reaches 1 after 5 calls. This requires
        // selectedDetachment to be non-empty and its first entry to have at least one info item.
        alpha2 += moveSpeed * GameController.ourInstance().getmoveSpeed(selectedDetachment.get(0).getInfo().get(0).getTypeObjects());
        for (Detachment detachment : selectedDetachment) {
            if (detachment.getTestDecalActors() != null) {
                detachment.getTestDecalActors().translate(new Vector3(detachment.getTestDecalActors().getPositionBase().lerp(targetPosition, alpha2)));
            }
        }
    }

    private CopyOnWriteArrayList<WoundObject> wounds;

    public void renderWoundAnimation(Camera camera, float angel, TypeObjects typeObjects) {
        // wounds is copy-on-write, so removing entries while iterating is allowed. The loop keeps
        // walking its snapshot, and removed wounds may still be visited once.
        for (WoundObject wound : wounds) {
            if (typeObjects == TypeObjects.Infantryman) {
                // Infantry uses the wound animation, advanced at 0.2 of frame time. Every other
                // type uses the bang animation at 0.1.
                if (!GameController.ourInstance().woundAnimation.isAnimationFinished(wound.getStateTime())) {
                    drawAnimation(GameController.ourInstance().woundAnimation, camera, angel,
                            Gdx.graphics.getDeltaTime() * 0.2f, wound, typeObjects);
                } else {
                    wounds.remove(wound);
                    checkForEndManyDamageAnimation(GameController.ourInstance().woundAnimation);
                    stopWoundAnim();
                }
            } else if (!GameController.ourInstance().bangAnimation.isAnimationFinished(wound.getStateTime())) {
                drawAnimation(GameController.ourInstance().bangAnimation, camera, angel,
                        Gdx.graphics.getDeltaTime() * 0.1f, wound, typeObjects);
            } else {
                wounds.remove(wound);
                checkForEndManyDamageAnimation(GameController.ourInstance().bangAnimation);
                stopWoundAnim();
            }
        }
    }

    /**
     * Sweeps out every other wound that has finished the same animation, not just the current one.
     */
    private void checkForEndManyDamageAnimation(Animation<TextureRegion> animation) {
        for (WoundObject wound : wounds) {
            if (animation.isAnimationFinished(wound.getStateTime())) {
                wounds.remove(wound);
            }
        }
    }

    /**
     * Synchronized so that two callers do not interleave changes to the shared decal and sprite
     * batch.
     */
    private synchronized void drawAnimation(Animation<TextureRegion> animation, Camera camera, float angel,
                                            float stateAnimation, WoundObject wound, TypeObjects typeObjects) {
        if (wound.getPosition() != null) {
            // x works out to X2 - 200, and z is the midpoint of Z and Z2 minus 100. For example,
            // X=1000 and X2=1400 give x=1200, and Z=0 and Z2=400 give z=100. The fixed y of 600 is
            // not used for drawing.
            Vector3 midPos = new Vector3(wound.getPosition().getX()
                    + (wound.getPosition().getX2() - wound.getPosition().getX() - 200),
                    600,
                    wound.getPosition().getZ()
                            + (wound.getPosition().getZ2() - wound.getPosition().getZ()) / 2 - 100);
            wound.setStateTime(wound.getStateTime() + stateAnimation);
            // The popup rises 80 world units per second, independent of the animation's state-time
            // scale.
            wound.setY(wound.getY() + Gdx.graphics.getDeltaTime() * 80);

            // One shared decal serves every wound. Its texture, position and rotation are
            // overwritten per call, so it is flushed right after being added, before the next
            // wound reuses it.
            GameController.ourInstance().decal.setTextureRegion(animation.getKeyFrame(wound.getStateTime()));

            GameController.ourInstance().cameraGroupStrategy.setCamera(camera);

            GameController.ourInstance().decal.setPosition(midPos.x, wound.getY() + 500, midPos.z);
            GameController.ourInstance().decalBatch.setGroupStrategy(GameController.ourInstance().cameraGroupStrategy);
            GameController.ourInstance().decal.setRotation(0, angel, 0);

            GameController.ourInstance().decalBatch.add(GameController.ourInstance().decal);
            GameController.ourInstance().decalBatch.flush();

            GameController.ourInstance().spriteBatch.setProjectionMatrix(camera.combined);
            // The label is drawn 50 units right of and 25 units behind the decal, at the same
            // height, turned about X by the camera angle.
            GameController.ourInstance().spriteBatch.getTransformMatrix().idt()
                    .trn(midPos.x + 50, wound.getY() + 500, midPos.z + 25)
                    .rotate(Vector3.X, angel);

            GameController.ourInstance().spriteBatch.begin();
            // Shows the damage as a negative figure, so damage 15 reads "- 15".
            wound.getLabel().setText("- ".concat(String.valueOf(wound.getDamage())));
            wound.getLabel().draw(GameController.ourInstance().spriteBatch, 1);
            GameController.ourInstance().spriteBatch.end();
        } else {
            // A wound without a position cannot be placed, so it is dropped rather than drawn.
            removeWoundObject(wound);
            stopWoundAnim();
        }
    }

    /**
     * isDead is cleared only once every wound popup has finished.
     */
    public void stopWoundAnim() {
        if (wounds.size() == 0)
            isDead = false;
    }
}
