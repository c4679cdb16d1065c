package com.garvavo.modernage.interfaces;

/**
 * Callback fired when the level of an army unit has changed.
 */
public interface ArmyUnitLevelUpdated {
    void armyUnitLevelUpdated();
}
