/*
 * Offers trade and treaty actions for one country whose id comes from the "CountryId" argument.
 * Button state is read from the DiplomacyController behind the GameEngineController singleton: a
 * pending request disables a button, and an active agreement relabels it as a cancel action.
 * Either click passes countryId to the listener and then dismisses. The listener is taken from the
 * host in onAttach when that host is a DiplomacyActivity, and setListener can replace it later.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.DiplomacyActivity;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.models.DiplomacyAssets;

public class DiplomacyOptionsDialog extends BaseInfoDialog {

    public interface DiplomacyOptionsDialogOnClickListener {
        void onTradeClicked(int countryId);
        void onTreatyClicked(int countryId);
    }

    private DiplomacyOptionsDialogOnClickListener mListener;
    /**
     * Read once in onCreateView and used by configureButtons and by both click handlers, so it
     * must be set before configureButtons runs.
     */
    private int countryId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // DiplomacyActivity must implement DiplomacyOptionsDialogOnClickListener for this cast to
        // succeed; any other host leaves mListener for setListener.
        if (context instanceof DiplomacyActivity) {
            mListener = (DiplomacyOptionsDialogOnClickListener) context;
        }
    }


    public void setListener(DiplomacyOptionsDialogOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Empty override, so attaching a child fragment runs none of the inherited handling.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // Has to come before configureButtons, which looks up the asset and agreement state by
        // this id.
        countryId = getArguments().getInt("CountryId");
        View rootView = inflater.inflate(R.layout.dialog_diplomacy_options, container);

        configureButtons(rootView);

        return rootView;
    }

    private void configureButtons(View rootView) {
        DiplomacyController controller = GameEngineController.getInstance().getDiplomacyController();
        DiplomacyAssets diplomacyAsset = controller.getDiplomacyAsset(countryId);

        Button tradeButton = rootView.findViewById(R.id.diplomacyOptionsTrade);
        boolean tradeAgreement = controller.countryHasActiveTradeAgreement(countryId);

        // A pending request takes priority: with 3 request days left the button is disabled
        // whatever the agreement state, and only at 0 days does an active agreement switch its
        // label to breaking trade.
        boolean contradictRequestedTime = diplomacyAsset.getTradeAgreementRequestDays() > 0;
        if (contradictRequestedTime) {
            tradeButton.setEnabled(false);
        } else if (tradeAgreement) {
            tradeButton.setText(R.string.diplomacy_options_dialog_btn_break_trade);
        }
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the id before dismiss, so it acts while the dialog is still
                // attached.
                if (mListener != null) {
                    mListener.onTradeClicked(countryId);
                }
                dismiss();
            }
        });



        Button treatyButton = rootView.findViewById(R.id.diplomacyOptionsTreaty);
        boolean peaceTreaty = controller.countryHasActivePeaceTreaty(countryId);

        // The same precedence as trade: any remaining peace request days disable the button,
        // otherwise an active treaty changes the label to removing it.
        boolean contradictRequest = diplomacyAsset.getPeaceTreatyRequestDays() > 0;
        if (contradictRequest) {
            treatyButton.setEnabled(false);
        } else  if (peaceTreaty){
            treatyButton.setText(R.string.diplomacy_treaty_attack_dialog_btn_title_remove_treaty);
        }

        treatyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTreatyClicked(countryId);
                }
                dismiss();

            }
        });
    }

}
