package com.garvavo.modernage.utils;

import android.util.SparseArray;

import com.garvavo.modernage.interfaces.ConfirmPositive;

/**
 * Keeps actions under int ids so that they can travel in dialog arguments. Id 0 is never given
 * out and stands for "do nothing".
 */
public final class StorageListener {

    private static final ConfirmPositive NOTHING = () -> { };
    private static final SparseArray<ConfirmPositive> listeners = new SparseArray<>();
    private static int lastId;

    private StorageListener() {
    }

    public static synchronized int put(ConfirmPositive listener) {
        lastId++;
        listeners.put(lastId, listener);
        return lastId;
    }

    /** The action stored under id, or one doing nothing when none is. */
    public static synchronized ConfirmPositive get(int id) {
        return listeners.get(id, NOTHING);
    }

    public static synchronized void remove(int id) {
        listeners.remove(id);
    }
}
