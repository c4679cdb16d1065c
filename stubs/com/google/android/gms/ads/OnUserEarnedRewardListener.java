// Stand-in for Google Mobile Ads (play-services-ads is not served here): told when the player has
// watched a rewarded ad to the end.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
