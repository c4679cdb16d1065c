package com.garvavo.modernage.utils;

/**
 * Callbacks of saving the game to, and loading it from, the cloud.
 */
public class SaveGameManager {

    public abstract static class OnSaveResult {

        /** Percent done, 0 to 100. */
        public abstract void onSaveProgress(int progress);

        public abstract void onSaveSuccess();

        public abstract void onSaveFailure();
    }

    public abstract static class OnLoadResult {

        /** The saved game as stored: the UTF-8 text of its JSON. */
        public abstract void onLoadSuccess(byte[] bytes);

        public abstract void onLoadFailure();
    }
}
