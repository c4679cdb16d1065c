package com.garvavo.modernage.updated;

/**
 * Notified when the laws have changed.
 */
public interface LawsUpdated {
    void lawsUpdated();
}
