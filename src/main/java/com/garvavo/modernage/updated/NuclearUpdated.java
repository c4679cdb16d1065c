package com.garvavo.modernage.updated;

/**
 * Notified when the nuclear program has changed.
 */
public interface NuclearUpdated {
    void nuclearProgramUpdated();
}
