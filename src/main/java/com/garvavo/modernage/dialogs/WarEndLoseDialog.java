package com.garvavo.modernage.dialogs;

/**
 * Result of a lost battle: the same account of both armies as after a victory, with nothing to
 * annex.
 */
public class WarEndLoseDialog extends WarEndDialog {

    @Override
    protected boolean isWin() {
        return false;
    }
}
