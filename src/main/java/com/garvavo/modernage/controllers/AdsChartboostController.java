package com.garvavo.modernage.controllers;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MapActivity;
import com.garvavo.modernage.enums.AdsType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.interfaces.AdsListener;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigDecimal;

/**
 * Singleton around Chartboost rewarded video at the "Default" location. Lifecycle forwards do
 * nothing until the delayed setup has run. A failed load, or no ready ad within a minute of a show
 * request, switches the game's ads type to AdMob.
 */
public class AdsChartboostController {

    private static final AdsChartboostController ourInstance = new AdsChartboostController();
    private CountDownTimer loadingCountDownTimer;
    private boolean userRewarded;
    private boolean musicPlayed;
    private boolean enabled;
    private RewardingVideoAdType rewardType;
    private boolean initialised;

    public static AdsChartboostController getInstance() {
        return ourInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isInitialised() {
        return initialised;
    }

    /**
     * Setup runs 30000 ms (30 s) after construction through a Handler bound to the constructing
     * thread's Looper. At that moment the game context must be an AppCompatActivity, or the casts
     * fail.
     */
    private AdsChartboostController() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KievanLog.toast("Инициализируем рекламу Chartboost (новая)");
                /* Создаем экземпляр чартбуста в рекламном контроллере */
                Context context = GameEngineController.getContext();
                final AppCompatActivity activity = (AppCompatActivity) context;
                String appId = context.getString(R.string.chartboost_app_id);
                String signature = context.getString(R.string.chartboost_app_signature);
                Chartboost.startWithAppId(activity, appId, signature);
                Chartboost.onCreate(activity);
                setListeners();
                cacheAd();
                // Set last, so create, start, resume, pause, stop and destroy are ignored until
                // the SDK start, onCreate, delegate and first cache request have all happened.
                initialised = true;
            }
        }, 30000);

    }

    public void setListeners() {
        Chartboost.setDelegate(YourDelegateObject);
    }

    /**
     * The fallback timer is armed before anything else, so even a request that only triggers
     * caching ends in the AdMob switch if no ad arrives.
     */
    public void showAd() {
        startLoadingTimer();
        if (Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        } else {
            KievanLog.toast("Загрузка рекламы Chartboost...");
            cacheAd();
        }
    }

    private boolean isAdReadyToDisplay() {
        return Chartboost.hasRewardedVideo("Default");
    }

    /**
     * Does nothing unless the current ads type is CHARTBOOST. The check repeats inside the
     * runnable, and the delegate is set again after each cache request.
     */
    public void cacheAd() {
        if (!GameEngineController.getInstance().getAdsType().equals(AdsType.CHARTBOOST)) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!GameEngineController.getInstance().getAdsType().equals(AdsType.CHARTBOOST)) {
                    return;
                }
                // A new video is requested only when none is cached, so repeated calls do not
                // stack cache requests.
                if (!isAdReadyToDisplay()) {
                    Chartboost.cacheRewardedVideo("Default");
                    setListeners();
                }
            }
        });
        thread.run();
    }

    /**
     * Forwarded from the activity lifecycle. The context must be an AppCompatActivity.
     */
    public void create(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onCreate(activity);
        setListeners();
        cacheAd();
    }

    public void start(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onStart(activity);
    }

    public void resume(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onResume(activity);
    }

    public void pause(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onPause(activity);
    }

    public void stop(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onStop(activity);
    }

    public void destroy(Context context) {
        if (!initialised) return;
        final AppCompatActivity activity = (AppCompatActivity) context;
        Chartboost.onDestroy(activity);
    }

    /**
     * Returns true when Chartboost did not consume the back press, so the caller should handle it.
     */
    public boolean backPressed() {
        if (!Chartboost.onBackPressed())
            return true;
        else
            return false;
    }

    private ChartboostDelegate YourDelegateObject = new ChartboostDelegate() {

        /**
         * Called after a rewarded video has been loaded from the Chartboost API
         * servers and cached locally.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCacheRewardedVideo(String location) {
            final Context context = GameEngineController.getContext();
            // The ad button is shown only at interactive step 0, only while Chartboost is still
            // the ads type, and only on an AdsListener screen that is not MapActivity.
            if (InteractiveController.getInstance().getStep() == 0 && GameEngineController.getInstance().getAdsType().equals(AdsType.CHARTBOOST) &&
                    !(context instanceof MapActivity) && context instanceof AdsListener) {
                ((AdsListener) context).showAdButton();
            }
            KievanLog.toast("Реклама загружена! тип Chartboost (новая)");
            // An ad is now ready, so the one-minute AdMob fallback is no longer needed.
            if (loadingCountDownTimer != null) {
                loadingCountDownTimer.cancel();
            }
        }

        /**
         * Called after a rewarded video has failed to load. Switches the ads type to AdMob.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            KievanLog.toast("ОШИБКА загрузки рекламы: "+ error.name());

            if (loadingCountDownTimer != null) {
                loadingCountDownTimer.cancel();
            }
            // Only connectivity errors hide the ad button. Every error, these included, switches
            // the ads type to AdMob.
            if (error == CBError.CBImpressionError.INTERNET_UNAVAILABLE || error == CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW) {
                Context context = GameEngineController.getContext();
                if (context instanceof AdsListener) {
                    ((AdsListener) context).hideAdButton(true);
                }
            }
            GameEngineController.getInstance().setAdsType(AdsType.ADMOB);

        }

        @Override
        public void didCacheInPlay(String location) {

        }

        @Override
        public void didFailToLoadInPlay(String fail, CBError.CBImpressionError error) {
            KievanLog.toast("Ошибка загрузки во время проигрывания: "+ error);
        }

        /**
         * Called before a rewarded video is about to be displayed full screen.
         * Use this method to pause any animations or activity occurring.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void willDisplayVideo(String location) {
            // Remembers whether music was on, so dismissal turns back on only what this video
            // turned off. Both changes are persisted.
            musicPlayed = UserSettingsController.isPlayMusic();
            if (musicPlayed) {
                UserSettingsController.setPlayMusic(false);
                UserSettingsController.storeUserSettings();
            }

            CalendarController.getInstance().pauseGame();

        }

        /**
         * Called after a rewarded video has been dismissed.
         *
         * @param view The location for the Chartboost impression type.
         */
        @Override
        public void didDismissRewardedVideo(String view) {
            if (musicPlayed) {
                UserSettingsController.setPlayMusic(true);
                UserSettingsController.storeUserSettings();
            }
            CalendarController.getInstance().resumeGame(false);
            // Restarts the full one-minute window for the next video to become ready.
            resetLoadingTimer();
            // The reward animation waits until dismissal. Clearing the flag means a later
            // dismissal without a completed view shows none. The context must be a BaseActivity.
            if (userRewarded) {
                ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(rewardType);
                userRewarded = false;
            }
        }

        /**
         * Called after a rewarded impression has been fully watched an the user
         * should be rewarded for the view.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            KievanLog.main("AdsChartboostController -> didCompleteRewardedVideo() rewarding player, type: " + rewardType);
            KievanLog.toast("Награждаем пользователя!");
            PlayerCountry playerCountry = PlayerCountry.getInstance();

            // Falls back to SINGLE when no type was set. rewardType is never cleared, so the next
            // video reuses the last type set. CONSTANT gives +40 GOLD_PER_DAY, SINGLE +1000 GOLD,
            // GEMS +30 GEMS.
            if (rewardType == null) {
                rewardType = RewardingVideoAdType.SINGLE;
            }

            switch (rewardType) {
                case CONSTANT: {
                    playerCountry.addResourcesByType(OtherResourceType.GOLD_PER_DAY, BigDecimal.valueOf(40L));
                } break;
                case SINGLE: {
                    playerCountry.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1000L));
                } break;
                case GEMS: {
                    playerCountry.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(30L));
                } break;
            }

            userRewarded = true;
        }

        /**
         * Called after a rewarded video has been successfully clicked and
         * forwarded to the Chartboost Web API servers for processing.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didClickRewardedVideo(String location) {
        }

        @Override
        public void didCloseRewardedVideo(String location) {

        }

        /**
         * <p/>
         * Called after a rewarded video has been displayed on the screen.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didDisplayRewardedVideo(String location) {
        }

        /**
         * Always allows the rewarded video to be displayed.
         *
         * @param location The location for the Chartboost impression type.
         * @return true
         */
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }

        @Override
        public void didInitialize() {

        }
    };

    /**
     * The timer is created once. Later calls restart it from the full 60 s. It ticks every 10 s
     * over 60 s, but onTick is empty, so only onFinish matters.
     */
    private void startLoadingTimer() {
        if (loadingCountDownTimer == null) {

            // Falls back to AdMob if no ad is ready after one minute
            loadingCountDownTimer = new CountDownTimer(60000L, 10000L) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    GameEngineController controller = GameEngineController.getInstance();
                    // Switches only if an ad is still not ready and the type is not already AdMob,
                    // so a late success is kept.
                    if (!isAdReadyToDisplay() && !controller.getAdsType().equals(AdsType.ADMOB)) {
                        KievanLog.toast("Ошибка - реклама не загружена 1 мин, меняем тип рекламы на AdMob!!!");
                        GameEngineController.getInstance().setAdsType(AdsType.ADMOB);
                    }
                }

            }.start();
        } else {
            loadingCountDownTimer.cancel();
            loadingCountDownTimer.start();
        }
    }

    private void resetLoadingTimer() {
        if (loadingCountDownTimer != null) {
            loadingCountDownTimer.cancel();
            // Cancel then start restarts the countdown from the full 60 s.
            loadingCountDownTimer.start();
        } else {
            startLoadingTimer();
        }
    }

    public void setRewardType(RewardingVideoAdType rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isVideoMainAdLoaded(){
        return isAdReadyToDisplay();
    }
}
