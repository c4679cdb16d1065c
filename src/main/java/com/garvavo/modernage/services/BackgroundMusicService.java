package com.garvavo.modernage.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the game's music (the raw resource "background_music") in a loop while started.
 */
public class BackgroundMusicService extends Service {

    private static final float VOLUME = 0.5f;

    /** True while the service is not running, so the music has to be started again. */
    public static boolean destroyServise = true;

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        destroyServise = false;
        int music = getResources().getIdentifier("background_music", "raw", getPackageName());
        if (music != 0) {
            player = MediaPlayer.create(this, music);
        }
        if (player != null) {
            player.setLooping(true);
            player.setVolume(VOLUME, VOLUME);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            stopSelf();
        } else if (!player.isPlaying()) {
            player.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        destroyServise = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
