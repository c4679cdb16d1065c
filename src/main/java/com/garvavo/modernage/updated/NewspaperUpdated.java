package com.garvavo.modernage.updated;

/**
 * Notified when the newspaper has new items.
 */
public interface NewspaperUpdated {
    void onNewspaperUpdated();
}
