/*
 * One click calls the dialog's sendHelp with the id of the country the dialog shows at that
 * moment.
 */
package com.garvavo.modernage.dialogs;

import android.view.View;

import com.garvavo.modernage.utils.OnOneClickListener;

class HelpButtonClickListener extends OnOneClickListener {

    final AnnexedCountryDialog annexedDialog;

    HelpButtonClickListener(AnnexedCountryDialog dialog) {
        annexedDialog = dialog;
    }

    @Override
    public void onOneClick(View view) {
        annexedDialog.sendHelp(annexedDialog.annexedCountry.getCountryId());
    }
}
