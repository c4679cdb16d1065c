package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.shaders.InstancingShader;
import java.util.ArrayList;

public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {

    private InstancingShader instancingShader;
    private ShaderProgram shaderProgram;
    private int indexPath = -1;
    private float alpha = 0f;
    private ArrayList<Cell> pathTo = new ArrayList<>();
    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();
    private Timer.Task move;
    private Vector3 center = new Vector3();

    /**
     * Advances every model of the detachment one step toward its control point on the current path
     * cell. Returns true only when no model still has distance to cover along the path's axis.
     */
    private boolean letsGo(Detachment detachment, float delta) {
        Position direction = detachment.getDirection();
        Vector3 controlPointVector = new Vector3();
        Cell cell;
        boolean finish = true;

        for (int i = 0; i < detachment.getModels().size(); i++) {
            // This runs once per model, so the path lookup and its indexPath side effects repeat
            // for each one.
            cell = getLastCellOnDirection(pathTo, detachment);
            int indexDetachment = detachment.getCellDetachment().getIndexDetachment();
            // The old cell is cleared before the new one is set. If the new cell is the same as
            // the old one, it still ends up holding the index.
            detachment.getCellDetachment().setIndexDetachment(-1);
            // The detachment's own cell and the grid cell are updated separately, so both views
            // agree on which detachment occupies a cell.
            GameController.ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(-1);
            detachment.setCellDetachment(cell);
            cell.setIndexDetachment(indexDetachment);
            GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow()].setIndexDetachment(indexDetachment);
            // A SPY or POWER effect is kept while the unit stands on a tree cell or has no decal
            // actors. Otherwise the decal is shown again and the effect is reset by unit type.
            if ((cell.getGround() == TypeObjects.Tree || detachment.getTestDecalActors() == null) &&
                    (detachment.getEffect() == Effect.SPY || detachment.getEffect() == Effect.POWER)) {
            } else {
                detachment.getTestDecalActors().setRender(true);
                detachment.setEffectSpy(false);
                if (detachment.getTypeObjects() == TypeObjects.Infantryman ||
                        detachment.getTypeObjects() == TypeObjects.Panzer ||
                        detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    detachment.setEffect(Effect.NONE);
                } else {
                    detachment.setEffect(Effect.POWER);
                }
                setEffect(detachment);
            }
            controlPointVector.set(controlPointOnMap.getControlPointUnits(pathTo.get(indexPath).getPosition(),
                    detachment.getInfo().get(i).getNumberUnitsOnDetachment(), cell, detachment.getModels().size(), detachment.getInfo().get(0).getTypeObjects()));
            // Heights are fixed per unit type. A panzer facing DOWN is also pulled back 50 on z.
            if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                controlPointVector.y = 110;
            } else if (detachment.getTypeObjects() == TypeObjects.Panzer) {
                controlPointVector.y = 15;
                if (detachment.getDirection() == Position.DOWN) {
                    controlPointVector.z = controlPointVector.z - 50;
                }
            } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                controlPointVector.y = 50;
            }
            // Centre of the target cell at height 400. For x = 100 and x2 = 300, the centre x is
            // 200.
            float x = cell.getX() + (cell.getX2() - cell.getX()) / 2;
            float z = cell.getZ() + (cell.getZ2() - cell.getZ()) / 2;
            center.set(x, 400, z);
            move(detachment.getModels().get(i), controlPointVector, detachment.getInfo().get(i).getTypeObjects());
            //здесь мы задаем точку в которой они должны встать , это вектор controlPointVector - центр куда они идут
            if (detachment.getModels().get(0).getAnimationController().current == null) {
                if (pathTo.get(indexPath).getPosition() == Position.RIGHT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x - 50;

                    if (x1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.LEFT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x + 50;
                    if (x1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.TOP) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z + 50;

                    if (z1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z - 50;
                    if (z1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                }
            } else {
                //get z точку, куда нужно приехать. Если точку в и мы врезажимся z > (больше] той, куда приехать,
                // то ничего не делаем, ждем пока приедет.
                if (pathTo.get(indexPath).getPosition() == Position.RIGHT) {
                    int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                    float needTo = controlPointVector.x;
                    if (x1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.LEFT) {
                    // A siege weapon on a LEFT step that is not itself facing LEFT uses the
                    // rightward test.
                    if (detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Siege_Weapon &&
                            direction != Position.LEFT) {
                        int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                        float needTo = controlPointVector.x;
                        if (x1 < needTo) {
                            finish = false;
                        } else {
                            stopAnimation(detachment.getModels().get(i));
                        }
                    } else {
                        int x1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).x;
                        float needTo = controlPointVector.x;
                        if (x1 > needTo) {
                            finish = false;
                        } else {
                            stopAnimation(detachment.getModels().get(i));
                        }
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.TOP) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z;
                    if (z1 > needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                } else if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
                    int z1 = (int) detachment.getModels().get(i).transform.getTranslation(new Vector3()).z;
                    float needTo = controlPointVector.z;
                    if (z1 < needTo) {
                        finish = false;
                    } else {
                        stopAnimation(detachment.getModels().get(i));
                    }
                }
            }
            detachment.updatePosition();
        }

        updateUIPosition(center, delta);
        return finish;
    }

    /**
     * Rebuilds the transform each frame from a yaw-only rotation and the lerped position. The
     * scale is read first and re-applied because setFromEulerAngles replaces the whole matrix.
     */
    private void move(final Objects objects, Vector3 vector3, TypeObjects typeObjects) {
        Matrix4 matrix4 = new Matrix4();
        float degree = 0;
        Vector3 scale = objects.transform.getScale(new Vector3());

        degree = controlPointOnMap.getDegreesByDirection(pathTo.get(indexPath).getPosition(), typeObjects);
        // Siege weapons ignore the mapped angle on DOWN steps and face 0 degrees.
        if (pathTo.get(indexPath).getPosition() == Position.DOWN) {
            if (typeObjects == TypeObjects.Siege_Weapon) {
                degree = 0;
            }
        }
        // Moves the fraction alpha of the remaining distance. At 0.5, a model 100 units away moves
        // 50.
        matrix4.setFromEulerAngles(degree, 0, 0).setTranslation(objects.transform.getTranslation(new Vector3()).lerp(vector3, alpha)).scale(scale.x, scale.y, scale.z);
        objects.transform.set(matrix4);
    }

    /**
     * Requires indexPath to point into patch. At -1, get(indexPath) throws.
     */
    public Cell getLastCellOnDirection(ArrayList<Cell> patch, Detachment detachment) {
        // True while a later cell exists, the same as indexPath + 1 < size.
        if ((indexPath + 1) <= (patch.size() - 1)) {
            // A next cell that differs in both row and column is a turn. The detachment faces it
            // and its models stop animating.
            if (patch.get(indexPath).getRow() != patch.get(indexPath + 1).getRow() && patch.get(indexPath).getColumn() != patch.get(indexPath + 1).getColumn()) {
                detachment.setDirection(patch.get(indexPath + 1).getPosition());
                stopAnimation(detachment.getModels());
                return patch.get(indexPath + 1);
            } else {
                for (Objects objects : detachment.getModels()) {
                    // Loop count -1 keeps the walk animation repeating, and it is restarted on
                    // every call.
                    objects.getAnimationController().setAnimation(Map3DConstants.getAnimationWalkId(detachment.getInfo().get(0).getTypeObjects()), -1, GameController.ourInstance().getAnimSpeed(detachment.getInfo().get(0).getTypeObjects()), null);
                }
                return getLastCellOnPathWhenPathSmooth(patch.get(indexPath), patch, detachment);
            }
        } else {
            // At the end of the path, the last cell is returned and indexPath is left unchanged.
            return patch.get(patch.size() - 1);
        }
    }

    /**
     * Moves indexPath to the last cell of the straight run. For current (2,3) and path
     * (2,4),(2,5),(3,6), it stops on (2,5).
     */
    private Cell getLastCellOnPathWhenPathSmooth(Cell current, ArrayList<Cell> patch, Detachment detachment) {
        if ((indexPath + 1) <= (patch.size() - 1)) {
            for (int i = indexPath + 1; i < patch.size(); i++) {
                // stop on the cell before the first one that shares neither row nor column with the current cell
                if (current.getColumn() != patch.get(i).getColumn() && current.getRow() != patch.get(i).getRow()) {
                    indexPath = i - 1;
                    detachment.setDirection(patch.get(indexPath).getPosition());
                    return patch.get(indexPath);
                }
            }
        }
        // No turn ahead, so the run reaches the end of the path.
        indexPath = patch.size() - 1;
        detachment.setDirection(patch.get(indexPath).getPosition());
        return patch.get(indexPath);
    }

    public void initShader() {
        shaderProgram = new ShaderProgram(Gdx.files.internal("shaders/instanced-renderingVert.glsl"), Gdx.files.internal("shaders/instanced-renderingFrag.glsl"));
        instancingShader = new InstancingShader();
        instancingShader.init();
        // Checked after the instancing shader is initialised, so a compile failure aborts the
        // setup.
        if (!shaderProgram.isCompiled()) {
            throw new GdxRuntimeException("Shader compile error: " + shaderProgram.getLog());
        }
    }

    public void switchDirection(Cell cell, Detachment detachment) {
        // Boats, bombers and submarines are excluded. Every other type is re-placed on the cell,
        // turned about Y to the angle mapped for its current direction.
        if (detachment.getTypeObjects() != TypeObjects.Boat &&
                detachment.getTypeObjects() != TypeObjects.Bomber &&
                detachment.getTypeObjects() != TypeObjects.Submarine) {
            setDetachmentOnDefaultSide(detachment, detachment.getDirection(), cell, Vector3.Y, controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects()));
        }
    }


}
