package com.garvavo.modernage.controllers;

import com.google.android.gms.ads.AdRequest;

/**
 * The ad unit ids and the request used to load interstitial and rewarded ads, and whether ads may
 * be loaded in this session.
 */
public class AdsController {

    private static final String INTERSTITIAL_ADS_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDING_ID = "ca-app-pub-3940256099942544/5224354917";

    private static AdsController ourInstance;

    /** Set when the ads must be loaded again (after a restart or a consent change). */
    public boolean restartAds;

    private boolean initialised = true;

    private AdsController() {
    }

    public static AdsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AdsController();
        }
        return ourInstance;
    }

    /** Ads are set up again from scratch, and disabled while the player has bought them away. */
    public void reset() {
        restartAds = true;
        initialised = !GameEngineController.getInstance().getInAppShopController().getAdsDisabled();
    }

    public boolean isInitialised() {
        return initialised;
    }

    public static String getInterstitialAdsId() {
        return INTERSTITIAL_ADS_ID;
    }

    public static String getRewardingId() {
        return REWARDING_ID;
    }

    public static AdRequest getBuilder() {
        return new AdRequest.Builder().build();
    }
}
