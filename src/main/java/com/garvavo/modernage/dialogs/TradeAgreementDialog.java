/*
 * Reads the country id from the arguments, works out the envoy's travel days once, and shows them
 * in the message. On click it checks the country's DiplomacyAssets and marks the agreement as
 * requested, with the travel days as the countdown. It then saves the assets, adds the envoy to
 * the map and refreshes the military-actions and country-info screens. While a tutorial step is
 * active, the built view is passed to InteractiveController, and the step is approved after
 * sending.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Offers the country "CountryId" a trade agreement. The envoy travels a quarter of the distance;
 * on arrival the country decides by its relations (DiplomacyController.tradeAgreementResult).
 * An embassy is needed, and only one request may be under way.
 */
public class TradeAgreementDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_trade, R.layout.dialog_trade_agreement, true);
        if (view == null || args == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        int countryId = BundleUtil.getCountyId(args);
        // Computed once and used both in the message and as the countdown set on click, so the
        // days shown match the days stored.
        int days = CountryDistances.getDistancePlayer(countryId, 0.25);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(countryId));
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(ResByName.stringById(countryId));
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.trade_agreement_dialog_message, ResByName.stringById(countryId), days));
        setTextButton(R.string.title_sign_a_trade_agreement);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // No embassy, or an embassy still being built, stops the request with a message,
                // and the dialog stays open.
                if (assets.getHasEmbassy() == 0 || assets.getEmbassyBuildDays() > 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.trade_agreement_dialog_no_embassy).get());
                    return;
                }
                // A request already travelling, or an agreement flag already set, closes the
                // dialog without sending a second request.
                if (assets.getTradeAgreementRequestDays() > 0 || assets.getHasTradeAgreement() == 1) {
                    dismiss();
                    return;
                }
                KievanLog.user("TradeAgreementDialog -> trade agreement offered to " + countryId);
                // The flag is set as soon as the offer leaves, so the check above rejects a repeat
                // while this one travels. Both day counters start at the travel days, for example
                // 6 and 6.
                assets.setHasTradeAgreement(1);
                assets.setTradeAgreementRequestDays(days);
                assets.setTradeAgreementTotalDays(days);
                // Saved before the map action is added and the screens are refreshed.
                new DiplomacyRepository().update(assets);
                DiplomacyController.getInstance().addNewActionOnMap(assets, MilitaryActionType.TRADE_ASSET);
                UpdatesListener.update(MilitaryActionsUpdated.class);
                UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                dismiss();
                // Tutorial step 25 ends here; step 26 is shown over the message below.
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                // The confirmation adds the arrival time, formatted by CalendarController from the
                // travel days, after the sent message.
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                        .mes(GameEngineController.getString(R.string.diplomacy_treaty_dialog_sent_message) + "\n("
                                + CalendarController.getInstance().getFormatTime(days) + ")").get());
            }
        });
        // Only while a tutorial step is active: InteractiveController receives the built view.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        }
        return view;
    }
}
