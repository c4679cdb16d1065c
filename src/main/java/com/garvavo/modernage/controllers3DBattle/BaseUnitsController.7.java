package com.garvavo.modernage.controllers3DBattle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model.Panzer;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.repository.DatabaseHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base controller for the detachments of the battle units
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    /**
     * One list per side. CopyOnWriteArrayList lets detachments be added while other code iterates
     * over the lists.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);

    protected Detachment targetDetachment;

    /**
     * Update animation
     *
     * @param delta delta time
     */
    private void updateAnimation(float delta, Detachment detachment, TypeObjects type) {
        for (int i = 0; i < detachment.getModels().size(); i++) {
            // When a target exists, every model is updated and checked for the shot moment; when
            // there is none, only models with a running clip are updated.
            if (targetDetachment != null && targetDetachment.getInfo().size() > 0) {

                detachment.getModels().get(i).getAnimationController().update(delta);

                //add gunpowder
                if (detachment.getModels().size() > 0) {
                    if (detachment.getModels().get(i).getAnimationController().current != null
                            && detachment.getModels().get(i).getAnimationController().current.animation != null) {
                        if (detachment.getModels().get(i).getAnimationController().current.animation.id.contains(Map3DConstants.getAnimationAttackId(type, false))) {
                            // isSmoke makes only the first model to reach the shot window raise
                            // the flag; the window ends at 0.9s of the attack clip and starts at
                            // 0.8s for infantry and siege weapons and just after 0.7s for panzers.
                            if (!GameController.ourInstance().isSmoke && detachment.getModels().get(i).getAnimationController().current.time <= 0.9f) {

                                if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                                    if (detachment.getModels().get(i).getAnimationController().current.time >= 0.8f) {
                                        GameController.ourInstance().isSmoke = true;

                                        // Only the infantry shot plays the melee sound, and only
                                        // when music is enabled.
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
     * Uses speed 1 only for attack or death clips while speed-up is off, and speed 2 otherwise,
     * blending over 0.2s.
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

        // Caps keep every detachment at one or more potential where possible: power 2 allows at
        // most two detachments of 1 each, and power 1 or 0 allows only one.
        if (power.compareTo(new BigInteger(String.valueOf(3))) < 0
                && numPanzerUnits > 2) {
            numPanzerUnits = 2;
        }
        if (power.compareTo(new BigInteger(String.valueOf(2))) < 0
                && numPanzerUnits > 1) {
            numPanzerUnits = 1;
        }

        for (int i = 0; i < numPanzerUnits; i++) {
            Detachment detachmentPlayer = new Detachment();
            Cell current = null;
            // All bombers of one side share a fixed cell: [0][1] for the player and [8][16] for
            // the bot.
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
            // The three shares always add up to power: the last is rounded up, and the first two
            // are both rounded down when power % 3 == 1 (10 gives 3, 3, 4), otherwise down then up
            // (11 gives 3, 4, 4; 9 gives 3, 3, 3).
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
                // Rounding the first share down and the second up keeps the sum equal to power, so
                // 7 is split into 3 and 4.
                detachmentPlayer
                        .setArmyPotential(
                                new BigDecimal(power)
                                        .divide(BigDecimal.valueOf(numPanzerUnits), 0, i == 0 ? RoundingMode.DOWN : RoundingMode.UP)
                                        .toBigInteger()
                        );
            } else {
                detachmentPlayer.setArmyPotential(power);
            }


            float z = 0;
            // Boats sit 150 toward the near side of the cell centre for the player and 70 past it
            // for bot boats; bot submarines sit 70 from the cell's near edge. For every other type
            // z stays 0 and is not used.
            if ((type == TypeObjects.Boat || type == TypeObjects.Submarine) && side == Side.PLAYER) {
                z = current.getZ2() - (current.getZ2() - current.getZ()) / 2.0f - 150;

            } else if (type == TypeObjects.Boat && side == Side.BOT) {
                z = current.getZ2() - (current.getZ2() - current.getZ()) / 2.0f + 70;

            } else if (type == TypeObjects.Submarine && side == Side.BOT) {
                z = current.getZ() + 70;
            }

            int infantryCount = 1;
            if (type != TypeObjects.Infantryman) {
                infantryCount = 1;
            } else {
                // Infantry unit count follows the detachment's potential: 1 below 2, 2 at exactly
                // 2, and 3 at 3 or more.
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

            for (int j = 0; j < infantryCount; j++) {
                if (type == TypeObjects.Boat || type == TypeObjects.Submarine) {
                    detachmentPlayer.addUnitsToDetachment(
                            GameController.ourInstance().worldModelsController.addUnits(type,
                                    new Vector3(current.getX2() - (current.getX2() - current.getX()) / 2.0f + 80, 5, z),
                                    current, t, value, j));
                } else {
                    // The layout slot count is 3 for bombers and for potentials above 3, otherwise
                    // the infantry count, so the units spread out according to how many are
                    // present.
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
            BigInteger partPower = new BigInteger("1");
            // write info to detachment
            BigDecimal part = new BigDecimal(detachmentPlayer.getArmyPotential())
                    .divide(BigDecimal.valueOf(detachmentPlayer.getInfo().size()), 10, BigDecimal.ROUND_HALF_UP);
            BigDecimal fullPower = new BigDecimal(detachmentPlayer.getArmyPotential());
            for (InstancedInfo detachmentInfo : detachmentPlayer.getInfo()) {
                detachmentInfo.setPartDetachmentPotential(part);
                detachmentInfo.setPartStartArmyPotential(fullPower);
                detachmentInfo.setAct(Act.LIVE);
            }

            // Each side's list is created when its first detachment is added; afterwards
            // detachments are only appended.
            if (!baseCollections.containsKey(side)) {
                CopyOnWriteArrayList<Detachment> units = new CopyOnWriteArrayList<>();
                units.add(detachmentPlayer);
                baseCollections.put(side, units);
            } else {
                baseCollections.get(side).add(detachmentPlayer);
            }

            // Naval units get no effect whatever the ground is. On land, trees give SPY before any
            // hill or panzer rule is checked.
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

            detachmentPlayer.setCellDetachment(current);
            detachmentPlayer.setCountStep(Map3DConstants.getStepsByType(type));
            detachmentPlayer.setDirection(side == Side.BOT ? Position.LEFT : Position.RIGHT);
            detachmentPlayer.updateHpDetachment();

            detachmentPlayer.setEffectSpy(current.getGround() == TypeObjects.Tree);

            // This checks the total power passed in, not this detachment's share.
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

            // Because && binds tighter than ||, this reads as (siege weapon, or infantry with
            // fewer than 3 units) standing on a hill. The position is recomputed from the control
            // point, so the +10 given to weak siege weapons above does not add to it.
            if ((type == TypeObjects.Siege_Weapon
                    || type == TypeObjects.Infantryman && detachmentPlayer.getInfo().size() < 3)
                    && detachmentPlayer.getCellDetachment().getGround() == TypeObjects.Hill) {

                for (InstancedInfo item : detachmentPlayer.getInfo()) {
                    Vector3 positionUnit = controlPointOnMap.getControlPointUnits(detachmentPlayer.getDirection(),
                            item.getNumberUnitsOnDetachment(), item.getCurrentCell(),
                            detachmentPlayer.getInfo().size(),
                            item.getTypeObjects());
                    // A hill raises units by 50; a two-man infantry detachment ends 40 above the
                    // control point.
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

            if (type == TypeObjects.Panzer) {
                for (InstancedInfo item : detachmentPlayer.getInfo()) {
                    Vector3 positionUnit = controlPointOnMap.getControlPointUnits(detachmentPlayer.getDirection(),
                            item.getNumberUnitsOnDetachment(), item.getCurrentCell(),
                            detachmentPlayer.getInfo().size(),
                            item.getTypeObjects());

                    // Panzers are lowered by 20, so on a hill they end up 30 higher for the bot
                    // and 40 higher for the player, and the bot's are also shifted 20 along z.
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

            // Detachments created without rendering are hidden and marked TEST; with no units the
            // act stays unchanged.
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
        if (info.size() > 0) {
            BigDecimal countPower = BigDecimal.ZERO;

            // Units are renumbered 0..n-1 in list order, because placement uses this index as the
            // slot.
            for (int i = 0; i < info.size(); i++) {
                info.get(i).setNumberUnitsOnDetachment(i);
                info.get(i).setRender(true);
                info.get(i).setVisible(true);
                countPower = countPower.add(info.get(i).getPartDetachmentPotential());
            }

            // The total is truncated, so any sum below 1 (for example 0.4 + 0.4 = 0.8) counts as
            // empty. Such a detachment is deleted from the database and the save repository and is
            // not rebuilt, unless it is a dead bomber.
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
                // detachment refers to the current grid cell.
                newDetachment.setCellDetachment(GameController.ourInstance()
                        .cellController.getCells()[info.get(0).getCurrentCell().getColumn()]
                        [info.get(0).getCurrentCell().getRow()]);

                newDetachment.setSide(info.get(0).getSide());
                newDetachment.addUnitsToDetachment(info);
                newDetachment.setCountStep(info.get(0).getSteps());
                newDetachment.setTypeObjects(info.get(0).getTypeObjects());

                // A saved TEST act is kept. DEAD is kept only for bombers; every other detachment
                // resumes as WAIT.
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

                if (newDetachment.getTypeObjects() != TypeObjects.Boat
                        && newDetachment.getTypeObjects() != TypeObjects.Submarine
                        && newDetachment.getSide() == Side.PLAYER) {
                    // Loading any non-naval player detachment clears the boats-alone flag.
                    GameController.ourInstance().isBoatAlone = false;
                }

                newDetachment.setDirection(info.get(0).getDirection());
                // Rounding half-up recovers the whole potential from the stored shares: three
                // parts of 3.3333333333 sum to 9.9999999999, which gives 10.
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

                // Units of non-boat detachments that are still alive are placed again in their
                // slots, so saved positions are replaced.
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

                // This runs after the general placement, so the bomber correction gets the last
                // word on position.
                if (newDetachment.getTypeObjects() == TypeObjects.Bomber
                        && newDetachment.getAct() != Act.DEAD) {
                    newDetachment.correctPosBomber();
                }

                // HP is computed last, once the units and potential are in place.
                newDetachment.updateHpDetachment();
            }
        }
    }
}
