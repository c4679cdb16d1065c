package com.garvavo.modernage.updated;

/**
 * Receives the position of the item to finish instantly.
 */
public interface BuildInstantClicked {
    void onBuildInstantClicked(int position);
}
