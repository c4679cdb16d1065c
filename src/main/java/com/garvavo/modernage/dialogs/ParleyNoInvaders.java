/*
 * Builds a one-message info dialog over the diplomat background, picking a message that names the
 * country when the arguments carry a "CountryId" key and a general message otherwise.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * A parley was asked for, but no army is marching on the player (from the country "CountryId",
 * when given): there is nobody to negotiate with.
 */
public class ParleyNoInvaders extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base dialog gives no view, the dialog closes and nothing is shown.
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.empty_opensans_textview, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Bundle args = getArguments();
        OpenSansTextView message = view.findViewById(R.id.infoMessage);
        // Only the key's presence is tested; its id is turned into the country name by
        // ResByName.stringById and formatted into the message.
        if (args != null && args.containsKey("CountryId")) {
            message.setText(GameEngineController.getString(R.string.parley_no_invaders_country,
                    ResByName.stringById(BundleUtil.getCountyId(args))));
        } else {
            message.setText(R.string.parley_no_invaders);
        }
        return view;
    }
}
