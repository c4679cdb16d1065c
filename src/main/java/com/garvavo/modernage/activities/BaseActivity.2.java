package com.garvavo.modernage.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AchievementController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.PopupController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.Map3DFragment;
import com.garvavo.modernage.helperClass.DataSaveFor3DBattle;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.LocaleManager;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.OpenSansTextView;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base for the game screens. onResume and onPause tie the game clock, saving and timers to screen
 * visibility.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    protected SharedPreferences sharedPreferences;

    protected FrameLayout activityContent;

    public boolean paused = true;

    private boolean leaderboardIsShown;
    public boolean isBackPressed = false;
    protected static boolean lastActivityMap;
    protected static boolean startOpen3DMap;

    private ImageView ivPlayAnimFrame;
    private Handler playAnimationHandler = new Handler();
    private Animation playBtnAnim;
    private boolean playAnimationStarted;
    private boolean isPlayBtnAnimation;
    private static boolean delayPlayAnimation;


    public GifDrawable adAnimation;
    private GifDrawable sellOutAnimation;
    private OpenSansTextView sellOutTime;


    private int hours;
    private int minutes;
    public boolean isBackPressedNoCloseGame = false;

    private static boolean isStart;
    protected InterceptorLayout fullView;

    public static boolean backClickTutorial;
    public static int isStartOpen;
    private GameEngineController gameController;
    boolean isStartNewActivity;
    protected CustomShapeButton menuButton;
    protected CustomShapeButton shopButton;
    private PhoneStateListener phoneStateListener;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected PopupWindow popupWindow;
    private LoadingRestartTask restartTask;
    public boolean savedInstanceStateDone;

    private static String timeLeftValue;


    public FrameLayout getActivityContent() {
        return activityContent;
    }

    public String getTimeLeftValue() {
        return timeLeftValue;
    }

    private void setTimeLeft(String timeLeftValue) {
        BaseActivity.timeLeftValue = timeLeftValue;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = LocaleManager.setLocale(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onResume() {
        KievanLog.main("BaseActivity -> onResume() <- " + this.getClass().getSimpleName());
        super.onResume();

        menuButton.setChecked(false);
        savedInstanceStateDone = false;

        paused = false;
        // This value only picks the delay: 1500 ms while a restart load is flagged, otherwise 0.
        // The delayed task reads the flag again, so a load that finishes during the delay is still
        // seen.
        final boolean restartLoadingStatus = sharedPreferences.getBoolean("RestartLoadingStatus", false);
        // Clicks stay blocked until the 400 ms check below, except while a war end is pending.
        if (InvasionController.getInstance().getCurrentWarEnd() == null) {
            disableClicks();
        }
        // After a restart, return to MainActivity with everything above it cleared. This happens
        // only when no load is flagged and the restart task is not running. Clicks are re-enabled
        // and the restart flag cleared here, because the rest of onResume is skipped while a
        // restart is in progress.
        TimerController.postDelayed(() -> {
            if (GameEngineController.isRestartInProcess()) {
                if (!sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                    if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> onStart gameLoaded, isCancelled == false, restartLoadingError == false");
                        clearPendingDialogs();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        enableClicks();
                        gameController.setRestartInProcess(false);
                    }
                }
            }
        }, (restartLoadingStatus ? 1500 : 0));
        GameEngineController.getInstance().setControllerRestarted(false);

        // Everything below is skipped during a restart. The delayed task above takes over.
        if (GameEngineController.isRestartInProcess()) return;

        CalendarController calendarController = CalendarController.getInstance();
        int isDefeated = calendarController.getGameTime().getIsDefeated();
        if (isDefeated == 1) {
            KievanLog.main("BaseActivity -> onStart -> Game is in defeated state, show dialog");
            calendarController.pauseGame();
            // A missing cause counts as a population defeat.
            boolean isPopulationReason = sharedPreferences.getString("DefeatCause", "POPULATION").equals("POPULATION");
            onEvent(EventType.DEFEAT, new BundleUtil().bool(isPopulationReason).get());
        }

        populationChanged();
        playerBudgetUpdated();
        updateGemsUI();
        checkBanditsInfluence();

        runOnUiThread(() -> {
            updateNewsUI();
            updateRatingUI();
            updateResearchUI();
            updateAddingToolbarAdapter();
            updateSelectedAdditionalToolbar();
        });

        // If the UI never finished loading during the tutorial, relaunch from the splash screen. A
        // state save counts as leaving the screen, so it suppresses the relaunch. Clicks are
        // re-enabled under the same war-end condition used to block them.
        Runnable runnable = () -> {
            if (!InteractiveController.getInstance().isUiLoaded()
                    && !GameEngineController.isRestartInProcess()
                    && !savedInstanceStateDone
                    && InteractiveController.getInstance().getStep() > 0
                    && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                reloadApp();
            }
            if (!GameEngineController.isRestartInProcess() && InvasionController.getInstance().getCurrentWarEnd() == null) {
                enableClicks();
            }
        };
        TimerController.postDelayed(runnable, 400);


        if (fullView != null) {
            PopupController.getInstance().setParentRoot(fullView.findViewById(R.id.activity_container));
        }
        updateCalendarView(calendarController.getCurrentDateString());
        updateGameSpeed(calendarController.getCheckedButton());

        GameEngineController.bindContext(this);

        // The 3D map keeps its own clock handling. With a no-tap period active and no map loading,
        // the period is cleared instead of resuming, so exactly one resume is skipped.
        if (!(this instanceof Map3DActivity)) {
            boolean isMapLoading = gameController.isMapLoading();
            if (!calendarController.isNoTapPeriod() && !isMapLoading) {
                calendarController.resumeGame();
            } else if (!isMapLoading) {
                calendarController.setNoTapPeriod(false);
            }

            // These one-shot flags force a resume after returning from the map or the leaderboard,
            // even inside a no-tap period.
            if (lastActivityMap) {
                calendarController.resumeGame();
                lastActivityMap = false;
            }

            if (leaderboardIsShown) {
                CalendarController.getInstance().resumeGame();
                leaderboardIsShown = false;
            }
        }

        // Setting the scale to -1 flips the pointers vertically. It sets rather than multiplies,
        // so repeated resumes are harmless.
        pointerFirstCell.setScaleY(-1);
        pointerSecondCell.setScaleY(-1);
        pointerThirdCell.setScaleY(-1);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (sharedPreferences.getBoolean("NewspaperAnimation", false)) {
            runOnUiThread(this::startNewspaperAnimation);
        } else {
            runOnUiThread(this::stopNewspaperAnimation);
        }

        updateMessagesButton();

        GameServicesController.getInstance().checkIfSignedIn(this);
        playMusic();

        // The frame index saved in onPause is kept only while the sell-out animation is running.
        // Otherwise it restarts from frame 0.
        if (!GameEngineController.getInstance().isStartAnimationSellOut) {
            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
        }
        addTimerForSellOut();

        onPendingMeetingsUpdated();

        // Device-clock check. tomorrow is the first-start date plus one day, and between is the
        // whole hours from now until then, truncated. If the first start was 10 hours ago, between
        // is 14 and the clock counts as valid. A value of 24 or more means the device clock now
        // reads earlier than the first start.
        if (UserSettingsController.getUserFirstStartDate() != null) {
            CalendarController.getInstance().tomorrow = UserSettingsController.getUserFirstStartDate();
            CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);

            long betweenDates = (CalendarController.getInstance().tomorrow.getTime().getTime() - new GregorianCalendar().getTime().getTime());
            long between = betweenDates / (3600 * 1000);
            int today = 24;

            if (between < today) {
                CalendarController.getInstance().isErrorTime = false;
                if (CalendarController.getInstance().now == null) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                }
                // These are field-wise gaps, not elapsed time. With now at 10:50 and the clock at
                // 11:05, minutes is |5 - 50| = 45 and hours is |11 - 10| = 1. They are kept in
                // fields so the error branch below can reuse them.
                minutes = new GregorianCalendar().get(Calendar.MINUTE) - CalendarController.getInstance().now.get(Calendar.MINUTE);
                if (minutes < 0) {
                    minutes = -minutes;
                }
                hours = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) - CalendarController.getInstance().now.get(Calendar.HOUR_OF_DAY);
                if (hours < 0) {
                    hours = -hours;
                }
            } else {
                // On entering the error state, now is rebuilt as the day before tomorrow, shifted
                // by the last measured gaps. GregorianCalendar is lenient by default, so a minute
                // of 70 rolls into the next hour. The gaps go to preferences so they can be
                // reapplied after now is lost.
                if (!CalendarController.getInstance().isErrorTime) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                    CalendarController.getInstance().now.set(
                            CalendarController.getInstance().tomorrow.get(Calendar.YEAR),
                            CalendarController.getInstance().tomorrow.get(Calendar.MONTH),
                            CalendarController.getInstance().tomorrow.get(Calendar.DAY_OF_MONTH) - 1,
                            CalendarController.getInstance().tomorrow.get(Calendar.HOUR_OF_DAY) + hours,
                            CalendarController.getInstance().tomorrow.get(Calendar.MINUTE) + minutes,
                            CalendarController.getInstance().tomorrow.get(Calendar.SECOND));
                    CalendarController.getInstance().isErrorTime = true;

                    GameEngineController.getShared().edit().putInt("LastHour", hours).apply();
                    GameEngineController.getShared().edit().putInt("LastMinute", minutes).apply();

                    UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
                } else {
                    // Once in the error state with now missing, rebuild it from the current clock
                    // plus the saved offsets. Missing keys give 0, so the result is simply the
                    // current time.
                    if (CalendarController.getInstance().now == null) {
                        CalendarController.getInstance().now = new GregorianCalendar();

                        hours = GameEngineController.getShared().getInt("LastHour", 0);
                        minutes = GameEngineController.getShared().getInt("LastMinute", 0);

                        CalendarController.getInstance().now.add(Calendar.HOUR_OF_DAY, hours);
                        CalendarController.getInstance().now.add(Calendar.MINUTE, minutes);
                        CalendarController.getInstance().isErrorTime = true;
                    }
                }
                TimerController.getInstance().startWrongTime();
            }
            updateTimerText();
        } else isStart = false;


        // First-start events show on any non-main screen. On MainActivity they show only when no
        // top activity is recorded. They are skipped while 3D battle restore is suppressed.
        if (!(this instanceof MainActivity)
                || (GameEngineController.getTopActivity() == null && this instanceof MainActivity)) {
            if ((!isStartNewActivity || GameEngineController.getInstance().isStartDialog)
                    && !Map3DActivity.noRestoreBattle) {
                InvasionController.getInstance().isShowEventFirstStart();
            }
        }

        updateAdButton();

        if (showCloudSave) {
            showCloudSaveFromMenu();
        }

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onResume() == FALSE, " + savedInstanceStateDone);

        militaryActionsUpdated();

        // Restore an unfinished 3D battle when a save exists, the map was marked open, and the map
        // is not already current. An invasionId of -1 means unset, so the stored id is used. The
        // player is the attacker when the invader country id equals the player's id.
        if (GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen()
                && !(GameEngineController.getContext() instanceof Map3DActivity)) {

            if (GameEngineController.getSave3DGameController().invasionId == -1) {
                GameEngineController.getSave3DGameController().invasionId = UserSettingsController.getInstance().getInvasionId();
            }
            DataSaveFor3DBattle.setInvasionId(GameEngineController.getSave3DGameController().invasionId);
            DataSaveFor3DBattle.setIsPlayerAttack(
                    InvasionController.getInstance().getInvasionById(GameEngineController.getSave3DGameController().invasionId)
                            .getInvaderCountryId() == PlayerCountry.getInstance().getId());
            DataSaveFor3DBattle.setCount(UserSettingsController.getInstance().getCountDetachmentsOnStart());
            open3DMap();
        } else if (GameEngineController.getSave3DRepository() != null
                && GameEngineController.getSave3DRepository().isPlayerDetachmentOneAndDead()
                && GameEngineController.getSave3DRepository().isBotDetachmentOneAndDead()) {
            if (GameController.ourInstance() != null) {
                GameController.ourInstance().isEndGame = true;
                if (!GameController.ourInstance().isAuto) {
                    AchievementController.getInstance().countPlayerBattle();
                }
                GameController.ourInstance().isAuto = false;
                GameController.ourInstance().updateDialog();

                if (Map3DFragment.myGdxGame != null) {
                    Map3DFragment.myGdxGame.setToNullGameController();
                    Map3DFragment.myGdxGame = null;
                }
            }
        }

        if (GameEngineController.getTopActivity() != null &&
                GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
            Bundle args = new Bundle();
            onEvent(EventType.PLAYER_COUNTRY_INFO, args);
        }

        // After a sell-out timer restart, remeasure the screen. If the size changed, reload so the
        // UI is rebuilt for the new size.
        if (SellOutInfoController.getInstance().timerRestart) {
            int oldHeight = DisplayMetricsHelper.getScreenHeight();
            int oldWidth = DisplayMetricsHelper.getScreenWidth();
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            GameEngineController.getDisplayMetrics().calculateSizeScreen(display);
            if (oldHeight != DisplayMetricsHelper.getScreenHeight() || oldWidth != DisplayMetricsHelper.getScreenWidth()) {
                reloadApp();
            }

            SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
            SellOutInfoController.getInstance().timerRestart = false;
        }

        // The play-button hint only runs before the first play press and outside the tutorial. The
        // delay is 2500 ms if a previous run was cut off by onPause, otherwise 400 ms. That flag
        // is consumed here.
        isPlayBtnAnimation = !sharedPreferences.getBoolean("FirstPlayPress", false)
                && InteractiveController.getInstance().getStep() == 0;

        if (isPlayBtnAnimation) {
            playAnimationHandler.postDelayed(this::startPlayBtnAnimation, delayPlayAnimation ? 2500 : 400);
            delayPlayAnimation = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the sell-out GIF frame so it can continue from there after resume.
        if(sellOutAnimation != null)GameEngineController.getShared().edit().putInt("indexFrame", sellOutAnimation.getCurrentFrameIndex()).apply();
        KievanLog.main("BaseActivity -> onPause() <- " + this.getClass().getSimpleName());

        savedInstanceStateDone = true;

        // No save while the restart task is running.
        if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveGame(false, true);
        }

        paused = true;

        // The clock keeps running while the 3D map opens or a war end is pending. The last speed
        // is stored before pausing so it can be restored later.
        if (!startOpen3DMap && InvasionController.getInstance().getCurrentWarEnd() == null) {
            CalendarController calendarController = CalendarController.getInstance();
            calendarController.saveLastSpeed();
            calendarController.pauseGame();
        }

        saveStateAnimateMilitaryAnimate();

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onPause() == TRUE, " + savedInstanceStateDone);

        // The flag is static, so an interrupted hint is delayed on whichever activity resumes
        // next.
        if (isPlayBtnAnimation && playBtnAnim != null) {
            if (playBtnAnim.hasStarted() && !playBtnAnim.hasEnded()) {
                delayPlayAnimation = true;
            }
            ivPlayAnimFrame.setVisibility(View.GONE);
            ivPlayAnimFrame.clearAnimation();
            playAnimationStarted = false;
        }

        // Drops any queued hint start so it cannot fire while paused.
        playAnimationHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onStop() {
        super.onStop();
        KievanLog.main("BaseActivity -> onStop() <- " + this.getClass().getSimpleName());

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            if (phoneStateListener != null) {
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        adAnimation.seekToFrame(0);
        adAnimation.stop();
        if(sellOutAnimation != null) {
            sellOutAnimation.seekToFrame(0);
            sellOutAnimation.stop();
        }

        shopButton.setChecked(false);

        // Decremented on every stop.
        isStartOpen--;
        tutorialBackgroundRestartWindow();
        UpdatesListener.remove(this);
        TimerController.getInstance().onStopCountryTimer();
        // The loading dialog is found by tag and dismissed if it is still attached.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("loading-dialog");
        if(frag instanceof BaseDialog)((BaseDialog) frag).dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KievanLog.main("BaseActivity -> onDestroy() <- " + this.getClass().getSimpleName());
        clearPendingDialogs();
    }

    /**
     * Restarts from the splash screen with the custom back stack cleared, then finishes this
     * screen.
     */
    public void reloadApp() {
        KievanLog.main("BaseActivity -> reloadApp()");
        Intent intent = new Intent(GameEngineController.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameEngineController.clearBackStack();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state as saved, which blocks the delayed reload check in onResume.
        savedInstanceStateDone = true;
        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onSaveInstanceState() == TRUE, " + savedInstanceStateDone);
    }

    /**
     * Guards run in order: back disabled, subscription click pending, map active outside a GDX
     * screen. Each one swallows the press.
     */
    @Override
    public void onBackPressed() {
        KievanLog.main("BaseActivity -> onBackPressed()");

        HighlightController.getInstance().setHighlightTypeTempNull();

        if (!GameEngineController.getInstance().isBackPressedActive()) {
            return;
        }

        if (HighlightController.getInstance().subscriptionNeedClick) {
            return;
        }

        if (!(GameEngineController.getContext() instanceof BaseGdxActivity) && GameEngineController.getInstance().isMapActive()) {
            return;
        }

        // Entered with no tutorial running, or after a tutorial back press has been approved.
        if ((InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) || this.isBackPressed) {
            if (InteractiveController.getInstance().getStep() == 0) {
                this.isBackPressed = false;
            }

            if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {

                // backClickTutorial debounces tutorial back presses for 500 ms.
                if (InteractiveController.getInstance().isBackAllowed() && !backClickTutorial) {
                    backClickTutorial = true;
                    isBackPressedNoCloseGame = true;
                    InteractiveController.getInstance().approveAction();
                    TimerController.postDelayed(() -> backClickTutorial = false, 500);
                    // At tutorial step 8, back returns to a fresh MainActivity instead of popping.
                    if (InteractiveController.getInstance().getStep() == 8) {
                        GameEngineController.clearBackStack();

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        super.onBackPressed();
                        GameEngineController.removeTopActivity();

                        // After the system pop, the previous screen is rebuilt from the custom
                        // back stack when it holds an intent.
                        Intent backstackIntent = GameEngineController.getIntentFromBackstack();
                        if (backstackIntent != null) {
                            startActivity(backstackIntent);
                        } else {if (GameEngineController.getTopActivity() != null &&
                                GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
                            Bundle args = new Bundle();
                            onEvent(EventType.PLAYER_COUNTRY_INFO, args);
                        }
                        }


                    }
                } else {
                    // At step 31, back approves the step and ends the tutorial.
                    if (InteractiveController.getInstance().getStep() == 31) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().stopTutorial();
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                    } else {
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                        if (!GameEngineController.getShared().getBoolean("GoogleSignInTried", false)
                                && InteractiveController.getInstance().getStep() != 0) {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation)
                                    .confirm(StorageListener.put(() -> {
                                        InteractiveController.getInstance().stopTutorial();
                                        InteractiveController.getInstance().setCloseDialogOpened(false);
                                    })).get());
                        } else {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation)
                                    .confirm(StorageListener.put(() -> {
                                        InteractiveController.getInstance().stopTutorial();
                                        InteractiveController.getInstance().setCloseDialogOpened(false);
                                    })).get());
                        }
                    }
                }
            }

            // If a highlight is still open, back only closes it and resumes the clock.
            if (!HighlightController.getInstance().isCloseHighlight()) {
                onHighlightViewClosed();
                CalendarController.getInstance().resumeGame();
                return;
            }

            // Normal back: pop this screen, drop its back-stack entry and start the previous one
            // if recorded.
            if (!isBackPressed) {
                super.onBackPressed();
                GameEngineController.removeTopActivity();
                isBackPressedNoCloseGame = true;
                Intent backstackIntent = GameEngineController.getIntentFromBackstack();
                if (backstackIntent != null) {
                    startActivity(backstackIntent);
                }
            }

        }
    }

    private static boolean showCloudSave;

}
