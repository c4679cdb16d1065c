package com.garvavo.modernage.libgdx.model;

import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;

/**
 * One military action as a movement between two country points, identified by id and action type.
 */
public class MovementOnMap {
    public int id;
    public MilitaryActionType militaryActionType;
    public int fromCountryId;
    public MovementType fromType;
    public int toCountryId;
    public MovementType toType;
    public Point startPoint;
    public Point endPoint;
    public int allDays;
    public int daysLeft;
}
