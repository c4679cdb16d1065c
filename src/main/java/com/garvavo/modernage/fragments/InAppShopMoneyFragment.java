/*
 * Offers fixed packs of gold paid for in gems. Each pack's gem price is worked out by a
 * ResourceCostAdapter from its gold amount. Payment goes through GemsInstantController, and its
 * callback credits the gold, notifies budget listeners, thanks the player and reloads the offers.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Gold for gems: packs of gold, each priced at its worth in gems.
 */
public class InAppShopMoneyFragment extends ShopOffersFragment {

    /**
     * Pack sizes in gold; one offer is built for each, in this order.
     */
    private static final long[] GOLD_PACKS = {10_000L, 50_000L, 250_000L, 1_000_000L};

    @Override
    protected List<Offer> loadOffers() {
        List<Offer> offers = new ArrayList<>();
        for (long amount : GOLD_PACKS) {
            // The buy lambda captures this value, so the amount on the card and the amount
            // credited are always the same.
            final BigDecimal gold = BigDecimal.valueOf(amount);
            // A cost made of this pack's gold alone; getCostGems turns it into the gem price that
            // is shown and charged.
            ResourceCostAdapter cost = new ResourceCostAdapter(1);
            cost.addResource(OtherResourceType.GOLD, gold);
            final BigDecimal gems = cost.getCostGems();
            offers.add(new Offer(R.drawable.ic_report_gold,
                    NumberHelp.get(gold, 0),
                    getString(R.string.in_app_shop_gold_pack),
                    NumberHelp.get(gems, 0) + " " + getString(R.string.gems),
                    R.string.shop_buy,
                    () -> buyGold(gold, gems)));
        }
        return offers;
    }

    private void buyGold(BigDecimal gold, BigDecimal gems) {
        KievanLog.user("InAppShopMoneyFragment -> buy gold " + gold + " for gems " + gems);
        // Gold is credited only inside this callback, so whether the player gets it depends on
        // GemsInstantController invoking the callback.
        GemsInstantController.getInstance().instantOnGems(gems, () -> {
            PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, gold);
            // Budget listeners are told the gold changed before the thanks event is raised and the
            // offers are reloaded.
            UpdatesListener.baseBudgetUpdated();
            GameEngineController.onEvent(EventType.THANKS, new BundleUtil().mes(R.string.in_app_shop_thanks_message).get());
            refresh();
        });
    }
}
