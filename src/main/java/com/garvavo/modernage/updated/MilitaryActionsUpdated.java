package com.garvavo.modernage.updated;

/**
 * Notified when the list of military actions has changed.
 */
public interface MilitaryActionsUpdated {
    void militaryActionsUpdated();
}
