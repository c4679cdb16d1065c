package com.garvavo.modernage.updated;

import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.libgdx.model.FlagpoleOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.SpearOnMap;

/**
 * Movements on the map: a flagpole, a spear and the line between them.
 */
public interface MovementUpdated {
    void displayMovement(FlagpoleOnMap flagpole, SpearOnMap spear, MovementLineOnMap line);

    void deleteFlagpole(MovementType movementType, MilitaryActionType actionType, int id);

    void deleteSpear(MovementType movementType, int id);
}
