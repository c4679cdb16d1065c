/*
 * Confirms freeing one annexed country. The dialog reads the id, looks up the annexed record and
 * closes if there is none. It then shows the emblem, the name and a message that includes the
 * name. Only the yes button acts: it logs, closes the dialog and passes the id to
 * AnnexationController.freeCountry.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;

/**
 * Asks whether to give the annexed country in "CountryId" its independence; on yes the country is
 * restored as a friend (AnnexationController.freeCountry).
 */
public class FreeCountryDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.dialog_free_country, true);
        // A missing bundle gives -1. An id with no annexed country closes the dialog before
        // anything is drawn.
        int countryId = args == null ? -1 : BundleUtil.getCountyId(args);
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        if (annexed == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // The localized name is fetched once and reused for both the label and the message's
        // format argument.
        String name = ResByName.stringById(countryId);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(countryId));
        ((TextView) view.findViewById(R.id.countryName)).setText(name);
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.free_country_dialog_message, name));
        setTextButton(R.string.cancel, R.string.free_country_dialog_btn_free);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("FreeCountryDialog -> freed " + countryId);
                // The dialog closes before the country is freed, so whatever freeCountry triggers
                // runs with the dialog already gone.
                dismiss();
                // The id is the same one that was captured in the lambda when the view was built.
                AnnexationController.getInstance().freeCountry(countryId, false);
            }
        });
        return view;
    }
}
