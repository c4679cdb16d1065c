/*
 * Holds the battle field grid of cells, the current selection and the explosion decals drawn on
 * the terrain. The grid is sized from Map3DConstants and filled by addCell(); getTapCell() maps a
 * ground point to a cell. Explosion decals build up in a list with at most one per cell, and are
 * drawn each frame through a DecalBatch created lazily on the first render.
 */
package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;

import java.util.ArrayList;

public class CellController implements Disposable
{

    /**
     * instance class
     */
    private static CellController cellController;
    /**
     *все плиты из которых состоит поле
     */
    private Cell[][] cells;
    /**
     *отображаемые эффекты взрывов
     */
    private ArrayList<Decal> decals;
    /**
     *экземпляр для отображения декалей
     */
    private DecalBatch decalBatch;
    /**
     *выбранная в данный момент плита
     */
    private Cell selectedCell;

    /**
     * Lazy singleton; dispose() clears the field, so the next call builds an empty grid.
     */
    public static CellController ourInstance()
    {
        if (cellController == null)
        {
            cellController = new CellController();
        }
        return cellController;
    }

    public CellController()
    {
        if (cells != null) {
            cells = null;
        }
        // First index runs over COUNT_CELLS_HEIGHT, second over COUNT_CELLS_WIDTH; every entry
        // stays null until addCell() fills it.
        cells = new Cell[Map3DConstants.COUNT_CELLS_HEIGHT][Map3DConstants.COUNT_CELLS_WIDTH];

        decals = new ArrayList<>();

        selectedCell = null;
    }

    /**
     * Resets the grid, the decals and the selection, but keeps any existing DecalBatch.
     */
    public void dropping()
    {
        if (cells != null) {
            cells = null;
        }
        cells = new Cell[Map3DConstants.COUNT_CELLS_HEIGHT][Map3DConstants.COUNT_CELLS_WIDTH];

        decals = new ArrayList<>();

        selectedCell = null;
    }

    public void clearIndexes() {
        // The grid counts as filled only if cells[0][0] is set; then every cell must be non-null,
        // and each one's detachment index is set to -1.
        if (cells != null && cells[0][0] != null) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    cells[i][j].setIndexDetachment(-1);
                }
            }
        }
    }

    public Cell getSelectedCell() {
        return selectedCell;
    }

    public void setSelectedCell(Cell selectedCell) {
        // The interactive step gates the selection. Step -1 or 3 accepts any value. Step 1 accepts
        // nothing. Other steps accept only non-null values, so at step 2 clearing with null is
        // ignored.
        if ((GameController.ourInstance().interactiveController.getStep() == -1) || (GameController.ourInstance().interactiveController.getStep() != 1 && selectedCell != null) ||
                GameController.ourInstance().interactiveController.getStep() == 3) {
            this.selectedCell = selectedCell;
        }
    }

    public Cell[][] getCells()
    {
        return cells;
    }

    public void addCell(int i, int j, Cell cell)
    {
        this.cells[i][j] = cell;
    }

    /**
     * Linear scan that returns the first cell whose bounds strictly contain (x, z). A point
     * exactly on an edge, for example x equal to the X2 of one cell and the X of the next, matches
     * neither and gives null.
     */
    public Cell getTapCell(float x, float z)
    {
        if (cells != null && cells[0][0] != null)
        {
            for (int i = 0; i < cells.length; i++)
            {
                for (int j = 0; j < cells[i].length; j++)
                {
                    if ((x > cells[i][j].getX()) && (x < cells[i][j].getX2()))
                    {
                        if ((z > cells[i][j].getZ()) && (z < cells[i][j].getZ2()))
                        {
                            return cells[i][j];
                        }
                    }
                }
            }
        }
        return null;
    }

    public void createExplosionOnCell(Cell cell)
    {
        // The flag on the cell keeps a second explosion from adding another decal on the same
        // cell.
        if(!cell.isThereAnImageOfAnExplosion())
        {
            Decal floorDecal = Decal.newDecal(190f, 188f, new TextureRegion(TextureFactory.ourInstance().getGroundExplosian()), true);
            floorDecal.setRotation(0f, 90f, 0f);
            floorDecal.setBlending(770, 771); // dstFunc - 771

            // Placed 197.5 units back from the cell's far corner and 3 units up; a cell with X2 =
            // 400 and Z2 = 800 gives (202.5, 3, 602.5).
            floorDecal.setPosition(new Vector3(cell.getX2() - 197.5f, 3f, cell.getZ2() - 197.5f));
            decals.add(floorDecal);
            cell.setThereAnImageOfAnExplosion(true);
        }
    }

    public void renderExplosionOnTerrain(Camera camera)
    {
        if(decalBatch == null)
        {
            // The batch is bound to the camera passed on the first call; later camera arguments
            // are not used until releaseBatch() drops it.
            decalBatch = new DecalBatch(new CameraGroupStrategy(camera));
        }

        if(decals.size() > 0)
        {
            // All decals are queued again every frame, since flush() draws the queued decals and
            // empties the queue.
            for(Decal decal : decals)
            {
                decalBatch.add(decal);
            }
            decalBatch.flush();
        }
    }

    /**
     * Frees the batch but keeps the decal list, so the next render builds a new batch and draws
     * the same explosions.
     */
    public void releaseBatch()
    {
        if(decalBatch != null)
        {
            decalBatch.dispose();
            decalBatch = null;
        }
    }

    /**
     * вносим новые поля рельефа из сохранки
     * @param list - новые поля
     */
    public void initCellsAfterSave(ArrayList<Cell> list) {
        // Saved cells are found as cells[column][row], and only their ground type is copied into
        // the existing grid.
        for (Cell cell : list) {
            cells[cell.getColumn()][cell.getRow()].setGround(cell.getGround());
        }
    }

    @Override
    public void dispose()
    {
        // The batch is disposed here but the field is not nulled; the controller is not used after
        // this, since the singleton field is cleared.
        cellController = null;
        // батч создается только при отрисовке и может быть уже освобожден
        if (decalBatch != null)
        {
            decalBatch.dispose();
        }
        decals.clear();
        selectedCell = null;

        if (cells != null)
        {
            cells = null;
        }
    }
}
