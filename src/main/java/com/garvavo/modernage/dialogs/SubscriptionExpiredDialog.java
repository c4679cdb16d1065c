/*
 * Builds a one-button notice on the confirmation layout. The button starts the subscription
 * purchase through SellOutStartDialog.buy and then closes the dialog.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Tells that the gold-and-gems subscription has ended and offers to renew it. Shown at most once
 * while the app runs.
 */
public class SubscriptionExpiredDialog extends BaseDialog {

    /**
     * Public and static, so other code can read it; it lasts as long as the class stays loaded,
     * and nothing here resets it.
     */
    public static boolean subscriptionShowOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_confirmation, true);
        if (view == null) {
            dismiss();
            return null;
        }
        // Set only after the view is built, so a failed creation does not count as shown.
        subscriptionShowOne = true;
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.confirmationMessage)).setText(R.string.subscription_expired_message);
        setTextButton(R.string.subscription_renew);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The purchase is started before the dialog closes.
                SellOutStartDialog.buy(InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION);
                dismiss();
            }
        });
        return view;
    }
}
