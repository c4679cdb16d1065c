/*
 * Builds the battlefield through CellController, then draws it and hands out its cells.
 * createWorld gives every cell a ground from a Random seeded with the country id, so one country
 * always gets the same layout. buildScene then turns that ground into tile, tree and mark
 * instances. render draws every tile and tree, plus each mark not hidden by its ground type
 * (showAllEffects) or by its cell (checkForHideEffect). getFreeCell and getFreeCellForBoat give
 * out cells through take, which records each one in taken, so no cell is given twice before
 * dispose.
 */
package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.enums.MapType;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The battlefield: the 10 x 18 cells of CellController (column along z, row along x, the
 * player's side at low rows, the bot's at high rows, the sea along the last column but for the
 * bot's bomber corner), their ground
 * (plain, forest, hill, lake, sea, laid out from the target country so that a restored battle gets
 * the same field), the models drawn on it, the marks of the ground effects and the free cells
 * detachments are set up on.
 */
public class WorldModelsController implements Disposable {

    /**
     * The index of the last column.
     */
    private static final int SEA_COLUMN = Map3DConstants.COUNT_CELLS_HEIGHT - 1;

    private static WorldModelsController instance;

    private final List<ModelInstance> scene = new ArrayList<>();
    private final Map<Cell, ModelInstance> effectMarks = new HashMap<>();
    private final Set<Cell> taken = new HashSet<>();
    private final Set<TypeObjects> hiddenEffects = new HashSet<>();
    private final Set<Cell> hiddenMarks = new HashSet<>();
    private final List<Model> models = new ArrayList<>();
    private boolean done;

    public static synchronized WorldModelsController ourInstance() {
        if (instance == null) {
            instance = new WorldModelsController();
        }
        return instance;
    }

    /** Lays out the cells and their ground for a battle in the country. */
    public void createWorld(int countryId) {
        // dispose also sets instance to null, so the next line puts this object back for
        // ourInstance to return.
        dispose();
        instance = this;
        // A negative id reads the map type of country 0. The seed below still uses the raw id, so
        // -1 and 0 share a map type but get different layouts.
        MapType mapType = Map3DConstants.getMapTypeByCountryId(Math.max(countryId, 0));
        // The ground depends on the order of the nextInt calls. Adding, removing or reordering a
        // draw changes every later cell and the lake, so a restored battle would no longer match
        // its field.
        Random random = new Random(countryId);
        CellController cellController = CellController.ourInstance();
        float width = Map3DConstants.CELLS_WIDTH;
        float length = Map3DConstants.CELL_LENGTH;
        float left = -width * Map3DConstants.COUNT_CELLS_WIDTH / 2f;
        float top = -length * Map3DConstants.COUNT_CELLS_HEIGHT / 2f;
        for (int column = 0; column < Map3DConstants.COUNT_CELLS_HEIGHT; column++) {
            for (int row = 0; row < Map3DConstants.COUNT_CELLS_WIDTH; row++) {
                // A row sets the x extent and a column sets the z extent. The field is centred on
                // the origin.
                Cell cell = new Cell(column, row, left + row * width, top + column * length,
                        left + (row + 1) * width, top + (column + 1) * length);
                // The last column is sea except for its last two rows.
                if (column == SEA_COLUMN && row < Map3DConstants.COUNT_CELLS_WIDTH - 2) {
                    cell.setGround(TypeObjects.Sea);
                } else if (row > 3 && row < Map3DConstants.COUNT_CELLS_WIDTH - 4) {
                    // A roll of 0 or 1 gives a forest (20%), 2 gives a hill (10%), and 3 to 9
                    // plain. Cells outside these middle rows keep the default ground of Cell.
                    int roll = random.nextInt(10);
                    cell.setGround(roll < 2 ? TypeObjects.Tree : roll == 2 ? TypeObjects.Hill : TypeObjects.Nothing);
                }
                cellController.addCell(column, row, cell);
            }
        }
        // one lake in the middle of the field
        int lakeColumn = 2 + random.nextInt(4);
        // The lake starts at column 2 to 5 and row 7 to 9. It runs along the row and overwrites
        // any forest or hill already drawn there.
        int lakeRow = 7 + random.nextInt(3);
        for (int i = 0; i < Map3DConstants.COUNT_HORIZONTAL_LAKE_MODE_ONE; i++) {
            cellController.getCells()[lakeColumn][lakeRow + i].setGround(TypeObjects.Lake);
        }
        // the 2 x 2 corners the bombers of the sides stand on
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Both 2 x 2 corners go into taken, so take never hands them out.
                taken.add(cellController.getCells()[i][j]);
                taken.add(cellController.getCells()[8 + i][16 + j]);
            }
        }
        // The scene is built after the lake, so lake cells get water tiles.
        buildScene(mapType, cellController.getCells());
        done = true;
    }

    private void buildScene(MapType mapType, Cell[][] cells) {
        Color plain = mapType == MapType.DESERT ? new Color(0.85f, 0.75f, 0.5f, 1f)
                : mapType == MapType.WINTER ? new Color(0.92f, 0.94f, 0.97f, 1f) : new Color(0.45f, 0.65f, 0.3f, 1f);
        Model plainModel = createBox(plain);
        Model hillModel = createBox(plain.cpy().mul(0.75f, 0.7f, 0.6f, 1f));
        Model waterModel = createBox(new Color(0.2f, 0.4f, 0.75f, 1f));
        Model markModel = createBox(Color.GOLD);
        // The tree model is shared with ModelsCreatorByTypeController and is not added to models,
        // so dispose here leaves it alone.
        Model treeModel = ModelsCreatorByTypeController.ourInstance().getModelByType(TypeObjects.Tree);
        for (Cell[] column : cells) {
            for (Cell cell : column) {
                float centerX = cell.getX() + Map3DConstants.CELLS_WIDTH / 2f;
                float centerZ = cell.getZ() + Map3DConstants.CELL_LENGTH / 2f;
                boolean water = cell.getGround() == TypeObjects.Sea || cell.getGround() == TypeObjects.Lake;
                boolean hill = cell.getGround() == TypeObjects.Hill;
                // Water comes before hill, and hill before plain.
                ModelInstance tile = new ModelInstance(water ? waterModel : hill ? hillModel : plainModel);
                float height = hill ? 50f : 4f;
                // The tile's centre is at height/2 - 4, so its top sits at height - 4: 0 for
                // plain, 46 for a hill. Six units are trimmed from each side, leaving gaps between
                // tiles.
                tile.transform.setToTranslation(centerX, height / 2f - 4f, centerZ)
                        .scale(Map3DConstants.CELLS_WIDTH - 6, height, Map3DConstants.CELL_LENGTH - 6);
                scene.add(tile);
                if (cell.getGround() == TypeObjects.Tree) {
                    for (int i = 0; i < 3; i++) {
                        ModelInstance tree = new ModelInstance(treeModel);
                        // The three trees stand at x offsets -120, 0 and +120. The middle one is
                        // at z +110 and the others at -90.
                        tree.transform.setToTranslation(centerX - 120 + i * 120, 100, centerZ + (i == 1 ? 110 : -90));
                        scene.add(tree);
                    }
                }
                // Only forests and hills get a mark. It floats 10 above the tile height near the
                // cell's low corner and is kept out of scene so render can skip it.
                if (cell.getGround() == TypeObjects.Tree || hill) {
                    ModelInstance mark = new ModelInstance(markModel);
                    mark.transform.setToTranslation(cell.getX() + 30, height + 10, cell.getZ() + 30).scale(30, 20, 30);
                    effectMarks.put(cell, mark);
                }
            }
        }
    }

    private Model createBox(Color color) {
        // A unit cube, scaled per instance. It is kept in models so dispose frees it.
        Model model = new ModelBuilder().createBox(1f, 1f, 1f, new Material(ColorAttribute.createDiffuse(color)),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
        models.add(model);
        return model;
    }

    public boolean isDone() {
        return done;
    }

    public void render(ModelBatch modelBatch, Environment environment) {
        modelBatch.render(scene, environment);
        for (Map.Entry<Cell, ModelInstance> entry : effectMarks.entrySet()) {
            // A mark is skipped if its ground type was hidden or its cell was hidden.
            if (!hiddenEffects.contains(entry.getKey().getGround()) && !hiddenMarks.contains(entry.getKey())) {
                modelBatch.render(entry.getValue(), environment);
            }
        }
    }

    /** A unit of the type at the position (unit number j of its detachment), turned by t about axis. */
    public InstancedInfo addUnits(TypeObjects type, Vector3 position, Cell cell, float t, Vector3 axis, int j) {
        // The side is always PLAYER, whatever the cell.
        InstancedInfo info = new InstancedInfo(type, Side.PLAYER, cell, position);
        info.setNumberUnitsOnDetachment(j);
        // The rotation is each axis component times t.
        info.setRotate(axis.x * t, axis.y * t, axis.z * t);
        return info;
    }

    /** A free land cell of the side's starting rows for a new detachment. */
    public Cell getFreeCell(Side side) {
        // Columns are tried from the middle outward. Rows are tried from the side's second row,
        // then its edge, then inward.
        int[] columns = {4, 5, 3, 6, 2, 7, 1, 8, 0};
        int[] rows = side == Side.PLAYER ? new int[]{1, 0, 2, 3} : new int[]{16, 17, 15, 14};
        for (int row : rows) {
            for (int column : columns) {
                Cell cell = take(column, row);
                if (cell != null) {
                    return cell;
                }
            }
        }
        // When all starting cells are taken, it falls back to the cell beside the sea column. That
        // returns null if this cell is taken too.
        return take(SEA_COLUMN - 1, side == Side.PLAYER ? 4 : 13);
    }

    /** A free sea cell of the side's end of the field (count: ships of the type to place). */
    public Cell getFreeCellForBoat(Side side, int count) {
        for (int i = 0; i < Map3DConstants.COUNT_CELLS_WIDTH / 2; i++) {
            // It tries half the sea column, counting from the player's end or from the bot's end.
            // If none is free it falls back to a land cell.
            Cell cell = take(SEA_COLUMN, side == Side.PLAYER ? i : Map3DConstants.COUNT_CELLS_WIDTH - 1 - i);
            if (cell != null) {
                return cell;
            }
        }
        return getFreeCell(side);
    }

    private Cell take(int column, int row) {
        Cell cell = CellController.ourInstance().getCells()[column][row];
        boolean water = cell.getGround() == TypeObjects.Sea || cell.getGround() == TypeObjects.Lake;
        // It refuses cells already given out, cells holding a detachment, and water off the sea
        // column (the lake). A cell stays in taken until dispose.
        if (taken.contains(cell) || cell.getIndexDetachment() != -1 || (water && column != SEA_COLUMN)) {
            return null;
        }
        taken.add(cell);
        return cell;
    }

    /** The mark of a forest or hill is hidden while a detachment holds the cell. */
    public void checkForHideEffect(Cell cell) {
        // The set is rebuilt on every call, so a mark reappears once its cell no longer holds a
        // detachment.
        hiddenMarks.clear();
        for (Map.Entry<Cell, ModelInstance> entry : new HashMap<>(effectMarks).entrySet()) {
            if (entry.getKey().getIndexDetachment() >= 0
                    || (entry.getKey().getColumn() == cell.getColumn() && entry.getKey().getRow() == cell.getRow())) {
                hiddenMarks.add(entry.getKey());
            }
        }
    }

    /** Shows or hides the marks of every cell with the ground. */
    public void showAllEffects(TypeObjects ground, boolean show) {
        // This works per ground type and sits on top of the per-cell hiding. render needs both to
        // allow a mark.
        if (show) {
            hiddenEffects.remove(ground);
        } else {
            hiddenEffects.add(ground);
        }
    }

    @Override
    public void dispose() {
        scene.clear();
        effectMarks.clear();
        taken.clear();
        hiddenEffects.clear();
        hiddenMarks.clear();
        // It frees only the boxes created here. The instances go with scene, and instance is
        // cleared so the next ourInstance builds a fresh world.
        for (Model model : models) {
            model.dispose();
        }
        models.clear();
        done = false;
        instance = null;
    }
}
