/*
 * Shows a single info message over a background image, both read from the dialog arguments. While
 * InteractiveController reports a non-zero step, the dialog is bound to that interactive flow.
 * Back press and outside touches cannot close it, its frame background is cleared, and dismissing
 * it schedules closing all dialogs and approving the step. Destroying it refreshes
 * AnnexedCountryDialog with the global tension change.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class BaseInfoDialog extends BaseCloseableDialog {

    /**
     * Set in onCreateView and read by dismiss; it stays false when dismiss runs from an early
     * return, so the delayed follow-up is skipped then.
     */
    boolean isTutorial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle data = getArguments();

        if (data == null) {
            dismiss();
            return null;
        }

        // Falls back to bg_military when the arguments carry no "resId".
        int res = data.getInt("resId", R.drawable.bg_military);

        final View view = super.onCreateView(inflater, DialogImageType.INFO_45, res, R.layout.empty_opensans_textview, true);
        if (view == null) {
            dismiss();
            return null;
        }
        // Back press and outside touches close the dialog only when the step is 0.
        boolean isColseble = InteractiveController.getInstance().getStep() == 0;
        setCancelable(isColseble);
        getDialog().setCanceledOnTouchOutside(isColseble);

        OpenSansTextView infoMessage = view.findViewById(R.id.infoMessage);

        BundleUtil.setMessage(infoMessage, data);
        BundleUtil.setGravity(infoMessage, data);
        // For right-to-left layouts, this replaces the gravity taken from the arguments with
        // start-aligned, vertically centred text.
        if (GameEngineController.isRtl()) {
            infoMessage.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        isTutorial = InteractiveController.getInstance().getStep() > 0;
        if (isTutorial) {
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
            view.findViewById(R.id.baseDialog).setBackground(null);
        }
        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (isTutorial) {
            // Runs 50 ms after super.dismiss() on the UI thread: it closes every open dialog,
            // approves the step and detaches the interactive overlay by passing null.
            GameEngineController.runOnUiThread(() -> new Handler().postDelayed(() -> {
                GameEngineController.getInstance().closeAllDialogs();
                InteractiveController.getInstance().approveAction();
                InteractiveController.getInstance().uiLoaded(null);
            }, 50));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdatesListener.updateFrag(AnnexedCountryDialog.class, AnnexationController.getInstance().tensityChangeGlobal);
    }
}
