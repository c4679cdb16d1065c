/*
 * Provides the base for full-screen dialogs, which size their window to MATCH_PARENT in onStart
 * and stay registered with UpdatesListener from onStart to onStop. Subclasses call
 * onCreateViewTheme while creating their view to drop the title and clear the background, and set
 * clicked to stop a later cancel from reaching DialogFragment. show and dismiss tolerate calls
 * made after the activity state was saved, logging instead of throwing.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvavo.modernage.R;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

public class BaseFullScreenDialog extends DialogFragment {

    /**
     * Once a subclass sets this, onCancel no longer forwards cancels to DialogFragment.
     */
    protected boolean clicked = false;

    @Override
    public void onStart() {
        super.onStart();
        UpdatesListener.add(this);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    public void onCreateViewTheme() {
        // Needs getDialog() to be non-null; requestWindowFeature only works before the dialog's
        // content is set, so this belongs in view creation.
        Window window = getDialog().getWindow();
        if (window != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fragment state is not saved
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // commit throws IllegalStateException after the activity state is saved; the dialog is
            // then not shown and the error is logged.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            KievanLog.main("GemsMadnessDialog internal exception: " + e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel after a click is swallowed, so DialogFragment's cancel handling does not run.
        if (!clicked) {
            super.onCancel(dialog);
        }
    }

    @Override
    public void dismiss() {
        // Outside the resumed state a normal dismiss may throw on saved state, so losing state is
        // accepted and logged.
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissAllowingStateLoss();
            KievanLog.error(KievanLog.getJumpMethod() + " in illegal state, cancel");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the instance added in onStart.
        UpdatesListener.remove(this);
    }
}
