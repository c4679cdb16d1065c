package com.garvavo.modernage.updated;

/**
 * Receives the position of the item whose build is cancelled.
 */
public interface BuildCancelClicked {
    void onBuildCancelClicked(int position);
}
