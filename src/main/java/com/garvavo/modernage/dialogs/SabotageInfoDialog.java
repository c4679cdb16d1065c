/*
 * Tells the player how long until saboteurs can be sent to one country: the country is looked up
 * by the id in the arguments, and its name and SaboteurController's cooldown for that id fill the
 * single message text.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.SaboteurController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Tells that saboteurs cannot be sent to the country ("CountryId") yet, and for how many days.
 */
public class SabotageInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_military,
                R.layout.empty_opensans_textview, true);
        // With no arguments, or with an id that CountriesController does not know, country stays
        // null and the dialog closes before showing anything.
        Country country = args == null ? null
                : CountriesController.getInstance().getCountryById(BundleUtil.getCountyId(args));
        if (view == null || country == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.sabotage_info_message, country.getNameTrans(),
                SaboteurController.getInstance().getCooldownTime(country.getId())));
        return view;
    }
}
