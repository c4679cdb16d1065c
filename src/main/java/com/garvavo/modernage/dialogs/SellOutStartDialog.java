/*
 * Shows one shop offer and buys it. The base class shows Easy Start; subclasses change the
 * product, card layout, title and message by overriding the four protected hooks, which
 * onCreateView calls while it builds the view. Any card is inflated into the offer container and
 * filled by SellOutInfoController, and the remaining sale time appears only while the sale window
 * is open. Both this dialog and SellOutInfoDialog buy through the static buy, which checks the
 * network and forwards to the billing activity.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseBillingActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * One shop offer shown on its own: the Easy Start pack here, the other offers in the subclasses.
 * "Buy" goes through the store; it needs a network, and the offer counts only once the store
 * reports it as paid.
 */
public class SellOutStartDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_sell_out, true);
        // yesButton gets the Buy handler below, so a build without that button closes the dialog.
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(titleRes());
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(messageRes());
        ViewGroup offer = view.findViewById(R.id.offerContainer);
        // A layout of 0 means the offer has no card; offerLayout is called again for the inflate,
        // so an override must return the same value each time.
        if (offerLayout() != 0) {
            // Inflated with attachToRoot false and then added by hand, so the card gets the
            // container's layout parameters and is the view the holder wraps.
            View card = inflater.inflate(offerLayout(), offer, false);
            offer.addView(card);
            SellOutInfoController.getInstance().onBindViewHolder(new SellOutInfoController.SellOutHolder(card), offerType());
        }
        OpenSansTextView timeLeft = view.findViewById(R.id.offerTimeLeft);
        // The time left shows only after a sale has started and before it ends; otherwise the line
        // is removed with GONE rather than left empty.
        if (SellOutInfoController.isTimeToAddSell() && !SellOutInfoController.isTimeToEnd()) {
            timeLeft.setText(GameEngineController.getString(R.string.sell_out_time_left, SellOutInfoController.getLastTimeSell()));
        } else {
            timeLeft.setVisibility(View.GONE);
        }

        setTextButton(R.string.sell_out_buy);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                buy(offerType());
                dismiss();
            }
        });
        return view;
    }

    /**
     * Hands the purchase to the store of the activity in front; without a network the player is
     * told so and nothing is bought.
     */
    static void buy(InAppPurchaseType type) {
        // Without a network the player gets an info event and no store call is made.
        if (!GameEngineController.isNetworkAvailable()) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                    .mes(R.string.in_app_shop_error_no_internet).get());
            return;
        }
        // The store call needs the billing activity; if the engine's context is any other kind,
        // the tap does nothing and shows no message.
        if (GameEngineController.getContext() instanceof BaseBillingActivity) {
            KievanLog.user("SellOut -> buying " + type);
            ((BaseBillingActivity) GameEngineController.getContext()).buyInAppShopProduct(type, null);
        }
    }

    protected InAppPurchaseType offerType() {
        return InAppPurchaseType.EASY_START;
    }

    protected int offerLayout() {
        return R.layout.rv_item_in_sell_easy_start;
    }

    protected int titleRes() {
        return R.string.sell_out_easy_start_title;
    }

    protected int messageRes() {
        return R.string.sell_out_easy_start_message;
    }
}
