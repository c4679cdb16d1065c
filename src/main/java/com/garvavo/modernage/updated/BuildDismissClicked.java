package com.garvavo.modernage.updated;

/**
 * Receives the position of the item whose build is dismissed.
 */
public interface BuildDismissClicked {
    void onBuildDismissClicked(int position);
}
