package com.garvavo.modernage.libgdx.model;

import com.garvavo.modernage.enums.MovementType;

/**
 * The end mark of a movement at its target point in locationCountryId.
 */
public class SpearOnMap {
    public MovementType type;
    public Point point;
    public int locationCountryId;
    public SpriteIsRender spearSprite;
}
