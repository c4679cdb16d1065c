/*
 * Shows the rating passed as "ratingBarValue" in the confirmation layout, and on yes hands it to
 * UserSettingsController before closing. onDestroy runs on every close, including after yes, and
 * always reads the rating back from the controller rather than from the arguments, so the settings
 * screen ends up with whatever value is stored.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.UserSettingsActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.DialogImageType;

/**
 * Confirms the translation rating ("ratingBarValue") chosen in the settings. Yes stores it; any
 * other close puts the stored rating back on the settings screen.
 */
public class AssessTranslationDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_confirmation, true);
        // The base view is inflated first, so without arguments or a dialog the fragment closes
        // itself and returns no view.
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        float rating = args.getFloat("ratingBarValue");
        // A whole rating drops its fraction: 4.0 is shown as "4", while 3.5 stays "3.5".
        String stars = rating == (int) rating ? String.valueOf((int) rating) : String.valueOf(rating);
        ((TextView) view.findViewById(R.id.confirmationMessage))
                .setText(GameEngineController.getString(R.string.assess_translation_message, stars));
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);
        yesButton.setOnClickListener(v -> {
            // The rating read from the arguments is stored before the dialog closes, so the
            // onDestroy read-back already sees the new value.
            UserSettingsController.setAssessTranslation(rating);
            dismiss();
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Only a UserSettingsActivity host is updated; under any other activity the stored rating
        // is not pushed anywhere.
        if (getActivity() instanceof UserSettingsActivity) {
            ((UserSettingsActivity) getActivity()).updateRatingBar(UserSettingsController.getAssessTranslation());
        }
        super.onDestroy();
    }
}
