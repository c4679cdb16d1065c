// Stand-in for Google Mobile Ads (play-services-ads is not served here): result of
// InterstitialAd.load; as in the real SDK, each callback does nothing unless overridden.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
