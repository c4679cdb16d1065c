package com.garvavo.modernage.interfaces;

/**
 * Progress callbacks while a game is restarted or loaded. Progress is given in percent.
 */
public interface RestartLoadingListener {
    /**
     * Sets the progress to the given value.
     */
    void onLoadingProgressChanged(int progress);

    /**
     * Adds the given amount to the current progress.
     */
    void addProgress(int add);

    void gameLoaded();
}
