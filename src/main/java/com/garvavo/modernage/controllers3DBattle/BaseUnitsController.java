package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import com.garvavo.modernage.shaders.InstancingShader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseUnitsController implements Disposable, ExtendAnimationController.AnimationListener {
    /**
     * Copy-on-write lets wounds be added or removed while another thread iterates the list.
     */
    private CopyOnWriteArrayList<WoundObject> wounds;
    public boolean isMove = false;
    private int indexPath = -1;
    private float alpha = 0;
    private boolean isAttack = false;
    public boolean isFight = false;
    public int countAnim = 0;
    public boolean isArrowShot = false;
    public int isAttackBoat = 2;
    public float animationSpeed = 4.0f;
    public float moveSpeed = 0.7f;
    public float UISpeed = 0.4f;
    public int countCallAnim = 0;

    public boolean isDead;

    /**
     * Detachments are grouped by side. getFirstBotDetachment depends on the BOT entry.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);

    private Timer.Task move;
    private Timer.Task forFight;
    private Timer.Task fireTask;
    private Timer.Task task;
    private Timer.Task taskNotDead;
    private Timer.Task taskNotDead2;
    private Timer.Task taskBot;

    private FloatBuffer gunsOffset;

    // шейдеры
    private InstancingShader instancingShader;
    private ShaderProgram shaderProgram;
    private FloatBuffer offset;

    private float alpha2 = 0;
    private ArrayList<Cell> pathTo = new ArrayList<>();
    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();

    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();

    protected Detachment targetDetachment;

    public BaseUnitsController() {
        initShader();

        wounds = new CopyOnWriteArrayList<>();
    }

    /**
     * This only drops the reference to the bot task. A task already scheduled is not cancelled
     * here.
     */
    public void setToNull() {
        taskBot = null;
    }

    /**
     * Null is ignored, so the list never holds null.
     */
    public void addWoundObject(WoundObject woundObject) {
        if (woundObject != null) {
            wounds.add(woundObject);
        }
    }

    /**
     * A null argument, or one that is not in the list, leaves the list unchanged.
     */
    public void removeWoundObject(WoundObject woundObject) {
        if (woundObject != null) {
            wounds.remove(woundObject);
        }
    }

    private Vector3 center = new Vector3();

    /**
     * Moves the first bot detachment next to the given cell and returns it. Returns null only when
     * this controller has no BOT list.
     */
    public Detachment setBotDetachmentToCell(Cell cell) {
        Detachment detachment = getFirstBotDetachment();

        Cell cellForDetachment = null;

        if (detachment != null) {

            detachment.addBones();

            // The start column, row and index are read from the infantryman controller's first bot
            // detachment. Each value is written with its own apply().
            int index = GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getIndexDetachment();
            GameEngineController.getShared().edit().putInt("botStartColumn",
                    GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getColumn()).apply();
            GameEngineController.getShared().edit().putInt("botStartRow",
                    GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getRow()).apply();
            GameEngineController.getShared().edit().putInt("botIndex", index).apply();
            // The old cell is cleared to -1, the value the neighbour checks treat as free.
            GameController.ourInstance().cellController.getCells()[GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getColumn()][GameController.ourInstance().infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().getRow()].setIndexDetachment(-1);

            // Non-bombers try the four neighbours of the target cell in a fixed order: row+1,
            // column-1, column+1, row-1. A neighbour must be inside the 10 by 18 grid, not Sea or
            // Lake, and free (index -1). The direction set depends on which one is chosen.
            if (GameController.ourInstance().selectedDetachments.getTypeObjects() != TypeObjects.Bomber) {
                if (cell.getRow() + 1 <= 17 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1];
                    detachment.setDirection(Position.LEFT);
                } else if (cell.getColumn() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()];
                    detachment.setDirection(Position.DOWN);
                } else if (cell.getColumn() + 1 <= 9 && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Lake &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()];
                    detachment.setDirection(Position.TOP);
                } else if (cell.getRow() - 1 >= 0 && (GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Lake &&
                        (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea)) &&
                        GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1];
                    detachment.setDirection(Position.RIGHT);
                } else if (cell.getRow() + 1 <= 17 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() + 1];
                } else if (cell.getRow() - 1 >= 0 && (GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Lake &&
                        (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea))) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow() - 1];
                } else if (cell.getColumn() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() - 1][cell.getRow()];
                } else if (cell.getColumn() + 1 <= 9 && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Sea
                        && GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[cell.getColumn() + 1][cell.getRow()];
                }
            } else {
                if (GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[0][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[0][2];
                } else if (GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Lake && (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Sea) && GameController.ourInstance().cellController.getCells()[1][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[1][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][2].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][1].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][1];
                } else if (GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Lake && GameController.ourInstance().cellController.getCells()[2][0].getIndexDetachment() == -1) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][0];
                } else if (GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[0][2].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[0][2];
                } else if (GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Lake && (cell.getRow() - 1 >= 0 && GameController.ourInstance().cellController.getCells()[1][2].getGround() != TypeObjects.Sea)) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[1][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][2].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][2];
                } else if (GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][1].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][1];
                } else if (GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Sea && GameController.ourInstance().cellController.getCells()[2][0].getGround() != TypeObjects.Lake) {
                    cellForDetachment = GameController.ourInstance().cellController.getCells()[2][0];
                }
            }
            // Every model is placed with the LEFT control-point layout, whichever direction was
            // chosen above. Each model's slot comes from its unit number and the detachment size.
            Vector3 v0 = new Vector3();
            for (int i = 0; i < detachment.getModels().size(); i++) {
                v0.set(controlPointOnMap.getControlPointUnits(Position.LEFT, detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                        cellForDetachment, detachment.getInfo().size(), detachment.getInfo().get(0).getTypeObjects()));

                detachment.getModels().get(i).transform.setTranslation(v0);
                detachment.getInfo().get(i).setPosition(v0);
                detachment.getInfo().get(i).setCurrentCell(cellForDetachment);
            }

            // Act.TEST makes translate() skip this detachment, so the move loop never moves it.
            detachment.setAct(Act.TEST);

            // The new cell is marked occupied only while the user's detachment is visible.
            // Otherwise the cell keeps its old index.
            if (!GameController.ourInstance().interactiveController.hideUserDetachment) {
                cellForDetachment.setIndexDetachment(index);
            }
            detachment.setCellDetachment(cellForDetachment);
            if (detachment.getTestDecalActors() != null) {
                detachment.getTestDecalActors().setIconEffect(detachment.getTypeObjects(), detachment);
                detachment.getTestDecalActors().updateUI();
                // The decal sits above the centre of the cell at height 400. For example, x = 100
                // and x2 = 200 put it at x = 150.
                detachment.getTestDecalActors().translate(
                        new Vector3((cellForDetachment.getX() + ((cellForDetachment.getX2() - cellForDetachment.getX()) / 2f)), 400.0f,
                                (cellForDetachment.getZ() + ((cellForDetachment.getZ2() - cellForDetachment.getZ()) / 2f))));
            }

            setEffect(detachment);
            targetDetachment = detachment;
            FaceToFace();
            return detachment;
        }
        return null;
    }

    /**
     * Null only when the BOT key is absent. An empty BOT list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private Detachment getFirstBotDetachment() {
        return baseCollections.get(Side.BOT) == null ? null : baseCollections.get(Side.BOT).get(0);
    }

    /**
     * Places every model of the detachment for the given direction and cell, with a height that
     * depends on unit type and ground.
     */
    private void setDetachmentOnDefaultSide(Detachment detachment, Position direction, Cell cell, Vector3 enemyBase, float degrees) {
        Vector3 v0 = new Vector3();

        for (int i = 0; i < detachment.getModels().size(); i++) {
            v0.set(controlPointOnMap.getControlPointUnits(direction, detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                    cell, detachment.getInfo().size(), detachment.getInfo().get(0).getTypeObjects()));

            // Infantry always stand at y = 110. On a hill with fewer than 3 units they are raised
            // to 150.
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                v0.y = 110f;
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill && detachment.getInfo().size() < 3) {
                    v0.y = v0.y + 40f;
                }
            } else {
                // Panzers use a fixed height of 20 off the hill. On a hill they use the
                // control-point height minus 20.
                if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                    if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                        v0.y = v0.y - 20f;
                    } else {
                        v0.y = 20f;
                    }
                }
                // Siege weapons keep the control-point height on a hill and use a fixed 50
                // elsewhere. All other types keep the control-point height.
                if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                        v0.y = v0.y + 0;
                    } else {
                        v0.y = 50f;
                    }
                }
            }

            detachment.getInfo().get(i).setPosition(v0);
            detachment.setDirection(direction);
            // setFromEulerAngles below replaces the whole matrix, wiping translation and scale, so
            // the current scale is read first and reapplied after the new rotation and
            // translation.
            Vector3 scale = detachment.getModels().get(i).transform.getScale(new Vector3());

            // A siege weapon facing DOWN gets no rotation at all, and every other case takes its
            // yaw from the direction table.
            if (detachment.getDirection() == Position.DOWN && detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                detachment.getModels().get(i).transform.setFromEulerAngles(0, 0, 0)
                        .setTranslation((int) v0.x, v0.y, (int) v0.z).scale(scale.x, scale.y, scale.z);
            } else {
                // Boats ignore the direction table. Bot boats get 225 degrees and the others get
                // -315, which equals 45, so the two sides face exactly opposite ways (225 - 45 =
                // 180). X and z are cut to whole units, but y is not.
                detachment.getModels().get(i).transform.setFromEulerAngles(detachment.getTypeObjects() != TypeObjects.Boat ? controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()) : detachment.getSide() == Side.BOT ? 225 : -315, 0, 0)
                        .setTranslation((int) v0.x, v0.y, (int) v0.z).scale(scale.x, scale.y, scale.z);
            }
        }
    }

    /**
     * Rotates each model about Y relative to its current transform, so repeated calls add up: two
     * calls with 90 give 180.
     */
    private void setDegrees(Detachment detachment, float degrees) {
        Matrix4 temp = new Matrix4();
        for (Objects model : detachment.getModels()) {
            temp.set(model.transform);
            model.transform.rotate(Vector3.Y, degrees);
        }
    }

    /**
     * Runs once per frame over the selected detachments. alpha grows once for each detachment that
     * is not TEST or DEAD. Each step is the frame time times the move speed of that detachment's
     * first unit type.
     */
    private void translate(float deltaTime) {
        for (Detachment detachment : selectedDetachment) {
            if (detachment.getAct() != Act.TEST && detachment.getAct() != Act.DEAD) {
                alpha += (deltaTime * GameController.ourInstance().getmoveSpeed(detachment.getInfo().get(0).getTypeObjects()));

                // Movement happens only while isMove is set. Otherwise alpha still grows but
                // nothing moves.
                if (isMove) {
                    isEnd(letsGo(detachment, deltaTime), detachment);
                }
            }
        }
    }
}
