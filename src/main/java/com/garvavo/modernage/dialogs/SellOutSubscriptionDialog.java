/*
 * A single-offer dialog for GOLD_GEMS_SUBSCRIPTION that shows only the title, message and time
 * left, with Buy going through SellOutStartDialog.buy.
 */
package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.InAppPurchaseType;

/**
 * Offers the gold-and-gems subscription: gold and gems every day while it runs.
 */
public class SellOutSubscriptionDialog extends SellOutStartDialog {

    @Override
    protected InAppPurchaseType offerType() {
        return InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION;
    }

    /**
     * Zero tells SellOutStartDialog to inflate no offer card, so no holder is bound for this
     * offer.
     */
    @Override
    protected int offerLayout() {
        return 0;
    }

    @Override
    protected int titleRes() {
        return R.string.sell_out_subscription_title;
    }

    @Override
    protected int messageRes() {
        return R.string.sell_out_subscription_message;
    }
}
