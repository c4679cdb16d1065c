/*
 * Reuses the single-offer dialog of SellOutStartDialog and swaps only its four hooks, so it shows
 * the Royal Set card, title and message, and Buy purchases InAppPurchaseType.ROYAL_SET.
 */
package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.InAppPurchaseType;

/**
 * The Royal offer of the shop on its own.
 */
public class SellOutRoyalDialog extends SellOutStartDialog {

    @Override
    protected InAppPurchaseType offerType() {
        return InAppPurchaseType.ROYAL_SET;
    }

    @Override
    protected int offerLayout() {
        return R.layout.rv_item_in_sell_royal_set;
    }

    @Override
    protected int titleRes() {
        return R.string.sell_out_royal_set_title;
    }

    @Override
    protected int messageRes() {
        return R.string.sell_out_royal_set_message;
    }
}
