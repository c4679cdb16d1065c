package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.math.Rectangle;
import com.garvavo.modernage.enums.MilitaryActionType;

/**
 * The arrow of a movement, cut into allDays segments of lengthOfSegment: the passed days are
 * coloured, the remaining ones gray. The offsets are one segment along x and y.
 */
public class MovementLineOnMap {
    public MovementOnMap movementOnMap;
    public MilitaryActionType movementType;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int allDays;
    public int daysLeft;
    public float rotation;
    public float lengthOfSegment;
    public float xOffsetCoeff;
    public float yOffsetCoeff;
    public Rectangle viewBounds;
    public boolean isNoRender;
}
