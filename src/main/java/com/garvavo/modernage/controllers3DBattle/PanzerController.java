package com.garvavo.modernage.controllers3DBattle;

import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;

/**
 * The tanks of the 3D battle: the units' logic plus the cell a tank fires at.
 */
public class PanzerController extends UnitsController {

    public PanzerController() {
        super(TypeObjects.Panzer);
    }

    /** The cell the firing tank aims at. */
    public Cell target;
}
