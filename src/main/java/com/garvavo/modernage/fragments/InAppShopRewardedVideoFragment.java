/*
 * Offers two rewarded-video cards, one for gold and one for gems, and both use MainActivity's
 * shared rewardedAd. watch records the ad type on InAppShopController and shows the ad. When the
 * ad reports the reward earned, the callback credits the fixed reward, sets the reward flag and
 * notifies budget listeners. With no ad loaded or no activity, watch requests a new ad and raises
 * an info event instead.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewards for watching a video ad: gold or gems. The reward is credited when the ad reports it
 * earned; the shop's cloud animation then plays when the ad closes (MainActivity). Without a
 * loaded ad the player is told to try later, and a new ad is requested.
 */
public class InAppShopRewardedVideoFragment extends ShopOffersFragment {

    /**
     * Amounts credited per video; the cards' labels use the same constants, so changing one
     * changes both the text and the reward.
     */
    private static final long GOLD_REWARD = 1000L;
    private static final long GEMS_REWARD = 30L;

    @Override
    protected List<Offer> loadOffers() {
        List<Offer> offers = new ArrayList<>();
        offers.add(new Offer(R.drawable.ic_report_gold, NumberHelp.get(BigDecimal.valueOf(GOLD_REWARD), 0),
                getString(R.string.shop_video_info), "", R.string.shop_watch_video,
                () -> watch(RewardingVideoAdType.SINGLE)));
        offers.add(new Offer(R.drawable.ic_resources_gems, NumberHelp.get(BigDecimal.valueOf(GEMS_REWARD), 0),
                getString(R.string.shop_video_info), "", R.string.shop_watch_video,
                () -> watch(RewardingVideoAdType.GEMS)));
        return offers;
    }

    private void watch(RewardingVideoAdType type) {
        KievanLog.user("InAppShopRewardedVideoFragment -> watch video " + type);
        // Showing needs both a loaded ad and an activity; starting a load here gives a later tap
        // the chance to find an ad ready.
        if (MainActivity.rewardedAd == null || getActivity() == null) {
            MainActivity.loadRewardedAd();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.shop_video_unavailable).get());
            return;
        }
        // The type is recorded before show, so it is already set while the ad plays and when it
        // closes.
        InAppShopController.getInstance().setVideoAdType(type);
        // The listener runs only when the ad reports the reward earned; an ad closed before that
        // credits nothing.
        MainActivity.rewardedAd.show(getActivity(), rewardItem -> {
            // GEMS credits gems as an industry resource; every other type, SINGLE included,
            // credits gold.
            if (type == RewardingVideoAdType.GEMS) {
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(GEMS_REWARD));
            } else {
                PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(GOLD_REWARD));
            }
            // Records on InAppShopController that this showing earned its reward.
            InAppShopController.getInstance().setVideoReward(true);
            UpdatesListener.baseBudgetUpdated();
        });
    }
}
