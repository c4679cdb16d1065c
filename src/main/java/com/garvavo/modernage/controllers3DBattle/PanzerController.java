package com.garvavo.modernage.controllers3DBattle;

import com.garvavo.modernage.libgdx.model3DBattle.Cell;

/**
 * The tanks of the 3D battle: the shared unit logic plus the cell a tank fires at.
 */
public class PanzerController extends BaseUnitsController {

    /** The cell the firing tank aims at. */
    public Cell target;
}
