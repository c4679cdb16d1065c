package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Full-screen progress of a game load or restart. The progress may be set before the dialog is
 * shown and from any thread; it is drawn once the view exists.
 */
public class LoadingDialog extends BaseFullScreenDialog {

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

    public int getProgress() {
        return progress;
    }

    /**
     * Kept within 0..100.
     */
    public void updateProgressBar(int value) {
        progress = Math.max(0, Math.min(100, value));
        GameEngineController.runOnUiThread(this::showProgress);
    }

    private void showProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }
}
