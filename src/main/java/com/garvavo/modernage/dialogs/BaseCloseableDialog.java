package com.garvavo.modernage.dialogs;

/**
 * Framed dialog that BaseActivity closes when it shows another dialog over it: the activity calls
 * onPause on the last attached closeable dialog before showing the next one. A pause of the real
 * lifecycle (the screen going to the background) leaves it open.
 */
public abstract class BaseCloseableDialog extends BaseDialog {

    @Override
    public void onPause() {
        // The fragment manager moves a fragment out of the resumed state before its own onPause,
        // so a dialog still resumed here is being closed by the activity.
        boolean closedByActivity = isResumed() && !isRemoving();
        super.onPause();
        if (closedByActivity) {
            dismiss();
        }
    }
}
