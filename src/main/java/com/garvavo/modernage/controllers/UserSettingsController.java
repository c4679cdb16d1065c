package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvavo.modernage.controllers3DBattle.Save3DGameController;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.services.BackgroundMusicService;
import com.garvavo.modernage.utils.KievanLog;

import java.util.GregorianCalendar;

/**
 * The player's settings, kept in the "UserSettingsController" preferences: music, tutorial, HD
 * graphics, personalised ads, translation rating, the three resource cells of the toolbar, the
 * come-back bonus dates and the state of an interrupted 3D battle. It also starts and stops the
 * background music service.
 */
public class UserSettingsController {

    private static final int TOOLBAR_CELLS = 3;

    /** Set when a screen must re-read the settings (and restart the music) on its next resume. */
    public static boolean settingsReloadPending;

    private static UserSettingsController ourInstance;

    private static boolean playMusic = true;
    private static boolean flagPlayMusic;
    private static boolean launchTutorial = true;
    private static boolean highQualityGraphics;
    private static boolean turnOffPersonalizedAds;
    private static float assessTranslation;
    private static final Enum[] resToolbar = new Enum[TOOLBAR_CELLS];
    private static GregorianCalendar isStartDate;

    private UserSettingsController() {
    }

    public static UserSettingsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserSettingsController();
        }
        return ourInstance;
    }

    private static SharedPreferences prefs() {
        return GameEngineController.getSharedUser();
    }

    /**
     * Reads every setting from the preferences. Music stopped only for a call or a store visit is
     * switched back on, and the music starts when it should play but the service is not running.
     */
    public static void init() {
        SharedPreferences prefs = prefs();
        playMusic = prefs.getBoolean("PlayMusic", true);
        flagPlayMusic = prefs.getBoolean("FlagPlayMusic", false);
        launchTutorial = prefs.getBoolean("LaunchTutorial", true);
        highQualityGraphics = prefs.getBoolean("HighQualityGraphics", false);
        turnOffPersonalizedAds = prefs.getBoolean("TurnOffPersonalizedAds", false);
        assessTranslation = prefs.getFloat("AssessTranslation", 0f);
        Enum[] defaults = {FossilBuildingType.SAWMILL, FossilBuildingType.QUARRY, FossilBuildingType.IRON_MINE};
        for (int i = 0; i < TOOLBAR_CELLS; i++) {
            resToolbar[i] = readEnum(prefs.getString("ResToolbar" + i, null), defaults[i]);
        }
        if (flagPlayMusic) {
            flagPlayMusic = false;
            playMusic = true;
            storeUserSettings();
        }
        if (playMusic && BackgroundMusicService.destroyServise) {
            playBackgroundMusic();
        }
    }

    /** Writes every setting to the preferences. */
    public static void storeUserSettings() {
        SharedPreferences.Editor editor = prefs().edit()
                .putBoolean("PlayMusic", playMusic)
                .putBoolean("FlagPlayMusic", flagPlayMusic)
                .putBoolean("LaunchTutorial", launchTutorial)
                .putBoolean("HighQualityGraphics", highQualityGraphics)
                .putBoolean("TurnOffPersonalizedAds", turnOffPersonalizedAds)
                .putFloat("AssessTranslation", assessTranslation);
        for (int i = 0; i < TOOLBAR_CELLS; i++) {
            if (resToolbar[i] != null) {
                editor.putString("ResToolbar" + i, resToolbar[i].getDeclaringClass().getName() + ":" + resToolbar[i].name());
            }
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private static Enum readEnum(String stored, Enum fallback) {
        if (stored == null) {
            return fallback;
        }
        try {
            String[] parts = stored.split(":");
            return Enum.valueOf((Class<? extends Enum>) Class.forName(parts[0]), parts[1]);
        } catch (ClassNotFoundException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return fallback;
        }
    }

    /** The app leaves the foreground: the music stops, the setting stays. */
    public static void close() {
        stopBackgroundMusic();
    }

    public static void playBackgroundMusic() {
        Context context = GameEngineController.getContext();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, BackgroundMusicService.class));
        } catch (IllegalStateException e) {
            // Services cannot be started from the background.
            KievanLog.main("UserSettingsController -> music not started: " + e.getMessage());
        }
    }

    public static void stopBackgroundMusic() {
        Context context = GameEngineController.getContext();
        if (context != null) {
            context.stopService(new Intent(context, BackgroundMusicService.class));
        }
    }

    public static boolean isPlayMusic() {
        return playMusic;
    }

    /** Changes the setting and starts or stops the music with it. */
    public static void setPlayMusic(boolean play) {
        playMusic = play;
        if (play) {
            playBackgroundMusic();
        } else {
            stopBackgroundMusic();
        }
    }

    /** Remembers that the music was switched off only for a while, so init switches it back on. */
    public static void setFlagPlayMusic(boolean flag) {
        flagPlayMusic = flag;
        prefs().edit().putBoolean("FlagPlayMusic", flag).apply();
    }

    public static boolean isLaunchTutorial() {
        return launchTutorial;
    }

    public static void setLaunchTutorial(boolean launch) {
        launchTutorial = launch;
        storeUserSettings();
    }

    public static boolean isHighQualityGraphics() {
        return highQualityGraphics;
    }

    public static void setHighQualityGraphics(boolean highQuality) {
        highQualityGraphics = highQuality;
        storeUserSettings();
    }

    public static boolean isTurnOffPersonalizedAds() {
        return turnOffPersonalizedAds;
    }

    public static void setTurnOffPersonalizedAds(boolean turnOff) {
        turnOffPersonalizedAds = turnOff;
        storeUserSettings();
    }

    public static float getAssessTranslation() {
        return assessTranslation;
    }

    public static void setAssessTranslation(float assess) {
        assessTranslation = assess;
        storeUserSettings();
    }

    /** The resource shown in the given toolbar cell (1..3). */
    public static Enum getResToolbar(int cell) {
        return resToolbar[cell - 1];
    }

    public static void setResToolbar(int cell, Enum type) {
        resToolbar[cell - 1] = type;
        storeUserSettings();
    }

    /** The moment the daily come-back bonus was last claimed; a new copy on every call. */
    public static GregorianCalendar getUserFirstStartDate() {
        long millis = prefs().getLong("FirstStartDate", -1L);
        if (millis < 0) {
            return null;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static GregorianCalendar getIsStartDate() {
        return isStartDate;
    }

    public static void setIsStartDate(GregorianCalendar date) {
        isStartDate = date;
    }

    /** Stores the claim moment set by setIsStartDate. */
    public static void SaveFirstDate() {
        if (isStartDate != null) {
            prefs().edit().putLong("FirstStartDate", isStartDate.getTimeInMillis()).apply();
        }
    }

    /** Stores the bonus clock's "now", so a wrong device time can be told on the next start. */
    public static void SaveNowDate(GregorianCalendar now) {
        if (now != null && GameEngineController.getContext() != null) {
            prefs().edit().putLong("NowDate", now.getTimeInMillis()).apply();
        }
    }

    /** The selected cell of the 3D battle field, (-1, -1) for none. */
    public static void saveSelectedCell(int x, int y) {
        prefs().edit().putInt("SelectedCellX", x).putInt("SelectedCellY", y).apply();
    }

    public boolean is3DTutorialEnd() {
        return prefs().getBoolean("Tutorial3DEnd", false);
    }

    public void setSaveTutorialEnd(boolean end) {
        prefs().edit().putBoolean("Tutorial3DEnd", end).apply();
    }

    /** True while a 3D battle was left open and has to be restored. */
    public boolean getMapOpen() {
        return prefs().getBoolean("MapOpen", false);
    }

    /** Records whether a 3D battle is open, and for which invasion. */
    public void setMapOpen(boolean open, int invasionId) {
        prefs().edit().putBoolean("MapOpen", open).putInt("InvasionId", invasionId).apply();
    }

    public int getInvasionId() {
        return prefs().getInt("InvasionId", 0);
    }

    public int getCountDetachmentsOnStart() {
        return prefs().getInt("CountDetachmentsOnStart", 0);
    }

    public void setCountDetachmentsOnStart(int count) {
        prefs().edit().putInt("CountDetachmentsOnStart", count).apply();
    }

    public boolean getButtonPressStart() {
        return prefs().getBoolean("ButtonPressStart", false);
    }

    /** Whether the player has started the 3D battle (the bot acts only then). */
    public void setButtonPressStart(boolean pressed) {
        prefs().edit().putBoolean("ButtonPressStart", pressed).apply();
    }

    /** Whose turn it is in the saved 3D battle: true for the player. */
    public boolean getQueue() {
        return prefs().getBoolean("QueuePlayer", true);
    }

    public void setQueue(boolean queuePlayer) {
        prefs().edit().putBoolean("QueuePlayer", queuePlayer).apply();
    }

    /** The detachment the bot attacks in the saved 3D battle, -1 for none. */
    public int getTargetBot() {
        return prefs().getInt("TargetBot", -1);
    }

    public void setTargetBot(int detachmentIndex) {
        prefs().edit().putInt("TargetBot", detachmentIndex).apply();
    }

    /** The 3D battle state to restore, when a battle was left open. */
    public Save3DGameController getSave3DGame() {
        return getMapOpen() ? Save3DGameController.ourInstance() : null;
    }
}
