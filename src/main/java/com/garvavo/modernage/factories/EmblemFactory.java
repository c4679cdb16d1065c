/*
 * A lazily created singleton keeps one map from country id to Bitmap. Both accessors are
 * synchronized, so concurrent callers get the same instance and never load into the map at the
 * same time.
 */
package com.garvavo.modernage.factories;

import android.graphics.Bitmap;

import com.garvavo.modernage.utils.ResByName;

import java.util.HashMap;
import java.util.Map;

/**
 * Country emblems as bitmaps, each decoded once.
 */
public class EmblemFactory {

    private static EmblemFactory instance;

    private final Map<Integer, Bitmap> emblems = new HashMap<>();

    public static synchronized EmblemFactory ourInstance() {
        if (instance == null) {
            instance = new EmblemFactory();
        }
        return instance;
    }

    public synchronized Bitmap getEmblemById(int countryId) {
        Bitmap emblem = emblems.get(countryId);
        // If the loader gives null, the stored null looks like a miss, so the next call loads that
        // emblem again.
        if (emblem == null) {
            emblem = ResByName.countryEmblemById(countryId);
            emblems.put(countryId, emblem);
        }
        return emblem;
    }
}
