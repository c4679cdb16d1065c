package com.garvavo.modernage.controllers;

import android.content.SharedPreferences;

/**
 * Remembers, across launches, that starting a new game failed part-way (a restart or a change of
 * country interrupted while loading, resources missing from a new country), so the next start
 * restarts the game cleanly.
 */
public class GameNewStartErrorController {

    private static final String NEW_GAME_START_ERROR = "NewGameStartError";

    private static GameNewStartErrorController ourInstance;

    private GameNewStartErrorController() {
    }

    public static GameNewStartErrorController getInstance() {
        if (ourInstance == null) {
            ourInstance = new GameNewStartErrorController();
        }
        return ourInstance;
    }

    private SharedPreferences prefs() {
        return GameEngineController.getShared();
    }

    public boolean isNewGameStartError() {
        return prefs().getBoolean(NEW_GAME_START_ERROR, false);
    }

    public void setNewGameStartError(boolean error) {
        prefs().edit().putBoolean(NEW_GAME_START_ERROR, error).apply();
    }

    /** A restart still flagged as loading while no restart runs was cut off: the start is in error. */
    public void checkIfRestartLoadingInterrupted() {
        if (prefs().getBoolean("RestartLoadingStatus", false) && !GameEngineController.isRestartInProcess()) {
            setNewGameStartError(true);
        }
    }

    /** A change of the player's country still flagged as loading was cut off: the start is in error. */
    public void checkIfPlayerCountryLoadingInterrupted() {
        if (prefs().getBoolean("PlayerRestartLoadingStatus", false)) {
            setNewGameStartError(true);
        }
    }

    /**
     * True when a new game starts with a stored tutorial step that does not match the tutorial
     * setting (step 1 with the tutorial on, step 0 with it off).
     */
    public boolean isTutorialResetFailed() {
        if (!prefs().getBoolean("FirstStartStatus", true)) {
            return false;
        }
        int expectedStep = UserSettingsController.isLaunchTutorial() ? 1 : 0;
        return prefs().getInt("TutorialStep", 0) != expectedStep;
    }
}
