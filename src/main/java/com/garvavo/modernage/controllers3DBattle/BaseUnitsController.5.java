package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.models.ArmyUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    private Timer.Task taskBot;
    private Timer.Task taskNotDead;
    private Timer.Task taskNotDead2;
    protected Detachment targetDetachment;

    private int indexPath = -1;
    private float alpha = 0;
    public boolean isFight = false;
    public int countAnim = 0;
    private float alpha2 = 0;
    private ArrayList<Cell> pathTo = new ArrayList<>();

    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();

    /**
     * Each task is cancelled and cleared, so repeated calls do nothing more and a later call
     * cannot cancel a stale task.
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

    public void setAnimationDeadBeforeTimer(Detachment detachment,
                                            int count,
                                            TypeObjects typeObjects) {

        //DEAD
        if (count > 0) {

            stopAnimation(detachment.getModels());
            // countAnim counts one per started animation, but only when the game is not paused.
            if (!GameController.ourInstance().isPause) {
                countAnim += count;
            }
            detachment.setIdAnim(Map3DConstants.getAnimationDeadId(typeObjects));
            // Models are created only when none exist, so the indexed access below has objects to
            // work on.
            if (detachment.getModels().size() == 0) {
                detachment.addBones();
            }

            // The first count entries die. Their act stays TEST when the detachment itself is in
            // TEST. This needs count to be at most the info size and enough models for every info
            // entry.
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

    private BigDecimal getCountDead(Detachment attackingDetachment, int finalDead) {

        // The side prefix builds the stored keys and selects the start-state army.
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


        // This is the army as it stood at battle start for this side. When it is null the method
        // returns 0.
        List<ArmyUnit> finalCountStartState = Map3DActivity.instance.getStartStateArmy(nameValue);

        BigDecimal one = BigDecimal.valueOf(1);

        //Узнаем сколько на одного приходится максимум
        if (finalCountStartState != null) {

            int check = 1;

            //Берём первый подходящий тип отряда
            for (ArmyUnit armyUnit : finalCountStartState) {
                if (armyUnit.getType().equals(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(attackingDetachment.getInfo().get(0).getTypeObjects()))) {
                    if (armyUnit.getType() == ArmyUnitType.WARSHIP) {
                        // The unit's starting amount divided by the stored per-type count, rounded
                        // half-up to a whole number, gives how many units one model stands for.
                        // For example, amount 300 with a stored 100 gives 3. Only the first
                        // matching unit type is used.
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

                    // This keeps the divisor below from being zero when the rounded ratio comes
                    // out under 0.5.
                    if (check == 0) {
                        check = 1;
                    }

                    // This is the share of one model out of three: round(amount / check), then
                    // divided by 3 and rounded. For example, 300 / 3 = 100, and 100 / 3 gives 33.
                    int maxCount = new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(3), 0, BigDecimal.ROUND_HALF_UP).intValue();

                    if (countDete == 3) {

                        // With three models, this returns 2 when the remaining potential fits in
                        // one share. It returns 1 when it fits in two shares, and otherwise falls
                        // through. For example, 100 - 33 = 67 >= potential; then 33 >= potential
                        // gives 2, else 1.
                        if (new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).intValue() - maxCount >= attackingDetachment.getArmyPotential().intValue()) {

                            if (maxCount >= attackingDetachment.getArmyPotential().intValue()) {
                                countForCalc = 2;
                            } else {
                                countForCalc = 1;
                            }

                            return new BigDecimal(countForCalc);
                        }

                    } else if (countDete == 2) {
                        // With two models, 1 is returned only if the potential is strictly below
                        // what is left after two shares. For example, 100 - 66 = 34 > potential.
                        if (new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(check), 0, BigDecimal.ROUND_HALF_UP).intValue() - (maxCount * 2) > attackingDetachment.getArmyPotential().intValue()) {
                            return one;
                        }
                    }

                }
            }
        }

        // The result is 0 when no start state is found, no unit type matches, or no threshold is
        // met.
        return BigDecimal.ZERO;
    }


    /**
     * This dispatches to the controller for the type. Types not listed are ignored.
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
     * This dispatches to the controller for the type, using the detachment's current cell. Types
     * not listed are ignored.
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

    private void setEffect(Detachment detachment) {
        // Entering a tree cell during the player's turn unchecks tree cells only on the switch
        // into SPY, not when the detachment already had it.
        if ((detachment.getCellDetachment().getGround() == TypeObjects.Tree)) {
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

        // This flag always mirrors whether the effect ended as SPY.
        if (detachment.getEffect() != Effect.SPY) {
            detachment.setEffectSpy(false);
        } else {
            detachment.setEffectSpy(true);
        }
    }

    public void setInfoAfterMove(Detachment detachment) {

        // The index is read before any cell is changed, because the start cell is cleared next.
        int index = detachment.getCellDetachment().getIndexDetachment();

        GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()].setIndexDetachment(index);
        GameController.ourInstance().cellController.getCells()[pathTo.get(0).getColumn()][pathTo.get(0).getRow()].setIndexDetachment(-1);

        for (Objects m : detachment.getModels()) {
            InstancedInfo info = m.getAnimationController().info;
            info.setCurrentCell(GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()]);
        }

        detachment.setCellDetachment(GameController.ourInstance().cellController.getCells()[pathTo.get(pathTo.size() - 1).getColumn()][pathTo.get(pathTo.size() - 1).getRow()]);
        // On a one-cell path the first and last cells are the same, so the clear above has just
        // reset it to -1. This line sets the index again on the final cell.
        detachment.getCellDetachment().setIndexDetachment(index);

        //Поворачиваем на дерево или на вражеский детачмен
        if (GameController.ourInstance().finishCellTree != null || targetDetachment != null) {
            // A tree target takes priority over an enemy detachment when choosing the facing
            // direction.
            detachment.getCellDetachment().setPosition(GameController.ourInstance().finishCellTree != null ? GameController.ourInstance().finishCellTree.getPosition() : targetDetachment.getDirection());
        }

    }

    private void nextCellForMove(Detachment detachment) {

        // indexPath starts at -1, so the first call moves toward pathTo[0]. Each call resets both
        // interpolation factors for the new segment.
        indexPath++;
        switchDirection(pathTo.get(indexPath), detachment);
        alpha = 0;
        alpha2 = 0;
    }

    private void updateFightingAnimation(float delta, TypeObjects type) {
        for (Detachment detachment : selectedDetachment) {
            updateAnimation(delta, detachment, type);
        }
    }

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
                                // Without interactive steps, an empty selected detachment falls
                                // back to the Boat type for the damage text.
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
                    // The task clears its own reference after running, so the field is non-null
                    // only while a removal is pending.
                    GameController.ourInstance().interactiveController.fourSecondDead = null;

                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();

                }
            };

            Timer.schedule(GameController.ourInstance().interactiveController.fourSecondDead, 4);

        } else {

            if (GameController.ourInstance().isPlayerAttack) {

                if (atackingDetachment != null && defaultDetachment != null) {

                    // Whichever detachment attacked, "attacker" here means the player's side and
                    // "defender" the bot's side.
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

                // The counters and turn flags are reset so the next fight starts from zero.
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

            // Without interactive steps, a defender belonging to the side not currently moving
            // loses its remaining steps and is not allowed to act.
            if (GameController.ourInstance() != null &&
                    GameController.ourInstance().interactiveController.getStep() == -1 && defaultDetachment != null && ((GameController.ourInstance().isQueuePlayer && defaultDetachment.getSide() == Side.BOT) || (defaultDetachment.getSide() == Side.PLAYER && !GameController.ourInstance().isQueuePlayer))) {
                defaultDetachment.setAllowed(false);
                defaultDetachment.setCountStep(0);
            }

            if (GameController.ourInstance() != null) {
                GameController.ourInstance().hideDetachmentsBotWithEffectTree();
            }
        }

        // This is cleared immediately even when removal is deferred by the timer above.
        isFight = false;
    }


}
