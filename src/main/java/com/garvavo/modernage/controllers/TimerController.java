package com.garvavo.modernage.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.CountryResourcesAdapter;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.libgdx.core.GdxBase;
import com.garvavo.modernage.utils.StorageListener;

import java.util.Calendar;

/**
 * Every count-down and repeating handler of the game screens, all run on the main thread:
 * save cooldown, loading progress, come-back bonus countdown, wrong device time, sell-out ticks,
 * rating blink, military notification blink, bandit notification and resource auto-scroll.
 */
public class TimerController {

    private static final long SAVE_COOLDOWN_MS = 30_000L;
    private static final long LOADING_STEP_MS = 700L;
    private static final int LOADING_MAX_STEPS = 20;
    private static final long MINUTE_MS = 60_000L;
    private static final long SECOND_MS = 1_000L;
    private static final long BLINK_MS = 500L;
    private static final long BANDIT_NOTIFICATION_MS = 10_000L;
    private static final long AUTO_SCROLL_MS = 2_000L;
    private static final long GDX_RENDER_MS = 50L;
    private static final int GDX_RENDER_FRAMES = 10;
    /** A device clock moved by more than this is treated as a change of the time settings. */
    private static final long CLOCK_CHANGE_TOLERANCE_MS = 60_000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final TimerController ourInstance = new TimerController();

    /** Difference between the wall clock and the time since boot, measured at the last synchronisation. */
    private static long clockOffset;

    /** The state the blinking military notification button is showing. */
    public boolean isActiveNotification;

    private boolean activateState;
    private boolean robbersNotificationShow;
    private boolean comesBackRunning;
    private boolean countryTimerStarted;
    /** Game screens started and not yet stopped: a screen opened over another starts before the other stops. */
    private int countryTimerScreens;
    private int gdxFramesLeft;

    private Runnable loadingRunnable;
    private Runnable comesBackRunnable;
    private Runnable wrongTimeRunnable;
    private Runnable sellOutRunnable;
    private Runnable ratingDownRunnable;
    private Runnable militaryRunnable;
    private Runnable autoScrollRunnable;
    private final Runnable banditRunnable = () -> {
        robbersNotificationShow = false;
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).cancelNotification();
        }
    };
    private final Runnable gdxRunnable = new Runnable() {
        @Override
        public void run() {
            if (Gdx.graphics != null) {
                Gdx.graphics.requestRendering();
            }
            if (--gdxFramesLeft > 0) {
                handler.postDelayed(this, GDX_RENDER_MS);
            } else {
                // the map takes taps again once the tap's frames are over
                GdxBase.clicked = false;
            }
        }
    };

    private TimerController() {
    }

    public static TimerController getInstance() {
        return ourInstance;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Records how the wall clock relates to the time since boot, the base for noticing later changes
     * of the device time settings.
     */
    public static void firstSynchronizedTime() {
        clockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * When the device clock was moved since the last synchronisation, the sell-out start moves by
     * the same amount, so changing the time settings neither ends nor extends the sale.
     */
    public static void updateSynchronizedChangeSettingTime() {
        long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long shift = offset - clockOffset;
        if (Math.abs(shift) > CLOCK_CHANGE_TOLERANCE_MS) {
            SellOutInfoController.getInstance().shiftSaleStart(shift);
        }
        clockOffset = offset;
    }

    /** Saves are refused until the cooldown ends. */
    public void startSaveGame() {
        BaseActivity.saveOnCooldown = true;
        handler.postDelayed(() -> BaseActivity.saveOnCooldown = false, SAVE_COOLDOWN_MS);
    }

    /**
     * Moves the loading bar forward slowly, by at most LOADING_MAX_STEPS, while a cloud save is
     * replacing the local data; the game start that follows sets the progress itself.
     */
    public void startLoadingDialog(RestartLoadingListener listener) {
        cancelLoadingDialog();
        if (listener == null) {
            return;
        }
        final int[] progress = {0};
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (progress[0] < LOADING_MAX_STEPS) {
                    progress[0]++;
                    listener.addProgress(1);
                    handler.postDelayed(this, LOADING_STEP_MS);
                }
            }
        };
        handler.postDelayed(loadingRunnable, LOADING_STEP_MS);
    }

    public void cancelLoadingDialog() {
        if (loadingRunnable != null) {
            handler.removeCallbacks(loadingRunnable);
            loadingRunnable = null;
        }
    }

    /**
     * Keeps the map rendering for a short while after a tap, so its animations finish, and ignores
     * further map taps until then.
     */
    public void startGdxClick() {
        gdxFramesLeft = GDX_RENDER_FRAMES;
        handler.removeCallbacks(gdxRunnable);
        handler.post(gdxRunnable);
    }

    /** Refreshes the come-back bonus countdown every minute while a game screen is shown. */
    public void startCountDownTimerComesBack() {
        comesBackRunning = true;
        scheduleComesBack();
    }

    public void endCountDownTimerComesBack() {
        comesBackRunning = false;
        if (comesBackRunnable != null) {
            handler.removeCallbacks(comesBackRunnable);
        }
    }

    private void scheduleComesBack() {
        if (comesBackRunnable != null) {
            handler.removeCallbacks(comesBackRunnable);
        }
        comesBackRunnable = () -> {
            if (GameEngineController.getContext() instanceof BaseActivity) {
                ((BaseActivity) GameEngineController.getContext()).updateTimerText();
            }
            if (comesBackRunning && countryTimerStarted) {
                handler.postDelayed(comesBackRunnable, MINUTE_MS);
            }
        };
        handler.postDelayed(comesBackRunnable, MINUTE_MS);
    }

    /**
     * With a wrong device time the stored "now" no longer follows the device clock, so it is moved
     * on by one minute every minute and the countdown refreshed.
     */
    public void startWrongTime() {
        if (wrongTimeRunnable != null) {
            handler.removeCallbacks(wrongTimeRunnable);
        }
        wrongTimeRunnable = new Runnable() {
            @Override
            public void run() {
                CalendarController calendar = CalendarController.getInstance();
                if (!calendar.isErrorTime || calendar.now == null) {
                    return;
                }
                calendar.now.add(Calendar.MINUTE, 1);
                if (GameEngineController.getContext() instanceof BaseActivity) {
                    ((BaseActivity) GameEngineController.getContext()).updateTimerText();
                }
                handler.postDelayed(this, MINUTE_MS);
            }
        };
        handler.postDelayed(wrongTimeRunnable, MINUTE_MS);
    }

    /** A game screen became visible: the come-back countdown runs again. */
    public void onStartCountryTimer() {
        countryTimerScreens++;
        countryTimerStarted = true;
        if (comesBackRunning) {
            scheduleComesBack();
        }
    }

    /** A game screen was hidden: minute ticks stop until the next onStartCountryTimer. */
    public void onStopCountryTimer() {
        // Another game screen started meanwhile and keeps the ticks running.
        if (--countryTimerScreens > 0) {
            return;
        }
        countryTimerScreens = 0;
        countryTimerStarted = false;
        if (comesBackRunnable != null) {
            handler.removeCallbacks(comesBackRunnable);
        }
        if (wrongTimeRunnable != null) {
            handler.removeCallbacks(wrongTimeRunnable);
        }
    }

    /** Runs the stored listener every second until cancelSellOut. */
    public void startSellOut(int listenerId) {
        cancelSellOut();
        sellOutRunnable = repeating(listenerId, SECOND_MS);
        handler.post(sellOutRunnable);
    }

    public void cancelSellOut() {
        if (sellOutRunnable != null) {
            handler.removeCallbacks(sellOutRunnable);
            sellOutRunnable = null;
        }
    }

    /** Runs the stored listener every half second (the rating blink) until cancelUpdateRatingDown. */
    public void startUpdateRatingDown(int listenerId) {
        cancelUpdateRatingDown();
        ratingDownRunnable = repeating(listenerId, BLINK_MS);
        handler.post(ratingDownRunnable);
    }

    public void cancelUpdateRatingDown() {
        if (ratingDownRunnable != null) {
            handler.removeCallbacks(ratingDownRunnable);
            ratingDownRunnable = null;
        }
    }

    private Runnable repeating(int listenerId, long periodMs) {
        return new Runnable() {
            @Override
            public void run() {
                ConfirmPositive listener = StorageListener.get(listenerId);
                if (listener == null) {
                    return;
                }
                listener.onPositive();
                if (this == sellOutRunnable || this == ratingDownRunnable) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
    }

    /** Blinks the military notification button until removeAnimate. */
    public void startAnimationMilitaryActions() {
        removeAnimate();
        activateState = true;
        militaryRunnable = new Runnable() {
            @Override
            public void run() {
                isActiveNotification = !isActiveNotification;
                if (GameEngineController.getContext() instanceof BaseActivity) {
                    ((BaseActivity) GameEngineController.getContext()).changeImageMilitaryButton(isActiveNotification
                            ? R.drawable.bt_notification_deactive : R.drawable.bt_notification_active);
                }
                if (activateState) {
                    handler.postDelayed(this, BLINK_MS);
                }
            }
        };
        handler.postDelayed(militaryRunnable, BLINK_MS);
    }

    public void removeAnimate() {
        if (militaryRunnable != null) {
            handler.removeCallbacks(militaryRunnable);
            militaryRunnable = null;
        }
    }

    public boolean isActivateState() {
        return activateState;
    }

    public void setActivateState(boolean activateState) {
        this.activateState = activateState;
    }

    /** The bandits notification stays on the toolbar for a while and is then removed. */
    public void startBanditNotification() {
        robbersNotificationShow = true;
        handler.removeCallbacks(banditRunnable);
        handler.postDelayed(banditRunnable, BANDIT_NOTIFICATION_MS);
    }

    public boolean isRobbersNotificationShow() {
        return robbersNotificationShow;
    }

    public void setRobbersNotificationShow(boolean show) {
        robbersNotificationShow = show;
        if (!show) {
            handler.removeCallbacks(banditRunnable);
        }
    }

    /** Scrolls the list one item further every two seconds, back to the start after the last one. */
    public void autoScrollResources(RecyclerView recyclerView, CountryResourcesAdapter adapter, LinearLayoutManager layoutManager) {
        stopAutoScrollResources();
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                int count = adapter.getItemCount();
                if (count > 0) {
                    int next = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
                    recyclerView.smoothScrollToPosition(next >= count ? 0 : next);
                }
                handler.postDelayed(this, AUTO_SCROLL_MS);
            }
        };
        handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_MS);
    }

    public void stopAutoScrollResources() {
        if (autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }
    }
}
