// Stand-in for Firebase Crashlytics (firebase-crashlytics is not usable here): keeps the custom
// keys and log lines in memory, as the real SDK does until a crash report is sent, and writes
// each of them to the Android log under the tag "Crashlytics". Nothing is ever uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void log(String message) {
        logLines.add(message);
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, int value) {
        putKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, long value) {
        putKey(key, Long.toString(value));
    }

    public void setCustomKey(String key, float value) {
        putKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, double value) {
        putKey(key, Double.toString(value));
    }

    private synchronized void putKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }
}
