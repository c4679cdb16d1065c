package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.observer.GameControllerObserver;

import java.util.Date;

/**
 * Asks the player once to rate the game, on the first game day after half an hour of play in this
 * session, when the game is online and a dialog may open unasked (not during a 3D battle, a queued
 * battle or war result, a tutorial, ...: GameEngineController.isNotAvailableStartAnyDialog).
 */
public class RatingController implements GameControllerObserver {

    private static final long PLAY_TIME_BEFORE_ASKING_MS = 30 * 60 * 1000L;
    private static final String RATE_GAME_SHOWN = "RateGameShown";

    private static RatingController ourInstance;

    private RatingController() {
    }

    public static RatingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new RatingController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    /** Asked after the day's rules have run, so a battle that the day brings holds it back. */
    @Override
    public void dayChangedEvent(Date currentDate) {
        TimerController.post(this::askIfDue);
    }

    private void askIfDue() {
        if (GameEngineController.getShared().getBoolean(RATE_GAME_SHOWN, false)
                || GameEngineController.isNotAvailableStartAnyDialog()
                || !GameEngineController.isNetworkAvailable()) {
            return;
        }
        long played = System.currentTimeMillis() - SellOutInfoController.getInstance().startRateGame;
        if (played >= PLAY_TIME_BEFORE_ASKING_MS) {
            GameEngineController.getShared().edit().putBoolean(RATE_GAME_SHOWN, true).apply();
            GameEngineController.onEvent(EventType.RATE_GAME, null);
        }
    }
}
