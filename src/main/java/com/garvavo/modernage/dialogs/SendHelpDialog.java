package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;

/**
 * Help for a free country ("CountryId"): goods that improve its relations with the player. Works
 * as the gift of goods, under its own title.
 */
public class SendHelpDialog extends SendResourcesDialog {

    @Override
    protected int titleRes() {
        return R.string.send_help_title;
    }
}
