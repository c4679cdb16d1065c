/*
 * The game's main hub screen. It shows a three-column grid menu of game sections and opens the
 * matching section screen for each tap, sometimes with an interstitial ad shown first. onCreate
 * builds the grid and acts on restart, cloud-load and locale extras from the launching intent.
 * onStart checks, once per instance, whether a new-game load was cut off or controller data was
 * lost, and restarts if so. onResume refreshes the menu and preloads a rewarded ad. A tap goes
 * from menuItemSelected to showInterstitialAd, which keeps the destination in intentAfterAd; it is
 * started either at once or by fullScreenContentCallback after the ad closes or fails to show.
 */
package com.garvavo.modernage.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.modernage.Constants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.CountryDialogMenuAdapter;
import com.garvavo.modernage.adapters.MainMenuAdapter;
import com.garvavo.modernage.controllers.AdsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameNewStartErrorController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;

import java.util.List;

public class MainActivity extends BaseActivity implements MainMenuAdapter.MainMenuOnClickListener {

    /**
     * Used by both the span lookup in onCreate and desertionUpdated, so it must be set before the
     * layout manager is attached.
     */
    private MainMenuAdapter adapter;
    /**
     * A loaded interstitial ready to show. It is set in onAdLoaded and cleared after dismissal,
     * after a failed show, or when AdsController.restartAds is raised. loadInterstitialAd only
     * requests a new one while this is null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set once onStart has passed its load-integrity checks, so later onStart calls on the same
     * instance skip them.
     */
    private boolean loadingChecked;
    private RecyclerView mainMenu;
    /**
     * Debounce flag for the back key, reset 600 ms after each accepted press.
     */
    private boolean backPressed;
    /**
     * Pending destination for the current tap. It is non-null only between showInterstitialAd and
     * the moment the activity is started, either directly or from an ad callback, and is cleared
     * after that start.
     */
    private Intent intentAfterAd;
    /**
     * True while an interstitial load request is in flight, which blocks a second request. Both
     * load callbacks reset it.
     */
    private boolean loadedInterstitialAd = false;
    /**
     * Static, so one rewarded ad is shared across instances and callers. It is cleared after
     * dismissal so loadRewardedAd can fetch a new one.
     */
    public static RewardedAd rewardedAd;
    /**
     * True while a rewarded ad request is in flight. Both load callbacks reset it.
     */
    static boolean videoAdLoading;
    /**
     * One callback object is attached to every interstitial that loads, so all of them share the
     * music, calendar and launch handling below.
     */
    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        // Music is paused while the ad covers the screen and resumed in
        // onAdDismissedFullScreenContent.
        @Override
        public void onAdShowedFullScreenContent() {
            if (UserSettingsController.isPlayMusic()) {
                UserSettingsController.stopBackgroundMusic();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            KievanLog.main("Main Activity -> Interstitial Ad shown, launching activity");

            // Drops the used ad so the next loadInterstitialAd call is allowed to request a fresh
            // one.
            interstitialAd = null;

            // On the UI thread, the calendar is resumed and the pending destination is started.
            // The destination is then cleared so a later callback cannot open it a second time.
            GameEngineController.runOnUiThread(() -> {
                if (UserSettingsController.isPlayMusic()) {
                    UserSettingsController.playBackgroundMusic();
                }

                CalendarController.getInstance().resumeGame();

                if (intentAfterAd != null) {
                    startActivity(intentAfterAd);
                }

                intentAfterAd = null;
            });

            GameEngineController.getInstance().interstitialAdShown();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            KievanLog.error("MainActivity-> " + adError.toString());
            interstitialAd = null;

            // The tap still reaches its destination when the ad cannot be shown. Music and
            // calendar are not touched on this path.
            GameEngineController.runOnUiThread(() -> {
                if (intentAfterAd != null) {
                    startActivity(intentAfterAd);
                }

                intentAfterAd = null;
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_empty_recycler_view);

        hideBackButton();

        mainMenu = findViewById(R.id.emptyRecView);
        adapter = new MainMenuAdapter(this, this);
        mainMenu.setAdapter(adapter);

        // Three columns. Items of view type 2 take all three spans and fill a whole row, while
        // every other item takes one cell. For example, a type-2 header at position 0 sits alone
        // on its row, and the next three items share the row below it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 2 ? 3 : 1;
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(false);

        mainMenu.setLayoutManager(gridLayoutManager);

        // getInstance is called only for its side effect on the ads singleton, and only when the
        // game is not starting with a 3D battle. The return value is discarded.
        if (GameEngineController.isNotStartGameWith3DBattle()) {
            AdsController.getInstance();
        }

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // The Restart, CloudLoad and ChangeLocale extras are acted on only while the
            // controller has not already been restarted. Clicks are disabled before the restart
            // begins.
            if (intent.hasExtra("Restart") && !GameEngineController.isControllerRestarted()) {
                if (intent.getExtras().getBoolean("Restart")) {
                    GameEngineController.disableClicks();
                    KievanLog.main("MainActivity -> onCreate -> super.restartGame " + hashCode());
                    super.restartGame(true);
                }
            }

            if (intent.hasExtra("CloudLoad") && !GameEngineController.isControllerRestarted()) {
                if (intent.getExtras().getBoolean("CloudLoad")) {
                    KievanLog.main("MainActivity -> onCreate -> super.showCloudSave " + hashCode());
                    super.showCloudSave();
                }
            }

            if (intent.hasExtra("ChangeLocale") && !GameEngineController.isControllerRestarted()) {
                String locale = intent.getExtras().getString("ChangeLocale");
                // A null or empty locale string is ignored, so no locale change or crash key is
                // recorded for it.
                if (locale != null && !locale.equals("")) {
                    KievanLog.main("MainActivity -> onCreate -> super.changeLocale to " + locale + " " + hashCode());
                    super.changeLocale(locale);
                    FirebaseCrashlytics.getInstance().setCustomKey("Локализация", locale);
                }
            }

            // Runs whether or not the controller was restarted. It re-derives translated texts and
            // resets the cached country dialog menu height after a locale switch.
            if (intent.hasExtra("AfterLocale")) {
                PlayerCountry.getInstance().updateMaintenanceText();
                TradeController.getInstance().updateTradeDate();
                CountriesController.getInstance().updateAllCountryNameTrans();
                CountryDialogMenuAdapter.resetMenuHeight();
            }

        }

        // A non-null list of fossil resources made unavailable by an update raises its event with
        // no payload.
        if (GameEngineController.getInstance().getUnavailableFossilResourcesAfterUpdate() != null) {
            GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCES_AFTER_UPDATE, null);
        }

        boolean playerSelection = sharedPreferences.getBoolean("FirstLoadGameSelectCountry", false);
        // ask for a player country only if none has been selected yet
        if (!playerSelection) {
            // The dialog is given the calendar's last speed.
            showChangeCountryDialog(CalendarController.getInstance().getLastSpeed());
        }

        // Elapsed time since Constants.firstStartGame, converted to seconds. For example, a
        // difference of 4500 ms is logged as 4.5.
        double diff = System.currentTimeMillis() - Constants.firstStartGame;
        diff /= 1000d;
        KievanLog.log(diff + " seconds after all loading " + "mainActivity");

        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            findViewById(R.id.tutorialShadow).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Returning from a tutorial via back restarts the tutorial with a fresh try count. This
        // happens on every onStart, before the loadingChecked guard.
        if (isTutorialBackPressed) {
            isTutorialBackPressed = false;
            initTutorialTries = 0;
            initTutorial();
        }

        if (loadingChecked) return;
        // Reads from the SharedPrefs2 file. NewGameLoadingStatus is set back to false below only
        // after every check passes, so a true value means a new-game load has not yet been
        // confirmed by this screen.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
        final boolean playerSelection = sharedPreferences.getBoolean("NewGameLoadingStatus", false);

        KievanLog.log("MainActivity onStart() "
                + "isRestartInProcess " + GameEngineController.isRestartInProcess()
                + " isNewGameStartError " + GameNewStartErrorController.getInstance().isNewGameStartError());
        // A recorded start error sends control to restartGameIfError and stops any further checks.
        if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
            KievanLog.main("MainActivity -> onStart -> resources loading error, restart " + hashCode());
            super.restartGameIfError();
            return;
        }

        // Only when no restart is running and a load is unconfirmed is the controller asked
        // whether a restart load was interrupted. If one was, the method waits when a restart with
        // a loading dialog is now under way, and otherwise reloads the whole app.
        if (!GameEngineController.isRestartInProcess()) {
            if (playerSelection) {
                GameNewStartErrorController.getInstance().checkIfRestartLoadingInterrupted();
                if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                    KievanLog.main("MainActivity -> fullRestartGameIfError() checking...");
                    if (GameEngineController.isRestartInProcess() && loadingDialog != null) {
                        return;
                    } else {
                        KievanLog.main("MainActivity -> fullRestartGameIfError() ERROR IN GAME LOAD, RESTARTING GAME...");
                        reloadApp();
                        return;
                    }
                }
            }
        }

        // Detects controller state lost while the app was in the background. Either the countries
        // singleton is null, or any entry in its unsorted country list is null.
        boolean destroyedByAndroid = false;

        CountriesController countriesController = CountriesController.getInstance();
        if (countriesController == null) {
            destroyedByAndroid = true;
            KievanLog.main("MainActivity -> onStart -> CountriesController null " + hashCode());
        } else {
            List<Country> countries = countriesController.getCountryNonSort();
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i) == null) {
                    destroyedByAndroid = true;
                    KievanLog.main("MainActivity -> onStart -> Country " + i + " null");
                }
            }
        }

        // A restart happens only when a load is unconfirmed and state is lost. Lost state with no
        // pending load falls through and is marked as checked.
        if (playerSelection & destroyedByAndroid) {
            KievanLog.main("MainActivity -> onStart -> loading error, restart");
            super.restartGameIfError();
            return;
        }

        // Marks the checks done for this instance and clears the pending-load flag, so neither
        // branch above runs again.
        loadingChecked = true;
        if (playerSelection) {
            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", false).apply();
        }

        // Hands the content root to the tutorial so it can attach to the loaded menu.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            ViewGroup content = findViewById(android.R.id.content);
            InteractiveController.getInstance().missionTutorialUiLoaded(content);
        }
    }

    @Override
    protected void onResume() {
        desertionUpdated();
        loadRewardedAd();

        // Relaunches an intent saved on the engine's back stack, but only outside a restart and
        // when a top activity is known. isStartNewActivity is set before super.onResume so the
        // base class can see it.
        if (!GameEngineController.isRestartInProcess()) {
            Intent intent = GameEngineController.getIntentFromBackstack();
            if (intent != null && GameEngineController.getTopActivity() != null) {
                KievanLog.main("BaseActivity -> MainActivity -> onResume() -> start from back stack");
                startActivity(intent);
                isStartNewActivity = true;
            }}

        super.onResume();
    }

    /**
     * Safe to call from any thread, since the work is posted to the UI thread. Clearing the
     * recycled view pool makes the grid build new item views instead of reusing cached ones, so
     * every cell is redrawn with current data.
     */
    public void desertionUpdated() {
        runOnUiThread(() -> {
            if (adapter != null) {
                mainMenu.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void menuItemSelected(MainMenuItemType menuItemType) {
        // Taps are ignored during a restart, while clicks are disabled, and while the activity is
        // paused.
        if (GameEngineController.isRestartInProcess()) return;
        if (disabledClick) return;
        if (paused) {
            return;
        }

        // Each case logs the tap and opens its screen. Ministry items share MinistryActivity and
        // differ only by the Ministries value passed along. Where incAdditionalStep follows
        // showInterstitialAd, it still runs before the destination opens whenever an ad is shown,
        // because the launch then waits for the ad callback.
        switch (menuItemType) {
            case TRADE: {
                KievanLog.user("Main Activity -> Trade");
                // approveAction is called only when a tutorial step is active, that is, when the
                // step is greater than 0.
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                InteractiveController.getInstance().incAdditionalStep();
                showInterstitialAd(TradeActivity.class, null);
                break;
            }
            case PRODUCTION: {
                KievanLog.user("Main Activity -> MinistryProductionFragment");
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                showInterstitialAd(ProductionActivity.class, null);
                break;
            }
            case DRAFT: {
                KievanLog.user("Main Activity -> Recruitment");
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                InteractiveController.getInstance().incAdditionalStep();
                showInterstitialAd(DraftActivity.class, null);
                break;
            }
            case TRIBUTE: {
                KievanLog.user("Main Activity -> Tribute");
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                InteractiveController.getInstance().incAdditionalStep();
                showInterstitialAd(TributeActivity.class, null);
                break;
            }
            case ARMY: {
                KievanLog.user("Main Activity -> Army");
                showInterstitialAd(StaffActivity.class, null);
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case LAWS: {
                KievanLog.user("Main Activity -> Laws");
                showInterstitialAd(LawsActivity.class, null);
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case INFRASTRUCTURE: {
                KievanLog.user("Main Activity -> Infrastructure");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.INFRASTRUCTURE);
                break;
            }
            case EDUCATION: {
                KievanLog.user("Main Activity -> Education");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.EDUCATION);
                break;
            }
            case FOREIGN: {
                KievanLog.user("Main Activity -> International Meetings");
                showInterstitialAd(MeetingsActivity.class, null);
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case SCIENCE: {
                KievanLog.user("Main Activity -> Science");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.SCIENCE);
                break;
            }
            case FOREIGN_AFFAIRS: {
                KievanLog.user("Main Activity -> Foreign Affairs");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.FOREIGN);
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
                break;
            }
            case STORAGES: {
                KievanLog.user("Main Activity -> Storages");
                showInterstitialAd(StorageActivity.class, null);
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case HEALTH: {
                KievanLog.user("Main Activity -> Foreign Health");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.HEALTH);
                break;
            }
            case DEFENCE: {
                KievanLog.user("Main Activity -> Defence");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.DEFENCE);
                break;
            }
            case NATIONAL_GUARD: {
                KievanLog.user("Main Activity -> National Guard");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.NATIONAL_GUARD);
                break;
            }
            case POLICE: {
                KievanLog.user("Main Activity -> Police");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.POLICE);
                break;
            }
            case SECURITY: {
                KievanLog.user("Main Activity -> Security Service");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.SECURITY);
                break;
            }
            case SPORT: {
                KievanLog.user("Main Activity -> Sport");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.SPORT);
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case ENVIRONMENT: {
                KievanLog.user("Main Activity -> Environment");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.ENVIRONMENT);
                break;
            }
            case CULTURE: {
                KievanLog.user("Main Activity -> Foreign Culture");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.CULTURE);
                // Unlike the other cases, approveAction here is called without checking the
                // tutorial step.
                InteractiveController.getInstance().approveAction();
                InteractiveController.getInstance().incAdditionalStep();
                break;
            }
            case HOUSE_COMMUNAL: {
                KievanLog.user("Main Activity -> Research");
                showInterstitialAd(MinistryActivity.class, MinistriesType.Ministries.HOUSE_COMMUNAL);
                break;
            }
            case POPULATION: {
                KievanLog.user("Main Activity -> Population");
                showInterstitialAd(PopulationActivity.class, null);
                break;
            }
            case IDEOLOGY: {
                KievanLog.user("Main Activity -> Ideology");
                showInterstitialAd(IdeologyActivity.class, null);
                break;
            }
            case RELIGION: {
                KievanLog.user("Main Activity -> Religion");
                showInterstitialAd(ReligionActivity.class, null);
                break;
            }
            case STATISTICS: {
                KievanLog.user("Main Activity -> Statistic");
                showInterstitialAd(StatisticsActivity.class, null);
                break;
            }
        }
    }

    /**
     * The destination intent is built first so the ad callbacks can start it later.
     * loadInterstitialAd is asynchronous, so it only prepares an ad for a later tap, and this tap
     * can use only an ad that is already loaded.
     */
    private void showInterstitialAd(Class activity, MinistriesType.Ministries ministriesType) {
        intentAfterAd = new Intent(this, activity);
        loadInterstitialAd();

        if (activity == StaffActivity.class) {
            // The army screen is opened with no history, so it does not stay on the back stack
            // after the user leaves it.
            intentAfterAd.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        if (ministriesType != null) {
            Bundle bundle = new Bundle();
            // The ministry is passed as the String.valueOf text of the enum value under the key
            // ministriesType.
            bundle.putString("ministriesType", String.valueOf(ministriesType));
            intentAfterAd.putExtras(bundle);
        }

        // The ad is shown only when the engine allows interstitials, one is loaded, and the app
        // has been running long enough. Otherwise the destination starts now and the pending
        // intent is cleared.
        if (GameEngineController.getInstance().isShowInterstitialAd() &&
                interstitialAd != null &&
                GameEngineController.getInstance().isAppRunsTenMins()) {
            interstitialAd.show(this);
        } else {
            KievanLog.main("MainActivity -> Interstitial Ad NOT shown, launching activity");
            startActivity(intentAfterAd);
            intentAfterAd = null;
        }
    }

    /**
     * A restartAds request from AdsController discards the held ad and is acknowledged. This
     * happens before the early returns below, so the ad is dropped even when no new load follows.
     */
    private void loadInterstitialAd() {
        if (AdsController.getInstance().restartAds) {
            interstitialAd = null;
            AdsController.getInstance().restartAds = false;
        }
        boolean adsDisabled = GameEngineController.getInstance().getInAppShopController().getAdsDisabled();
        // no interstitial ads while a tutorial step is active
        if (InteractiveController.getInstance().getStep() != 0) return;
        if (adsDisabled) return;
        // A request is sent only when the ads SDK is initialised, the network is up, no ad is held
        // and none is in flight. It uses the engine's context, not this activity.
        if (AdsController.getInstance().isInitialised() &&
                GameEngineController.isNetworkAvailable() &&
                interstitialAd == null && !loadedInterstitialAd) {
            InterstitialAd.load(GameEngineController.getContext() , AdsController.getInterstitialAdsId(), AdsController.getBuilder(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            KievanLog.toast("Реклама загружена МЕЖСТРАНИЧНАЯ (Admob)");
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            loadedInterstitialAd = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            KievanLog.error("MainActivity-> " + loadAdError.toString());
                            loadedInterstitialAd = false;
                        }
                    });
            // Set after load is called, and cleared again by whichever callback fires.
            loadedInterstitialAd = true;
        }
    }

    /**
     * Static, so other screens can call it without this activity. It returns early with no
     * network, when an ad is already held, while a load is in flight, or before the ads SDK is
     * initialised.
     */
    public static void loadRewardedAd() {
        if (!GameEngineController.isNetworkAvailable()) return;
        if (rewardedAd != null) return;
        if (videoAdLoading) return;
        if (!AdsController.getInstance().isInitialised()) return;
        KievanLog.main("InAppShopRewardedVideoFragment -> loadRewardedVideoAd()");
        RewardedAd.load(GameEngineController.getContext(), AdsController.getRewardingId(), AdsController.getBuilder(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                // The ad and its callbacks are stored on the UI thread, and the in-flight flag is
                // cleared there too.
                GameEngineController.runOnUiThread(() -> {
                    KievanLog.toast("Реклама загружена МАГАЗИН (Admob)");
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (UserSettingsController.isPlayMusic()) {
                                UserSettingsController.stopBackgroundMusic();
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            KievanLog.main("Main Activity -> Interstitial Ad shown, launching activity");
                            GameEngineController.runOnUiThread(() -> {
                                if (UserSettingsController.isPlayMusic()) {
                                    UserSettingsController.playBackgroundMusic();
                                }
                                // The reward animation plays only if the shop marked the video as
                                // rewarded, and the mark is then reset so one view grants one
                                // animation. Clearing rewardedAd lets the next loadRewardedAd call
                                // fetch a new ad.
                                if (InAppShopController.getInstance().isVideoReward()) {
                                    GameEngineController.getBase().startCloudAnimation(InAppShopController.getInstance().getVideoAdType());
                                    InAppShopController.getInstance().setVideoReward(false);
                                }
                                rewardedAd = null;
                            });
                        }
                    });
                    videoAdLoading = false;
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                KievanLog.error(loadAdError.toString());
                videoAdLoading = false;
            }
        });
        videoAdLoading = true;
    }

    @Override
    public void onBackPressed() {
        // Presses within 600 ms of an accepted one are ignored, as are all presses while any
        // invasion is listed.
        if (backPressed) return;
        if (InvasionController.getInstance().getInvasionCount().size() > 0) return;
        backPressed = true;
        KievanLog.main("MainActivity -> onBackPressed()");
        TimerController.postDelayed(() -> backPressed = false, 600L);

        // During a tutorial, back goes to the base class handling. Otherwise a quit confirmation
        // is shown through the engine's event dialog.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted() ||
                InteractiveController.getInstance().getStep() >= 1) {
            super.onBackPressed();
        } else {
            GameEngineController.onEvent(
                    EventType.BASE_CONFIRM_MILITARY,
                    new BundleUtil()
                            .mes(R.string.dialog_quit_game_message)
                            .confirm(StorageListener.put(() -> {
                                KievanLog.user("Main Activity -> Back button pressed, user chosen Yes to quit game");
                                UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
                                finish();
                            }))
                            .negate(StorageListener.put(GameEngineController::enableClicks))
                            .put("callNoBeforeDismiss", true)
                            .put("callNoBeforeDismissOutside", true)
                            .get()
            );
        }
    }

    /**
     * Every finish of this screen saves the calendar's current date after the base finish runs.
     */
    @Override
    public void finish() {
        super.finish();
        KievanLog.main("Main Activity -> finish()");
        UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
    }

}
