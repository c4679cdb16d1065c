/*
 * Records tagged messages as Crashlytics log lines, each with the calling thread's name appended.
 * The user, main, timer and google variants also pass their text to log, which discards it.
 * getJumpMethod describes a call from one method to another using fixed positions in the current
 * stack trace.
 */
package com.garvavo.modernage.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.modernage.controllers.GameEngineController;

public class KievanLog {

    // Local output is switched off; messages are discarded.
    public static void log(String message) {
    }

    public static void error(String message) {
        // The thread name follows the text with no space, e.g. "ERROR: boom(main)".
        message = "ERROR: " + message + "(" + Thread.currentThread().getName() + ")";

        // Crashlytics log lines are attached to the next crash or non-fatal report rather than
        // sent on their own.
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void user(String message) {
        message = "USER: " + message + "(" + Thread.currentThread().getName() + ")";

        FirebaseCrashlytics.getInstance().log(message);

        log("Crashlytics " + message);
    }

    public static void main(String message) {
        message = "MAIN: " + message + "(" + Thread.currentThread().getName() + ")";

        FirebaseCrashlytics.getInstance().log(message);

        log("Crashlytics " + message);
    }

    public static void timer(String message) {
        message = "TIMER: " + message + "(" + Thread.currentThread().getName() + ")";

        FirebaseCrashlytics.getInstance().log(message);

        log("Crashlytics " + message);
    }

    public static void google(String message) {
        message = "GOOGLE SERVICES: " + message + "(" + Thread.currentThread().getName() + ")";

        FirebaseCrashlytics.getInstance().log(message);

        log("Crashlytics " + message);
    }

    public static void toast(String message) {
        // This only reaches the empty log, so the message is neither shown nor recorded.
        log("Toast: " + message);
    }

    private static void showToast(final String messageText) {
        Context context = GameEngineController.getContext();
        Toast.makeText(context, messageText, Toast.LENGTH_LONG);
    }

    private static String getPrevMethod() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 5 is one frame deeper than getCurrentMethod's index 4, so it names the caller of
        // the described method. The package prefix is stripped from class names.
        return stackTraceElements[5].getClassName().replace("com.garvavo.modernage.", "")
                + " -> "
                + stackTraceElements[5].getMethodName()
                + "(" + stackTraceElements[5].getLineNumber() + ")";
    }

    private static String getCurrentMethod() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        return stackTraceElements[4].getClassName().replace("com.garvavo.modernage.", "")
                + " -> "
                + stackTraceElements[4].getMethodName()
                + "(" + stackTraceElements[4].getLineNumber() + ")";
    }

    public static String getJumpMethod() {
        // Both helpers read fixed indices, so this must be called directly from the method being
        // traced. Any extra wrapper would shift both frames.
        return "Jump " + getPrevMethod() + " TO: " + getCurrentMethod();
    }
}
