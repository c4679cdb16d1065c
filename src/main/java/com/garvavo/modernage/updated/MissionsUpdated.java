package com.garvavo.modernage.updated;

/**
 * Refreshes of the missions screens.
 */
public interface MissionsUpdated {
    void updateExperience();

    void updateInterface(boolean animate);
}
