/*
 * Explains why trading with a country is blocked and, when possible, offers the next diplomatic
 * step. The first message comes straight from the arguments. The second message and the yes button
 * depend on the country's DiplomacyAssets: a pending request means waiting; a missing or
 * unfinished embassy leads to the embassy dialog; otherwise the button raises a trade agreement
 * event. With the bool flag set, or when the country is not found, only the first message and the
 * cancel button remain.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ShowDialogs;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Tells why the player cannot trade with the country "CountryId" (the message of the arguments)
 * and, without "bool", offers the way there: an embassy first, then a trade agreement, or the
 * wait for a request already sent.
 */
public class TradeInfoDialogWithOptions extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_trade, R.layout.dialog_trade_info, true);
        // Missing arguments, view or yes button close the dialog at once.
        if (view == null || args == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        int countryId = BundleUtil.getCountyId(args);
        OpenSansTextView first = view.findViewById(R.id.tradeInfoMessage1);
        BundleUtil.setMessage(first, args);
        OpenSansTextView second = view.findViewById(R.id.tradeInfoMessage2);
        TextView yes = yesButton;
        noButton.setText(R.string.cancel);

        Country country = CountriesController.getInstance().getCountryById(countryId);
        // The flag or an unknown id leaves a plain notice, with the second line and the yes button
        // hidden.
        if (BundleUtil.isBool(args) || country == null) {
            second.setVisibility(View.GONE);
            yes.setVisibility(View.GONE);
            return view;
        }
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // A pending request is checked first, so the wait message wins over the embassy and
        // agreement cases, and only cancel stays available.
        if (assets.getTradeAgreementRequestDays() > 0) {
            second.setText(R.string.trade_info_request_under_way);
            yes.setVisibility(View.GONE);
        } else if (assets.getHasEmbassy() == 0 || assets.getEmbassyBuildDays() > 0) {
            second.setText(R.string.trade_agreement_dialog_no_embassy);
            yes.setText(R.string.trade_info_build_embassy);
            yes.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The dialog is dismissed before the embassy dialog opens, so the two never
                    // show together.
                    dismiss();
                    ShowDialogs.buildEmbassy(country);
                }
            });
        } else {
            second.setText(R.string.trade_info_offer_agreement);
            yes.setText(R.string.title_sign_a_trade_agreement);
            yes.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    dismiss();
                    // Raises the trade agreement event with only this country's id in the bundle.
                    GameEngineController.onEvent(EventType.TRADE_AGREEMENT, new BundleUtil().id(countryId).get());
                }
            });
        }
        return view;
    }
}
