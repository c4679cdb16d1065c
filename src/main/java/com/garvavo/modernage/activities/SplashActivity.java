/*
 * Binds the engine to this activity, then loads the game on a "GameLoading" thread. The engine
 * reports progress through the listener methods, which store the value and draw it on the UI
 * thread, and gameLoaded switches to MainActivity.
 */
package com.garvavo.modernage.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvavo.modernage.Constants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.RestartLoadingListener;

/**
 * The launcher. It binds the game engine to itself, loads the game off the UI thread while it
 * shows the progress, and opens the main screen once the game is loaded.
 */
public class SplashActivity extends AppCompatActivity implements RestartLoadingListener {

    private ProgressBar progressBar;
    private TextView progressText;
    private int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the launch time before loading starts.
        Constants.firstStartGame = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);

        // Must run before the thread starts, so that the argument-less getInstance on that thread
        // finds the instance.
        GameEngineController.getInstance(this);
        new Thread(() -> GameEngineController.getInstance().startGame(this, false, false),
                "GameLoading").start();
    }

    @Override
    public void onLoadingProgressChanged(int progress) {
        // Stored before posting, so showProgress reads the latest value.
        this.progress = progress;
        runOnUiThread(this::showProgress);
    }

    @Override
    public void addProgress(int add) {
        // Relative step: with progress at 40, addProgress(15) shows 55.
        onLoadingProgressChanged(progress + add);
    }

    @Override
    public void gameLoaded() {
        runOnUiThread(() -> {
            // Forces the bar to 100 before the screen switches; finish removes the splash from the
            // back stack.
            onLoadingProgressChanged(100);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }

    private void showProgress() {
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.splash_loading_progress, progress));
    }
}
