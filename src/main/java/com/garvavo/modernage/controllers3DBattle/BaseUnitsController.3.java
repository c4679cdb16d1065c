package com.garvavo.modernage.controllers3DBattle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the end of a detachment's move on the battle map and owns the timer tasks for moving and
 * fighting; pathTo and indexPath hold the state of the current move.
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    private Timer.Task fireTask;
    private Timer.Task forFight;
    private Timer.Task move;
    private Timer.Task task;
    private int indexPath = -1;
    private float alpha = 0;

    /**
     * detachments of each side
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);

    private float alpha2 = 0;

    /**
     * the path of moving unit
     */
    private ArrayList<Cell> pathTo = new ArrayList<>();

    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    /**
     * Must run while pathTo still holds the finished path: direction and ground effects are read
     * from it before indexPath is reset to -1.
     */
    public void stopMove(Detachment detachment) {

        alpha = 0;
        alpha2 = 0;
        // The move task is cancelled first so no further step can run while the final state is
        // written.
        if (move != null) {
            move.cancel();
        }
        move = null;

        boolean needTap = false; // whether the direction of the opposite side has to be changed

        if (detachment.getInfo().size() > 0 && detachment.getTypeObjects() != TypeObjects.Boat) {
            if (detachment.getAct() == Act.MOVE) {
                setInfoAfterMove(detachment);

                detachment.setIdAnim(null);

                stopAnimation(detachment.getModels());
                Vector3 vector3 = new Vector3();
                // Centre of the cell at a fixed height of 400; for example x = 100 and x2 = 300
                // give 200.
                vector3.set(detachment.getCellDetachment().getX() + ((detachment.getCellDetachment().getX2() -
                                detachment.getCellDetachment().getX()) / 2), 400,
                        detachment.getCellDetachment().getZ() + ((detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2));

                if (detachment.getTestDecalActors() != null) {
                    detachment.getTestDecalActors().translate(vector3);
                }

                if (GameController.ourInstance().currentBehavior == 1) {
                    GameController.ourInstance().checkedTreeCell(detachment);
                }
            }

            // Ground effects apply only to infantry on a hill, to panzers, infantry or siege
            // weapons in trees, and to panzers on open ground. This needs indexPath to point into
            // pathTo.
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
                    // List.remove(Object) drops only the first match, so the loop clears every
                    // copy. Integer.valueOf makes this a removal by value rather than by index.
                    while (GameController.ourInstance().showCatapult.contains(detachment.getCellDetachment().getIndexDetachment())) {
                        GameController.ourInstance().showCatapult.remove(Integer.valueOf(detachment.getCellDetachment().getIndexDetachment()));
                    }
                }

                if (detachment.getTestDecalActors() != null) {
                    detachment.getTestDecalActors().setIconEffect(pathTo.get(indexPath).getGround(), detachment);
                }
                setEffect(detachment);
                // The icon is updated on the UI thread. The list is checked again there because it
                // may be emptied before the lambda runs.
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) {
                        if (!detachment.getInfo().isEmpty()) {
                            Map3DActivity.instance.updateIconEffect(detachment.getEffect(), detachment.getInfo().get(0).getTypeObjects());
                        }
                    }
                });


            } else detachment.setEffectSpy(false);
        }
        GameController.ourInstance().worldModelsController.checkForHideEffect(detachment.getCellDetachment());
        if (detachment.getAct() == Act.MOVE_AND_ATTACK) {
            GameController.ourInstance().comeBackLastCellPrevValues(detachment);
        }
        // The facing comes from comparing the first and last cells of the path, so pathTo must not
        // be empty here.
        Position newPosition = pathTo.get(0).getPosition();

        // A move to a higher row that ends on row 17 faces LEFT.
        if (pathTo.get(0).getRow() < pathTo.get(pathTo.size() - 1).getRow()
                && pathTo.get(pathTo.size() - 1).getRow() == 17) {
            newPosition = Position.LEFT;
            needTap = true;
        } else if (pathTo.get(0).getRow() >= pathTo.get(pathTo.size() - 1).getRow()) {
            // A move from row 1 to row 0 that also changes column faces RIGHT. Any other move to a
            // lower row faces LEFT.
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

        // A detachment that moves to attack keeps its facing. The opposite side may still be
        // turned below.
        if (detachment.getAct() != Act.MOVE_AND_ATTACK) {
            detachment.setDirection(newPosition);
        }
        //direction need for displaying models
        switchDirection(detachment.getCellDetachment(), detachment);
        // Reset only after the last read of pathTo.get(indexPath) above.
        indexPath = -1;

        if (detachment.getSide() == Side.BOT && GameController.ourInstance().dialogMilitary) {
            GameController.ourInstance().stopGame();
        }

        if (detachment.getTestDecalActors() != null) {
            detachment.getTestDecalActors().translate(new Vector3(detachment.getCellDetachment().getX() + ((detachment.getCellDetachment().getX2() -
                            detachment.getCellDetachment().getX()) / 2), 400,
                    detachment.getCellDetachment().getZ() + ((detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2)));
        }

        // needTap stays false when first and last cells share both row and column, so a move that
        // ends where it began turns no enemy.
        if (needTap) {
            // when stop move change direction for enemy detachment
            setOppositeSide(detachment.getCellDetachment(), detachment);
        }

        // Only attack moves drop their path here; a plain move keeps pathTo until it is next
        // refilled.
        if (detachment.getAct() == Act.MOVE_AND_ATTACK) {
            pathTo.clear();
        }

        // After this a plain move counts as WAIT, so the checks below on WAIT apply to it.
        if (detachment.getAct() == Act.MOVE) {

            detachment.removeBones(true);
            detachment.setAct(Act.WAIT);
        }

        // Rotation is set after the direction so the degrees match the new facing.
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

        // The turn button is only offered when the interactive step is -1 and this is not the last
        // player detachment before the bot's turn.
        if (GameController.ourInstance().interactiveController.getStep() == -1 &&
                detachment.getSide() == Side.PLAYER &&
                !GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot()) {
            GameEngineController.runOnUiThread(() -> {
                // Checked again on the UI thread, because activity or animations may have changed
                // by the time it runs.
                if (Map3DActivity.instance != null && GameController.ourInstance().isActive() == 0 &&
                        GameController.ourInstance().isAllAnimationEnded()) {
                    Map3DActivity.instance.enabledTurnButton();
                }
            });
        }
    }

    /**
     * Only called for a cell on a hill. It applies per-type offsets for the current direction and
     * then lifts units onto the hill.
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

                // Smaller infantry groups are raised more: two units get +40 and one unit gets
                // +50.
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
     * Gives every living detachment of the side its per-type steps and allows it to act; a side
     * with no list is skipped.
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
     * Restores the previous cell values and then re-derives model placement from the restored
     * direction.
     */
    protected void setDefaultPositionDetachment(Detachment detachment) {
        GameController.ourInstance().comeBackLastCellPrevValues(detachment);
        switchDirection(detachment.getCellDetachment(), detachment);
    }

    /**
     * Cancels every pending timer task and sets each field to null, so later null checks see no
     * task.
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
}
