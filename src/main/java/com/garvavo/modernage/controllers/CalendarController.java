package com.garvavo.modernage.controllers;

import android.os.Handler;
import android.os.Looper;

import com.garvavo.modernage.R;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.GameTime;
import com.garvavo.modernage.repository.GameTimeRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The game clock. While played, one game day passes every 3000 ms (play) or 1500 ms (accelerate);
 * each day advances the stored GameTime, runs GameEngineController.updateGameData, cuts the stocks
 * to the storages' capacity and tells the day listeners; after a defeat no day passes. The checked
 * speed button survives stops, so resumeGame goes back to it.
 */
public class CalendarController {

    public static final long NORMAL_SPEED = 3000L;
    public static final long ACCELERATED_SPEED = 1500L;

    private static CalendarController ourInstance;

    /** Real-time clock of the daily come-back bonus, kept by the activities. */
    public GregorianCalendar now;
    public GregorianCalendar tomorrow;
    public boolean isErrorTime;
    /** Cleared when a battle interrupts the day being processed; the day's listeners are then skipped. */
    public boolean workUpdateDay = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnDayChanged> dayChangedListeners = new ArrayList<>();
    private final Runnable dayTick = this::onTick;

    private GameTime gameTime;
    private Calendar currentDate;
    private long speed;
    private boolean played;
    private int checkedButton;
    private int sideCheckedButton;
    private int lastSpeed;
    private boolean noTapPeriod;
    /** Set while a confirmed restart is pending: no day passes, so no victory or defeat fires twice. */
    private boolean restartPending;

    private CalendarController() {
        gameTime = new GameTimeRepository().load();
        if (gameTime == null) {
            gameTime = new GameTime(2010, 0, 1, R.id.pauseButton, 0);
            new GameTimeRepository().save(gameTime);
        }
        currentDate = new GregorianCalendar(gameTime.getYear(), gameTime.getMonth(), gameTime.getDay());
        checkedButton = gameTime.getCheckedButton();
        lastSpeed = R.id.pauseButton;
        sideCheckedButton = R.id.btGemsGold;
    }

    public static CalendarController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CalendarController();
        }
        return ourInstance;
    }

    /**
     * Stops the clock; the next getInstance reloads the stored game time.
     */
    public void reset() {
        stopTicking();
        ourInstance = null;
    }

    private void onTick() {
        if (!played || gameTime.getIsDefeated() != 0) {
            return;
        }
        nextDay();
        if (played) {
            handler.postDelayed(dayTick, speed);
        }
    }

    /**
     * Advances the game by one day and runs every daily rule.
     */
    public synchronized void nextDay() {
        if (restartPending) {
            return;
        }
        workUpdateDay = true;
        currentDate.add(Calendar.DAY_OF_MONTH, 1);
        syncGameTime();
        Date date = currentDate.getTime();
        KievanLog.timer("CalendarController -> new day " + getCurrentDateString());

        GameEngineController.getInstance().updateGameData(date);
        StorageController.getInstance().limitResources();

        if (!workUpdateDay) {
            return;
        }
        UpdatesListener.updateCalendarView(getCurrentDateString());
        if (GameEngineController.getContext() instanceof OnDayChanged) {
            ((OnDayChanged) GameEngineController.getContext()).onDayChanged(date);
        }
        for (OnDayChanged listener : new ArrayList<>(dayChangedListeners)) {
            listener.onDayChanged(date);
        }
    }

    private void syncGameTime() {
        gameTime.setYear(currentDate.get(Calendar.YEAR));
        gameTime.setMonth(currentDate.get(Calendar.MONTH));
        gameTime.setDay(currentDate.get(Calendar.DAY_OF_MONTH));
    }

    private void stopTicking() {
        played = false;
        handler.removeCallbacks(dayTick);
    }

    /**
     * Starts (or changes) the clock: one day every speedMs milliseconds. A defeated game stays stopped.
     */
    public void playGameWithSpeed(long speedMs) {
        if (gameTime.getIsDefeated() != 0) {
            return;
        }
        handler.removeCallbacks(dayTick);
        speed = speedMs;
        played = true;
        handler.postDelayed(dayTick, speed);
    }

    /** The pause button: the clock stops and the time is stored. */
    public void pauseGame() {
        stopTicking();
        saveTime();
    }

    /** A temporary stop (dialogs, battles, other screens); resumeGame restarts the checked speed. */
    public void stopGame() {
        stopTicking();
    }

    /**
     * Restarts the clock at the speed of the checked button; does nothing while paused, during a no-tap
     * period or when already running.
     */
    public void resumeGame() {
        if (played || noTapPeriod) {
            return;
        }
        if (checkedButton == R.id.accelerateButton) {
            playGameWithSpeed(ACCELERATED_SPEED);
        } else if (checkedButton == R.id.playButton) {
            playGameWithSpeed(NORMAL_SPEED);
        }
    }

    /**
     * With restoreLastSpeed the saved last speed becomes the checked button first, and the HUD speed
     * switch is refreshed.
     */
    public void resumeGame(boolean restoreLastSpeed) {
        if (restoreLastSpeed && lastSpeed != 0) {
            setCheckedButton(lastSpeed);
        }
        resumeGame();
        if (restoreLastSpeed) {
            UpdatesListener.updateGameSpeedSwitch();
        }
    }

    /** Stops the clock and shows the pause button checked, keeping the running speed as last speed. */
    public void switchToPauseButton() {
        if (played) {
            saveLastSpeed();
        }
        stopTicking();
        setCheckedButton(R.id.pauseButton);
        UpdatesListener.updateGameSpeedSwitch();
    }

    /** Refreshes the map's movement views after a campaign changed outside the daily update. */
    public void updateMovementOnMapDialog() {
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    public boolean isPlayed() {
        return played;
    }

    public void saveLastSpeed() {
        lastSpeed = checkedButton;
    }

    public int getLastSpeed() {
        return lastSpeed;
    }

    public void setLastSpeed(int lastSpeed) {
        this.lastSpeed = lastSpeed;
    }

    public int getCheckedButton() {
        return checkedButton;
    }

    public void setCheckedButton(int checkedButton) {
        this.checkedButton = checkedButton;
        gameTime.setCheckedButton(checkedButton);
    }

    public int getSideCheckedButton() {
        return sideCheckedButton;
    }

    public void setSideCheckedButton(int sideCheckedButton) {
        this.sideCheckedButton = sideCheckedButton;
    }

    public boolean isNoTapPeriod() {
        return noTapPeriod;
    }

    public void setNoTapPeriod(boolean noTapPeriod) {
        this.noTapPeriod = noTapPeriod;
    }

    public void setRestartPending(boolean restartPending) {
        this.restartPending = restartPending;
    }

    public void addOnDayChangedListener(OnDayChanged listener) {
        if (!dayChangedListeners.contains(listener)) {
            dayChangedListeners.add(listener);
        }
    }

    public void removeOnDayChangedListener(OnDayChanged listener) {
        dayChangedListeners.remove(listener);
    }

    /** Writes the current game time to the database. */
    public void saveTime() {
        syncGameTime();
        new GameTimeRepository().update(gameTime);
    }

    public GameTime getGameTime() {
        return gameTime;
    }

    public void setTime(GameTime time) {
        gameTime = time;
        currentDate = new GregorianCalendar(time.getYear(), time.getMonth(), time.getDay());
        checkedButton = time.getCheckedButton();
    }

    public void setCurrentDate(Calendar date) {
        currentDate = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        syncGameTime();
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Date getCurrentDateTime() {
        return currentDate.getTime();
    }

    public String getCurrentDateString() {
        return DateFormatHelper.formatDate(currentDate.getTime());
    }

    /** The first day of every game. */
    public Calendar getStartDate() {
        return new GregorianCalendar(2010, Calendar.JANUARY, 1);
    }

    /** The game date the given number of days from today. */
    public Date getAfterCurrentTime(int days) {
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The formatted game date the given number of days from today. */
    public String getFormatTime(long days) {
        return DateFormatHelper.formatDate(getAfterCurrentTime((int) days));
    }

    public String getFormatTime(BigInteger days) {
        return getFormatTime(days.longValue());
    }

    /** The formatted first of January of the next game year. */
    public String getNewYearDate() {
        Calendar calendar = new GregorianCalendar(currentDate.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        return DateFormatHelper.formatDate(calendar.getTime());
    }
}
