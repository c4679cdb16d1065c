package com.garvavo.modernage.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each loaded once.
 */
public class FontCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /** assetPath is relative to the assets folder, e.g. "fonts/open_sans_regular.ttf". */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
