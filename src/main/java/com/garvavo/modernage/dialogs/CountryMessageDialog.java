/*
 * Builds the question with createConfirmation in the country-message layout, then adds the emblem
 * and name of the country in "CountryId". Without an "idConfirm" argument it hides the no button
 * and turns yes into a close button, labelled by "yes" or the default OK text.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.ResByName;

/**
 * Answer or message of another country ("CountryId"), under its emblem and name. With an
 * "idConfirm" action it asks yes/no; otherwise it only has a close button.
 */
public class CountryMessageDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createConfirmation(inflater, DialogImageType.LARGE_40, 0, R.layout.dialog_country_message);
        // createConfirmation returns null after dismissing for missing arguments or dialog, so
        // past this point args is not null.
        if (view == null) {
            return null;
        }
        Bundle args = getArguments();
        int countryId = BundleUtil.getCountyId(args);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(countryId));
        ((TextView) view.findViewById(R.id.countryName)).setText(ResByName.stringById(countryId));
        if (!args.containsKey("idConfirm")) {
            view.findViewById(R.id.noButton).setVisibility(View.GONE);
            TextView yes = view.findViewById(R.id.yesButton);
            yes.setText(args.getInt("yes", R.string.foreign_queries_btn_ok));
            // Replaces the yes listener from createConfirmation, so nothing is fetched from
            // StorageListener. Because confirmed stays false, a "idNegative" action, if one was
            // given, still runs on destroy.
            yes.setOnClickListener(v -> dismiss());
        }
        return view;
    }
}
