package com.garvavo.modernage.updated;

/**
 * Notified when the player's ideology data has changed.
 */
public interface IdeologyUpdated {
    void ideologyUpdated();
}
