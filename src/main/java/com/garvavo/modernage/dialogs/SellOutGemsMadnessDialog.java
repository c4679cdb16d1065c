/*
 * Reuses the single-offer dialog of SellOutStartDialog and swaps only its four hooks, so it shows
 * the Gems Madness card, title and message, and Buy purchases InAppPurchaseType.GEMS_MADNESS.
 */
package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.InAppPurchaseType;

/**
 * The Gems-Madness offer of the shop on its own.
 */
public class SellOutGemsMadnessDialog extends SellOutStartDialog {

    @Override
    protected InAppPurchaseType offerType() {
        return InAppPurchaseType.GEMS_MADNESS;
    }

    @Override
    protected int offerLayout() {
        return R.layout.rv_item_in_sell_gems_madness;
    }

    @Override
    protected int titleRes() {
        return R.string.sell_out_gems_madness_title;
    }

    @Override
    protected int messageRes() {
        return R.string.sell_out_gems_madness_message;
    }
}
