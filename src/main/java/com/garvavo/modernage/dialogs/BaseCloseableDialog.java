package com.garvavo.modernage.dialogs;

/**
 * Framed dialog that closes itself when it is paused: when the screen goes to the background, and
 * when BaseActivity shows another dialog over it (the activity pauses the last attached closeable
 * dialog before showing the next one).
 */
public abstract class BaseCloseableDialog extends BaseDialog {

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded()) {
            dismiss();
        }
    }
}
