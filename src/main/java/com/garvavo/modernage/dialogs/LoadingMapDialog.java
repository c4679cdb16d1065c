package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.updated.LoadingProgressUpdated;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Covers the screen while the map is being opened. The map reports its loading progress through
 * LoadingProgressUpdated and closes the dialog when it has finished; timerClose sets a latest
 * closing time in case that never comes.
 */
public class LoadingMapDialog extends BaseFullScreenDialog implements LoadingProgressUpdated {

    /**
     * Cleared when the dialog has closed; a dialog no longer open is not shown again.
     */
    public boolean open;

    private volatile int progress;
    private ProgressBar progressBar;
    private OpenSansTextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        showProgress();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!open) {
            dismiss();
        }
    }

    public void updateProgressBar(int value) {
        // Progress only grows: the map's own reports may come before the activity's steps.
        progress = Math.max(progress, Math.min(100, value));
        GameEngineController.runOnUiThread(this::showProgress);
    }

    private void showProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public void timerClose(long delayMs) {
        TimerController.postDelayed(this::close, delayMs);
    }

    private void close() {
        open = false;
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void loadingProgressUpdated(int progress) {
        updateProgressBar(progress);
    }

    @Override
    public void loadingFinished() {
        GameEngineController.runOnUiThread(this::close);
    }
}
