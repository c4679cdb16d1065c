package com.garvavo.modernage.controllers3DBattle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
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

public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {
        boolean isPlayerQueue;
        private Timer.Task move;
        protected Detachment targetDetachment;
        public boolean isMove = false;
        private int indexPath = -1;
        private boolean isAttack = false;
        public boolean isFight = false;
        public int countAnim = 0;
        private ArrayList<Cell> pathTo = new ArrayList<>();
        private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    /**
     * Runs when a step of the path ends. While end is false it only mirrors isMove into
     * isGoPlayer. Otherwise it either starts the next cell or finishes the move: attack on the
     * last cell, set terrain icons, and possibly hand over the turn.
     */
    private void isEnd(boolean end, Detachment detachment) {
        if (end) {
            if (detachment.getTypeObjects() == TypeObjects.Infantryman
                    || detachment.getTypeObjects() == TypeObjects.Panzer
                    || detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                if (isAttack) {
                    // The attack only resolves once the detachment has stepped onto the last cell
                    // of its path; earlier steps fall through to the move-continuation below.
                    if (indexPath == pathTo.size() - 1) {
                        // The detachment's index is read from the old cell and written onto the
                        // new one, so it stays attached to the detachment rather than to the cell.
                        int index = detachment.getCellDetachment().getIndexDetachment();
                        detachment.setCellDetachment(pathTo.get(indexPath));
                        detachment.getCellDetachment().setIndexDetachment(index);
                        setDetachmentToFightPosition(detachment, targetDetachment);
                        switchDirection(detachment.getCellDetachment(), detachment);
                        // Siege weapons never call addBones on their target; infantry and panzers
                        // do.
                        if (detachment.getTypeObjects() != TypeObjects.Siege_Weapon) {
                            targetDetachment.addBones();
                        }
                        switchDirection(targetDetachment.getCellDetachment(), targetDetachment);

                        changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                        changeInstancedRotate(targetDetachment, controlPointOnMap.getDegreesByDirection(targetDetachment.getDirection(), targetDetachment.getTypeObjects()));
                        stopAnimation(detachment.getModels());
                        // The attack animation depends on whether the target's first instanced
                        // info is a Boat.
                        setAnimation(detachment, Map3DConstants.getAnimationAttackId(detachment.getTypeObjects(), ((InstancedInfo) targetDetachment.getInfo().get(0)).getTypeObjects() == TypeObjects.Boat));
                        isFight = true;
                        isPlayerQueue = true;
                        isMove = false;

                        Vector3 temp = new Vector3();
                        // Centre of the cell at a fixed height of 400. For example, x=100 and
                        // x2=300 give 100 + 200/2 = 200, and z is handled the same way.
                        temp.set(detachment.getCellDetachment().getX() + (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2.0F,
                                400,
                                detachment.getCellDetachment().getZ() + (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2.0F);
                        detachment.getTestDecalActors().translate(temp);

                        // One pending animation per model of the attacking detachment.
                        countAnim = detachment.getModels().size();
                    }
                }
            }

            // After a completed attack indexPath is already the last index, so the attack also
            // ends here.
            if (indexPath < pathTo.size() - 1) {
                nextCellForMove(detachment);
            } else {
                if (detachment.getAct() == Act.MOVE) {
                    stopMove(detachment);
                    setEffect(detachment);
                    // A terrain icon is shown only for Hill with Infantryman, Nothing with Panzer,
                    // or Tree with Infantryman, Panzer or Siege_Weapon.
                    if ((pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Hill && detachment.getTypeObjects() == TypeObjects.Infantryman)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Nothing && detachment.getTypeObjects() == TypeObjects.Panzer)
                            || (pathTo.get(pathTo.size() - 1).getGround() == TypeObjects.Tree && (detachment.getTypeObjects() == TypeObjects.Panzer
                            || detachment.getTypeObjects() == TypeObjects.Infantryman
                            || detachment.getTypeObjects() == TypeObjects.Siege_Weapon))
                            ) {
                        if (detachment.getTestDecalActors() != null) {
                            detachment.getTestDecalActors().setIconEffect(pathTo.get(pathTo.size() - 1).getGround(), detachment);
                        }
                    }
                    isMove = false;
                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                    if (detachment.getTestDecalActors() != null) {
                        detachment.getTestDecalActors().updateUI();
                    }
                    // the player's detachment that is the current target and has the spy effect gets it applied
                    if (detachment.getSide() == Side.PLAYER
                            && GameController.ourInstance().indexTargetDetachment == detachment.getCellDetachment().getIndexDetachment()) {
                        if (detachment.isEffectSpy()) {
                            // The target is cleared both in the game state and in the saved user
                            // settings, so the two stay in sync.
                            GameController.ourInstance().indexTargetDetachment = -1;
                            UserSettingsController.getInstance().setTargetBot(-1);
                            detachment.setEffect(Effect.SPY);
                            if (detachment.getTestDecalActors() != null) {
                                detachment.getTestDecalActors().setIconEffect(TypeObjects.Tree, detachment);
                                detachment.getTestDecalActors().updateUI();
                            }
                        }
                    }

                    // whoseMove is checked only when every animation has finished, nothing is
                    // active, the game is not paused and no military dialog is open.
                    if (GameController.ourInstance().isAllAnimationEnded()
                            && GameController.ourInstance().isActive() == 0
                            && !GameController.ourInstance().isPause
                            && !GameController.ourInstance().dialogMilitary) {
                        GameController.ourInstance().whoseMove();
                    }

                    // The turn passes to the bot only when the player has no moves left, and to
                    // the player only when no bot detachment may still act. Neither happens after
                    // the game ends or while paused.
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
                    // This is a non-MOVE act, so the step timer is cancelled and dropped before
                    // the final state is written.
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
                        if (detachment.getTestDecalActors() != null) {
                            detachment.getTestDecalActors().setIconEffect(pathTo.get(pathTo.size() - 1).getGround(), detachment);
                        }
                    }

                    if (detachment.getSide() == Side.BOT) {
                        // A bot's step count is reset to 0 once its path ends.
                        detachment.setCountStep(0);
                    }
                    if (!GameController.ourInstance().isPause) {
                        GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                    }
                    isMove = false;
                    if (detachment.getTestDecalActors() != null) {
                        detachment.getTestDecalActors().updateUI();
                    }
                }
            }

            if (detachment.getAct() == Act.WAIT && !isMove) {
                if (!GameController.ourInstance().isPause) {
                    // While paused the path is kept. The target is kept during an attack so the
                    // fight can still reach it.
                    pathTo.clear();
                }
                if (!isAttack) {
                    targetDetachment = null;
                }
            }
        }
        // Runs whether or not the step ended.
        GameController.ourInstance().isGoPlayer = isMove;
    }

    // turns both detachments to face each other
    public void setDetachmentToFightPosition(Detachment player, Detachment bot) {
        // isGoPlayer is raised only on the player's queue. rangedUnit and fighting are set on
        // every call.
        if (GameController.ourInstance().isQueuePlayer) {
            GameController.ourInstance().isGoPlayer = true;
        }

        GameController.ourInstance().rangedUnit = true;
        GameController.ourInstance().fighting = true;

        // The default applies when both cells coincide. In that case no branch matches, and the
        // player direction keeps the last value of temp.
        Position temp = Position.LEFT;
        Cell playerCell = player.getCellDetachment();
        Cell botCell = bot.getCellDetachment();
        // A row difference alone turns a unit LEFT or RIGHT, a column difference alone turns it
        // TOP or DOWN, and both together give a diagonal.
        int row = Math.abs(playerCell.getRow() - botCell.getRow());
        int column = Math.abs(playerCell.getColumn() - botCell.getColumn());


        // the bot's direction
        // not for air fight
        if (bot.getTypeObjects() != TypeObjects.Bomber) {
            // The bot branches mirror the player branches. For example, player (2,3) against bot
            // (4,5) gives differences of -2 and -2, so the bot faces DIAGONAL_TOP_LEFT and the
            // player faces DIAGONAL_DOWN_RIGHT.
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


}
