package com.garvavo.modernage.updated;

/**
 * Notified when the player's army units have changed (built, disbanded or upgraded).
 */
public interface ArmyUnitUpdated {
    void armyUnitUpdated();
}
