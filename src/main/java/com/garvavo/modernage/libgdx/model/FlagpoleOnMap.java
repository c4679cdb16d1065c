package com.garvavo.modernage.libgdx.model;

import com.garvavo.modernage.enums.FlagpoleType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;

/**
 * A flagpole at a movement's start (or, for allied arrivals, its end): the flag of
 * flagCountryId standing in locationCountryId, with an icon of its type above it.
 */
public class FlagpoleOnMap {
    public FlagpoleType type;
    public MilitaryActionType actionType;
    public MovementType movementType;
    public Point point;
    public int flagCountryId;
    public int locationCountryId;
    public SpriteIsRender flagpoleSprite;
    public SpriteIsRender typeSprite;
}
