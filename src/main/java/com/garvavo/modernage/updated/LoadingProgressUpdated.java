package com.garvavo.modernage.updated;

/**
 * Map loading progress: a percent while loading, then a call when loading has finished.
 */
public interface LoadingProgressUpdated {
    void loadingProgressUpdated(int progress);

    void loadingFinished();
}
