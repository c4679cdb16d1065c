package com.garvavo.modernage.updated;

/**
 * Callback fired when a highlight view is closed.
 */
public interface ViewCloseListener {
    void onHighlightViewClosed();
}
