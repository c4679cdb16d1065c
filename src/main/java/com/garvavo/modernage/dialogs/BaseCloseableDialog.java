package com.garvavo.modernage.dialogs;

/**
 * Framed dialog that BaseActivity pauses when it shows another dialog over it: the activity calls
 * onPause on the last attached closeable dialog before showing the next one. The dialog stays open
 * under the new one, so a confirmation answers into a dialog still attached, which then refreshes
 * itself; a dialog that should close dismisses itself.
 */
public abstract class BaseCloseableDialog extends BaseDialog {

    @Override
    public void onPause() {
        super.onPause();
    }
}
