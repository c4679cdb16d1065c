package com.garvavo.modernage.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated taps: after a click the listener stays locked for
 * LOCK_MS (or until reset()), and a click anywhere locks every listener for GLOBAL_LOCK_MS.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

    private static final long LOCK_MS = 1500;
    private static final long GLOBAL_LOCK_MS = 500;
    private static final long RESTART_LOCK_MS = 2000;
    private static long globalLockedUntil;

    private long lockedUntil;

    public abstract void onOneClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now < lockedUntil || now < globalLockedUntil) {
            return;
        }
        lockedUntil = now + LOCK_MS;
        globalLockedUntil = now + GLOBAL_LOCK_MS;
        onOneClick(view);
    }

    /** Accepts the next click on this listener at once. */
    public void reset() {
        lockedUntil = 0;
    }

    /** Accepts clicks on this listener again after the short global lock. */
    public void delayedReset() {
        new Handler(Looper.getMainLooper()).postDelayed(this::reset, GLOBAL_LOCK_MS);
    }

    /** Blocks all listeners for a moment, e.g. while another screen opens. */
    public static void globalClick() {
        globalClick(false);
    }

    /** A restart blocks all listeners longer than a screen change. */
    public static void globalClick(boolean restart) {
        globalLockedUntil = SystemClock.elapsedRealtime() + (restart ? RESTART_LOCK_MS : GLOBAL_LOCK_MS);
    }
}
