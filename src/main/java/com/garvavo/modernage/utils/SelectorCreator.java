package com.garvavo.modernage.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button backgrounds made of bitmaps: a plain image and a pressed one.
 */
public class SelectorCreator {

    /** The image with its shade drawn over it. */
    public static Drawable combineDrawables(BitmapDrawable image, BitmapDrawable shade) {
        return new LayerDrawable(new Drawable[]{image, shade});
    }

    public static Drawable makeSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
