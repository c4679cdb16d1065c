package com.garvavo.modernage.controllers3DBattle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model.Panzer;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import com.garvavo.modernage.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Shared combat resolution for the 3D battle unit controllers.
 */
@SuppressWarnings("All")
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    protected Detachment targetDetachment;
    public boolean isMove = false;
    private Timer.Task task;
    private Timer.Task fireTask;

    /**
     * Resolves one attack in order. It finds the defender, computes damage, applies losses and
     * effects, schedules or applies deaths, resets turn state and updates the adapters.
     */
    protected void checkedHP(Detachment attackDet, Detachment currentDet) {

        cancelTimerFight();

        Detachment defenceDetachment = null;
        float defBoost = 1.1f;
        // The defender is always taken from the side opposite the attacker. Boats, siege weapons
        // and panzers use their controller's current target. Other player units use the cell of
        // currentDet, or the interactive bot during a step.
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

            // -1 means no interactive step is running.
            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                defenceDetachment = getDetachmentByIndex(currentDet.getCellDetachment().getIndexDetachment(), Side.BOT);
            } else {
                defenceDetachment = GameController.ourInstance().interactiveController.getBot();
            }

        } else if (attackDet.getSide() == Side.BOT) {
            defenceDetachment = getDetachmentByIndex(currentDet.getCellDetachment().getIndexDetachment(), Side.PLAYER);
        }

        // The attack sound stops even if no defender was found.
        GameController.ourInstance().soundManager.stopAttack();
        if (defenceDetachment != null) {
            fireTask = null;


            float attackBoost = 1f;
            // Detachments of the same type are counted only once.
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

            TypeObjects type = defenceDetachment != null ? defenceDetachment.getInfo().get(0).getTypeObjects() : null;
            if (type == TypeObjects.Panzer && attackDet.getInfo().get(0).getCurrentCell().getGround() == TypeObjects.Nothing) {
                // The ground tested is the attacker's cell, the same one the attack bonus checks.
                defBoost = 1.21f;
            }

            // Damage for a bot attacker: default strength of the attacker type, times boost, times
            // 1.1, times potential, divided by defender health, rounded up. For example, strength
            // 10, boost 1, potential 50 and health 20 give 27.5, which becomes 28. A player
            // attacker gets this value replaced below.
            BigDecimal damage = new BigDecimal(
                    (double) (ArmyUnitFactory.getDefaultStrengthForType(
                            ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects())) * attackBoost) * 1.1 *
                            (double) attackDet.getArmyPotential().intValue() /
                            (double) ArmyUnitFactory.getHealthByType(
                                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects()))
            ).setScale(0, RoundingMode.UP);

            BigDecimal counterDamage = PlayerCountry.getInstance().getArmyUnitByType(
                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects())
            ).getStrengthWithLevelAndOfficers();
            counterDamage = counterDamage.multiply(new BigDecimal(defenceDetachment.getArmyPotential().intValue() * defBoost));
            counterDamage = counterDamage.divide(new BigDecimal(ArmyUnitFactory.getHealthByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects()))), 5, RoundingMode.HALF_UP);

            BigDecimal bigDamage = new BigDecimal(counterDamage.toString()).setScale(0, RoundingMode.UP);

            if (attackDet.getSide() == Side.PLAYER) {
                counterDamage = PlayerCountry.getInstance().getArmyUnitByType(
                        ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects())
                ).getStrengthWithLevelAndOfficers();

                counterDamage = counterDamage.multiply(new BigDecimal(attackBoost * attackDet.getArmyPotential().intValue()));
                counterDamage = counterDamage.divide(new BigDecimal(ArmyUnitFactory.getHealthByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects()))), 5, RoundingMode.HALF_UP);
                // The player's damage uses the country's strength with level and officers and has
                // no 1.1 factor. It is kept to 5 decimals and then rounded up. For example,
                // strength 12, boost 1, potential 47 and health 20 give 28.2, which becomes 29.
                damage = new BigDecimal(counterDamage.toString()).setScale(0, RoundingMode.UP);

                BigDecimal damageCounter = new BigDecimal(
                        (double) (ArmyUnitFactory.getDefaultStrengthForType(
                                ArmyUnitFactory.getUnitTypeBy3DTypeUnits(defenceDetachment.getInfo().get(0).getTypeObjects())) * defBoost) * 1.1 *
                                (double) defenceDetachment.getArmyPotential().intValue() /
                                (double) ArmyUnitFactory.getHealthByType(
                                        ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackDet.getInfo().get(0).getTypeObjects()))
                ).setScale(0, RoundingMode.UP);

            }

            WoundObject wound = new WoundObject(defenceDetachment.getInfo().get(0).getTypeObjects());
            WoundObject woundAtt = new WoundObject(attackDet.getInfo().get(0).getTypeObjects());

            wound.setDamage(damage.toBigInteger());
            BigDecimal num = BigDecimal.ZERO;
            // Damage at or above the remaining potential takes the kill branch below. So does any
            // interactive step (step above -1), whatever the damage.
            if (damage.toBigInteger().compareTo(defenceDetachment.getArmyPotential()) < 0 && GameController.ourInstance().interactiveController.getStep() <= -1) {
                // Losses are kept for the adapter updates at the end and reset to 0 there.
                GameController.ourInstance().countDefence = damage.toBigInteger().intValue();
                defenceDetachment.setArmyPotential(defenceDetachment.getArmyPotential().subtract(damage.toBigInteger()));

                // Number of models to remove for this loss. Zero means the detachment only shows a
                // wound.
                num = getCountDead(defenceDetachment, GameController.ourInstance().countDefence);

                if (!GameController.ourInstance().isPause) {

                    wound.setPosition(defenceDetachment.getCellDetachment());
                    GameController.ourInstance().addWound(defenceDetachment.getInfo().get(0).getTypeObjects(), wound);
                }

                // No model dies: the detachment plays the wound animation on all its models and
                // then waits.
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

                // Panzers turn SPY into POWER instead of losing it; every other type drops the
                // effect.
                if (defenceDetachment.getEffect() == Effect.SPY && defenceDetachment.getInfo().get(0).getTypeObjects() != TypeObjects.Panzer) {
                    defenceDetachment.setEffect(Effect.NONE);

                    if (defenceDetachment.getSide() == Side.PLAYER) {

                        if (!GameController.ourInstance().isCatapultAndBoatLeft()) {
                            // -1 means no target bot is stored yet. Only the first one is kept,
                            // and none is stored while isCatapultAndBoatLeft() is true.
                            if (GameController.ourInstance().indexTargetDetachment == -1) {
                                GameController.ourInstance().indexTargetDetachment = attackDet.getCellDetachment().getIndexDetachment();
                                UserSettingsController.getInstance().setTargetBot(attackDet.getCellDetachment().getIndexDetachment());
                            }
                        }
                    }

                    if (defenceDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && defenceDetachment.getTestDecalActors() != null) {
                        defenceDetachment.getTestDecalActors().updateUI();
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
                    // A destroyed player detachment has 0 stored under its detachment index as the
                    // key. apply() writes asynchronously.
                    GameEngineController.getShared().edit().putInt(String.valueOf(defenceDetachment.getCellDetachment().getIndexDetachment()), 0)
                            .apply();
                }

                int val = defenceDetachment.getInfo().size();
                num = new BigDecimal(val);
                // Losses equal the whole remaining potential, read before it is zeroed.
                GameController.ourInstance().countDefence = defenceDetachment.getArmyPotential().intValue();
                defenceDetachment.setArmyPotential(BigInteger.ZERO);
                defenceDetachment.getTestDecalActors().setRender(false);
                defenceDetachment.setKey(-1);
                setDeadAnimationBeforeTimer(defenceDetachment, num.intValue(), defenceDetachment.getInfo().get(0).getTypeObjects());
            }

            // Attackers never lose models in this method: this count stays zero, so only the
            // defender's count can start death animations.
            final BigDecimal countDeadUnitsDef = num;
            final BigDecimal finalCountDeadUnitsAtt = BigDecimal.ZERO;
            // Bombers keep their current state. Every other attacker drops its bones, waits and
            // returns to its position.
            if (attackDet.getTypeObjects() != TypeObjects.Bomber) {
                attackDet.removeBones(true);
                attackDet.setAct(Act.WAIT);
                GameController.ourInstance().fighting = false;
                GameController.ourInstance().backPosition(attackDet);
            }

            GameController.ourInstance().resetAttackersAndDefence(attackDet);
            GameController.ourInstance().resetAttackersAndDefence(defenceDetachment);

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

                if (attackDet.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon && attackDet.getTestDecalActors() != null) {
                    attackDet.getTestDecalActors().updateUI();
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

            // Marks that damage has been applied for this fight. It is reset to -1 only when no
            // death animation is scheduled.
            GameController.ourInstance().isCalcDamage = 1;
            final Detachment finalDefenceDetachment = defenceDetachment;

            // Infantry attackers and boat defenders keep their current cell values.
            if (attackDet.getInfo().get(0).getTypeObjects() != TypeObjects.Infantryman &&
                    defenceDetachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat) {
                GameController.ourInstance().comeBackLastCellPrevValues(defenceDetachment);
            }

            // An interactive step holds the defender in TEST and advances the step on the UI
            // thread. Otherwise the attacker's turn is used up.
            if (GameController.ourInstance().interactiveController.getStep() > -1) {
                defenceDetachment.setAct(Act.TEST);
                GameEngineController.runOnUiThread(() -> GameController.ourInstance().interactiveController.incStep());
            } else {
                attackDet.setCountStep(0);
                attackDet.setAllowed(false);
            }

            if (attackDet.getTypeObjects() == defenceDetachment.getTypeObjects()) {
                GameController.ourInstance().setDefence(defenceDetachment.getTypeObjects(), defenceDetachment.getCellDetachment().getIndexDetachment());
                GameController.ourInstance().setAttackers(defenceDetachment.getTypeObjects(), attackDet.getCellDetachment().getIndexDetachment());


            } else {
                GameController.ourInstance().setAttackers(attackDet.getTypeObjects(), attackDet.getCellDetachment().getIndexDetachment());
                GameController.ourInstance().setDefence(defenceDetachment.getTypeObjects(), defenceDetachment.getCellDetachment().getIndexDetachment());

            }


            // The kill branch skips the spy handling above, so a defender killed while under SPY
            // has the effect cleared here.
            if (defenceDetachment.getEffect() == Effect.SPY) {
                defenceDetachment.setEffect(Effect.NONE);
            }

            if (attackDet.getEffect() == Effect.SPY) {
                attackDet.setEffect(Effect.NONE);
            }

            if (attackDet.getSide() == Side.PLAYER) {
                GameController.ourInstance().isPlayerAttack = true;
            }

            if (attackDet.isEffectSpy() && attackDet.getSide() == Side.BOT && attackDet.getIdAnim() == null) {
                attackDet.hide();
            }

            // Death animations run on a timer only when the game is not paused. During an
            // interactive step they also run with zero deaths.
            if ((countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0 || finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0 || Interactive3DController.ourInstance().getStep() > -1) && !GameController.ourInstance().isPause) {

                int val = defenceDetachment.getInfo().size();
                // The wound marker is added only if some models survive.
                if (countDeadUnitsDef.compareTo(new BigDecimal(val)) < 0) {
                    wound.setPosition(defenceDetachment.getCellDetachment());
                    GameController.ourInstance().addWound(defenceDetachment.getInfo().get(0).getTypeObjects(), wound);
                }

                // After 0.5 s the dead models are removed. During an interactive step it is always
                // 3 models, whatever the computed count.
                task = new Timer.Task() {
                    @Override
                    public void run() {

                        if (finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0 && Interactive3DController.ourInstance().getStep() == -1) {
                            if (attackDet.getModels().size() == 0) {
                                attackDet.addBones();
                            }
                            setDeadUnits(attackDet.getInfo().get(0).getTypeObjects(),
                                    Interactive3DController.ourInstance().getStep() > -1 ? 3 : finalCountDeadUnitsAtt.intValue(), attackDet);
                        }
                        if (countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0 || Interactive3DController.ourInstance().getStep() > -1) {

                            int val = Interactive3DController.ourInstance().getStep() > -1 ? 3 : countDeadUnitsDef.intValue();
                            setDeadUnits(finalDefenceDetachment.getInfo().get(0).getTypeObjects(), val, finalDefenceDetachment);
                        }
                        // Cleared so the field holds only a task that is still pending.
                        task = null;
                    }
                };
                Timer.schedule(task, 0.5f);

            } else if (GameController.ourInstance().isPause && (finalCountDeadUnitsAtt.compareTo(BigDecimal.ZERO) > 0
                    || countDeadUnitsDef.compareTo(BigDecimal.ZERO) > 0)) {
                if (defenceDetachment.getTypeObjects() != TypeObjects.Bomber) {
                    removeDeadUnitsOfScene(attackDet, defenceDetachment, -1);
                } else {
                    GameController.ourInstance().bomberController.notRemoveBomberAfterDead(defenceDetachment);
                }
            } else {

                // Paused with no deaths: no timer will restore positions, so both detachments are
                // returned here.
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
                // -1 marks that no damage step is pending, unlike the 1 set above for the timed
                // paths.
                GameController.ourInstance().isCalcDamage = -1;

                if (attackDet.getTypeObjects() != TypeObjects.Bomber) {
                    // A detachment left with no potential is not set back to WAIT.
                    if (attackDet.getArmyPotential().intValue() > 0) {
                        attackDet.setAct(Act.WAIT);
                    }
                    targetDetachment = null;
                }

                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
            }

            // A player attack reports countAttack to the player list and countDefence to the enemy
            // list. A bot attack swaps them. Both counters are zeroed so the next fight starts
            // from 0.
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

            GameController.ourInstance().fighting = false;

            if (GameController.ourInstance().rangedUnit) {
                GameController.ourInstance().rangedUnit = false;
            }

        } else {
            // No defender: on the player's turn, movement and cell selection are cleared so
            // another choice can be made.
            if (GameController.ourInstance().isQueuePlayer) {
                GameController.ourInstance().setMovingUnits(false);
                GameController.ourInstance().unSelectedCell(null);
                GameController.ourInstance().setToNullSelectedCell();
            }
        }
    }
}
