/*
 * Shows cloud-save progress as a bar and a percentage, then a success or failure mark. Progress
 * may be reported from any thread: updateProgressBar clamps and stores the value in a volatile
 * field and posts the drawing to the UI thread. showResultAnimation fades in the mark and closes
 * the dialog 1.5 s later.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Progress of a save to the cloud. On success it shows the result mark for a moment and closes
 * itself; a failure is reported by the activity with another dialog.
 */
public class LoadingCloudSaveDialog extends BaseFullScreenDialog {

    /**
     * Volatile because it is written by the reporting thread and read when drawing on the UI
     * thread.
     */
    private volatile int progress;
    private ProgressBar progressBar;
    private OpenSansTextView progressText;
    private ImageView resultImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        // Not cancelable, so the user cannot close the dialog while the save runs.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_loading_cloud_save, container, false);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.cloud_save_in_progress);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        resultImage = view.findViewById(R.id.resultImage);
        resultImage.setVisibility(View.GONE);
        showProgress();
        return view;
    }

    public void updateProgressBar(int value) {
        // Clamped to 0..100: 130 is stored as 100, -5 as 0.
        progress = Math.max(0, Math.min(100, value));
        GameEngineController.runOnUiThread(this::showProgress);
    }

    private void showProgress() {
        // Before the view exists nothing is drawn; onCreateView calls this again, so a value
        // reported early still appears.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Shows a check mark (success) or a cross, then closes after 1.5 s.
     */
    public void showResultAnimation(boolean success) {
        // Without a view there is nothing to animate, so the dialog just closes.
        if (resultImage == null) {
            dismiss();
            return;
        }
        progressText.setText(success ? R.string.cloud_save_success : R.string.cloud_save_failed);
        resultImage.setImageResource(success ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete);
        resultImage.setVisibility(View.VISIBLE);
        resultImage.setAlpha(0f);
        resultImage.animate().alpha(1f).setDuration(500).start();
        // The mark fades in over 500 ms and stays visible until 1500 ms. The isAdded check keeps
        // the delayed dismiss from acting on a dialog that was already removed.
        TimerController.postDelayed(() -> {
            if (isAdded()) {
                dismiss();
            }
        }, 1500L);
    }
}
