/*
 * Lists four lasting purchases, each built by one helper from its purchase type, icon, texts and
 * an owned flag read from InAppShopController. A purchase that is already owned gets the owned
 * label and no action. The others start the purchase through the hosting BaseActivity.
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
 * Lasting purchases: the faster game speed and the switch-offs of attacks, epidemies and riots.
 * An owned one shows its button disabled.
 */
public class InAppShopPremiumFragment extends ShopOffersFragment {

    @Override
    protected List<Offer> loadOffers() {
        InAppShopController shop = InAppShopController.getInstance();
        List<Offer> offers = new ArrayList<>();
        // The flags differ in meaning: acceleration counts as owned when it is enabled, while the
        // other three count as owned when their event is disabled.
        offers.add(offer(InAppPurchaseType.ACCELERATION, R.drawable.ic_timer,
                R.string.shop_premium_acceleration, R.string.shop_premium_acceleration_info, shop.getAccelerationEnabled()));
        offers.add(offer(InAppPurchaseType.ATTACKS, R.drawable.ic_resources_shield,
                R.string.shop_premium_attacks, R.string.shop_premium_attacks_info, shop.getAttacksDisabled()));
        offers.add(offer(InAppPurchaseType.EPIDEMIES, R.drawable.ic_statistics_population_negative,
                R.string.shop_premium_epidemies, R.string.shop_premium_epidemies_info, shop.getEpidemiesDisabled()));
        offers.add(offer(InAppPurchaseType.RIOTS, R.drawable.ic_tensity_low,
                R.string.shop_premium_riots, R.string.shop_premium_riots_info, shop.getRiotsDisabled()));
        return offers;
    }

    /**
     * All four offers share this helper so the owned-or-buy choice stays consistent: owned gives
     * the owned label with a null action, and anything else gives a buy lambda for the type.
     */
    private Offer offer(InAppPurchaseType type, int icon, int title, int info, boolean owned) {
        return new Offer(icon, getString(title), getString(info), "",
                owned ? R.string.shop_owned : R.string.shop_buy,
                owned ? null : () -> buy(type));
    }

    private void buy(InAppPurchaseType type) {
        KievanLog.user("InAppShopPremiumFragment -> buy " + type);
        // Without a BaseActivity host, including after detach when getActivity is null, the tap
        // only logs.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).buyInAppShopProduct(type, null);
        }
    }
}
