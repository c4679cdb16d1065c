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

    private AdsController() {
    }

    public static AdsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AdsController();
        }
        return ourInstance;
    }

    /** The ads are loaded again from scratch. */
    public void reset() {
        restartAds = true;
    }

    /**
     * True once the ads library is ready for requests. The ads library in use needs no start-up, so
     * it is ready as soon as this controller exists.
     */
    public boolean isInitialised() {
        return ourInstance == this;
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
