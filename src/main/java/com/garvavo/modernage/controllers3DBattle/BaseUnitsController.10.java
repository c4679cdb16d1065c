package com.garvavo.modernage.controllers3DBattle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model.Panzer;
import com.garvavo.modernage.libgdx.model.Shooter;
import com.garvavo.modernage.libgdx.model3DBattle.Catapult;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives a detachment's move along a path of cells or starts its attack, and listens for animation
 * events. Per-move state is kept in fields, so one instance handles one move at a time.
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable{

    private Timer.Task move;
    boolean isPlayerQueue;
    public boolean isMove = false;
    private int indexPath = -1;
    private float alpha = 0f;
    private boolean isAttack = false;
    public boolean isDead;
    public boolean isFight = false;
    public int countAnim = 0;
    public int isAttackBoat = 2;
    private float alpha2 = 0f;
    private ArrayList<Cell> pathTo = new ArrayList<>();
    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();
    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();
    protected Detachment targetDetachment;
    private Vector3 center = new Vector3();

    private void setToFirstPositionDetachmentWhoNowMove() {
        // On the player's turn with a bot listed first, or the reverse, the list is reversed so
        // the side now moving comes first. With two entries this is a swap; with more, only the
        // last entry moves to the front.
        if(selectedDetachment.size() > 1 && ((GameController.ourInstance().isQueuePlayer &&
                selectedDetachment.get(0).getSide() == Side.BOT)|| (!GameController.ourInstance().isQueuePlayer && selectedDetachment.get(0).getSide() == Side.PLAYER))) {
            // The copy is reversed, not the CopyOnWriteArrayList itself. Between clear and addAll
            // a concurrent reader can see an empty list.
            ArrayList<Detachment> copy = new ArrayList<>(selectedDetachment);
            Collections.reverse(copy);
            selectedDetachment.clear();
            selectedDetachment.addAll(copy);
            copy.clear();
        }
    }

    public void setStartPositionSmoke(Detachment detachment) {
        Matrix4 trGl = new Matrix4();
        Matrix4 bonesTransforn = new Matrix4();

        // Each bone's global transform is combined with its model's world transform to get the
        // bone's world position. The smoke is then pushed out along the facing direction. set()
        // overwrites both matrices on every pass, so they are reused across models.
        for (Objects mInstance : detachment.getModels()) {
            // Infantry smoke starts at the right-hand bone; every other type uses "Bone.009".
            Node headShooter01 = mInstance.getNode(detachment.getTypeObjects() == TypeObjects.Infantryman ? "hand.R.001" :
                    "Bone.009", true);
            Vector3 headPosition01 = headShooter01.globalTransform.getTranslation(new Vector3());

            //create a transforms
            trGl.set(headPosition01, headShooter01.globalTransform.getRotation(new Quaternion(), true));

            //multiply all transforms
            Vector3 translate = bonesTransforn.set(mInstance.transform.getTranslation(new Vector3()),
                    mInstance.transform.getRotation(new Quaternion(), true)).mul(trGl).getTranslation(new Vector3());

            // Infantry offsets are 200 on x and 150 on z; diagonals combine both.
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
                // Siege smoke is raised 180 and shifted 330 on each axis the direction involves.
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

    public void renderDamageAnimation(Camera camera, TypeObjects typeObjects) {
        // The wound animation plays only for a dead unit, along the current axis.
        if(isDead) {
            renderWoundAnimation(camera, GameController.ourInstance().getCurrentAxis(), typeObjects);
        }
    }

    protected void moveUnits(ArrayList<Cell> path, boolean isAttack, Detachment detachment) {
        // All per-move state is reset first, so a new move never carries over the previous path,
        // blend value or animation count.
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
            // With no interactive step (-1), the target is whatever detachment stands on the last
            // path cell. Otherwise the interactive controller's bot is used. Either may be null.
            this.targetDetachment = GameController.ourInstance().interactiveController.getStep() == -1 ?
                    getDetachmentByIndex(path.get(path.size() - 1).getIndexDetachment()) :
                    GameController.ourInstance().interactiveController.getBot();
            if(targetDetachment != null) {
                GameController.ourInstance().isCalcDamage = 0;
                // Bombers keep their own cell; any other target is bound to the last path cell.
                if(targetDetachment.getTypeObjects() != TypeObjects.Bomber) {
                    targetDetachment.setCellDetachment(path.get(path.size() - 1));
                    targetDetachment.getCellDetachment().setIndexDetachment(path.get(path.size() - 1).getIndexDetachment());
                }
            } else {
                // With no detachment to hit, the last cell is kept so siege weapons and panzers
                // can fire at it. It was cleared above so a cell from an earlier move is never
                // reused.
                GameController.ourInstance().finishCellTree = path.get(path.size() - 1);
            }

            if(detachment.getTypeObjects() != TypeObjects.Siege_Weapon && detachment.getTypeObjects() != TypeObjects.Panzer
                    && detachment.getTypeObjects() != TypeObjects.Boat) {
                if(targetDetachment == null || detachment == targetDetachment) {
                    // Only the parameter is cleared here; the field set above keeps the value
                    // passed in. For infantry this means the target is never null below, while
                    // siege weapons, panzers and boats may still attack an empty cell.
                    isAttack = false;
                }
            }

            if(isAttack) {
                if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                    // Never null here because of the infantry check above.
                    targetDetachment.addBones();
                    // The decal actors are shown only for a bot detachment standing on a tree
                    // cell.
                    if(detachment.getTestDecalActors() != null && detachment.getSide() == Side.BOT && detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                        detachment.getTestDecalActors().setRender(true);
                    }
                    setDetachmentToFightPosition(detachment, targetDetachment);
                    switchDirection(detachment.getCellDetachment(), detachment);
                    switchDirection(targetDetachment.getCellDetachment(), targetDetachment);
                    // The rotation reads getDirection(), so it must run after switchDirection.
                    // setStartPositionSmoke below also depends on the updated direction.
                    changeInstancedRotate(detachment, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
                    changeInstancedRotate(targetDetachment, controlPointOnMap.getDegreesByDirection(targetDetachment.getDirection(), targetDetachment.getTypeObjects()));
                    stopAnimation(detachment.getModels());
                    isMove = false;
                    isPlayerQueue = true;
                    // One pending animation per info entry.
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
                        // Turns the first model toward the cell's x/z corner at ground level, not
                        // its center.
                        setDirection(detachment.getModels().get(0), new Vector3(GameController.ourInstance().finishCellTree.getX(), 0, GameController.ourInstance().finishCellTree.getZ()));
                        // Reset to null so the aiming code below takes the empty-cell branch and
                        // finishCellTree supplies the point.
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

                    // A non-null target means finishCellTree is null, because it is only set when
                    // no target was found. So exactly one branch has a point to aim at. The core
                    // is aimed at the cell center at height 1: with x = 100 and x2 = 300 that is
                    // 100 + 200 / 2 = 200. Only the first model receives it.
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
                GameController.ourInstance().setPositionFinishCellModel(new Vector3(path.get(path.size() - 1).getX(), path.get(path.size() - 1).getY(), path.get(path.size() - 1).getZ()));
                // Center of the starting cell at height 400, using the same half-span formula as
                // the aiming code.
                center.set(detachment.getCellDetachment().getX() + (detachment.getCellDetachment().getX2() - detachment.getCellDetachment().getX()) / 2f, 400f, detachment.getCellDetachment().getZ() + (detachment.getCellDetachment().getZ2() - detachment.getCellDetachment().getZ()) / 2f);
                pathTo.addAll(path);
                alpha = 0f;
                alpha2 = 0f;
                isAttackBoat = 2;
                detachment.setAct(Act.MOVE);

                // A non-siege detachment whose path uses its whole budget, and whose first cell
                // differs from the current one in both row and column, is left with zero steps.
                if(detachment.getTypeObjects() != TypeObjects.Siege_Weapon && detachment.getCountStep() == path.size() && path.get(0).getColumn() !=
                        detachment.getCellDetachment().getColumn() && path.get(0).getRow() != detachment.getCellDetachment().getRow()) {
                    detachment.setCountStep(0);
                } else if(path.get(0).getColumn() == detachment.getCellDetachment().getColumn() && path.get(0).getRow() ==
                        detachment.getCellDetachment().getRow()) {
                    // The path begins on the detachment's own cell, which is not counted as a
                    // step. A budget of 3 with a 3-cell path leaves 3 + 1 - 3 = 1.
                    detachment.setCountStep((detachment.getCountStep() + 1) - path.size());
                } else {
                    // Every path cell costs one step, so a budget of 3 with a 2-cell path leaves
                    // 1.
                    detachment.setCountStep(detachment.getCountStep() - path.size());
                }

                // Only a budget of exactly zero clears the allowed flag.
                if(detachment.getCountStep() == 0) {
                    detachment.setAllowed(false);
                }
                detachment.setIdAnim(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()));
                for (Objects mInstance : detachment.getModels()) {
                    // A loop count of -1 repeats the walk until another animation replaces it. The
                    // animation and speed come from the first info entry's type.
                    mInstance.getAnimationController().setAnimation(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()),
                            -1,
                            GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()), null);
                }
                // Siege weapons and panzers are turned toward the first path cell before they
                // start walking.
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
                        // Jumps to the last path index so isEnd treats the move as finished even
                        // if the walk never got there. The task is kept in move.
                        indexPath = path.size() - 1;
                        isEnd(true, detachment);
                    }
                }, 12);
            }
        } else {
            // With an empty path nothing moves: bones, the moving flag and the selected cell are
            // all cleared.
            detachment.removeBones(true);
            GameController.ourInstance().setMovingUnits(false);
            GameController.ourInstance().setToNullSelectedCell();
            if(GameController.ourInstance().isQueuePlayer) {
                // The turn button is re-enabled only on the player's turn. It runs on the UI
                // thread and only while the activity instance exists.
                GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
                });
            }
        }
    }

}
