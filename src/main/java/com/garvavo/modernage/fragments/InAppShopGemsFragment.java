/*
 * Builds the two offers that ShopOffersFragment shows. The gems pack always has a buy action. The
 * gold-and-gems subscription loses its action and shows as owned while InAppShopController reports
 * it running. Both purchases are passed to the hosting BaseActivity.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.KievanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Gems: the gems pack and the gold-and-gems subscription, which shows as owned while it runs.
 */
public class InAppShopGemsFragment extends ShopOffersFragment {

    @Override
    protected List<Offer> loadOffers() {
        List<Offer> offers = new ArrayList<>();
        offers.add(new Offer(R.drawable.ic_resources_gems, getString(R.string.sell_out_gems_madness_title),
                getString(R.string.sell_out_gems_madness_message), "", R.string.shop_buy,
                () -> buy(InAppPurchaseType.GEMS_MADNESS)));
        // The subscription state is read once per load, so the owned label changes only when the
        // offers are loaded again.
        boolean subscribed = InAppShopController.getInstance().isGoldGemsSubscriptionAndTime();
        // While the subscription runs, the owned label comes with a null action, so the card
        // offers nothing to buy.
        offers.add(new Offer(R.drawable.ic_gem_image, getString(R.string.sell_out_subscription_title),
                getString(R.string.sell_out_subscription_message), "",
                subscribed ? R.string.shop_owned : R.string.shop_buy,
                subscribed ? null : () -> buy(InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION)));
        return offers;
    }

    private void buy(InAppPurchaseType type) {
        KievanLog.user("InAppShopGemsFragment -> buy " + type);
        // If the host is not a BaseActivity, or the fragment is detached and getActivity is null,
        // the tap is only logged.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).buyInAppShopProduct(type, null);
        }
    }
}
