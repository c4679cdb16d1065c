package com.garvavo.modernage.updated;

/**
 * Receives the position of the item to build.
 */
public interface BuildClicked {
    void onBuildClicked(int position);
}
