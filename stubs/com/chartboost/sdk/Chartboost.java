// Stand-in for the Chartboost SDK (not served here): the ad servers cannot be reached, so nothing
// is ever cached or shown; cache and show requests end in didFailToLoadRewardedVideo on the main
// thread, and the lifecycle forwards have nothing to do.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public final class Chartboost {

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void cacheRewardedVideo(String location) {
        fail(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
    }

    public static void showRewardedVideo(String location) {
        fail(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW);
    }

    /**
     * Returns true only when an ad was on screen and took the back press; none ever is.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    private static void fail(String location, CBError.CBImpressionError error) {
        ChartboostDelegate target = delegate;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.didFailToLoadRewardedVideo(location, error));
        }
    }
}
