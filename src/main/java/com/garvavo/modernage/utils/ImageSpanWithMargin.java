/*
 * An ImageSpan that can swap the bottom coordinate passed to drawing for that bottom scaled by a
 * stored ratio. The superclass then places the bitmap against the adjusted bottom.
 */
package com.garvavo.modernage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

public class ImageSpanWithMargin extends ImageSpan {

    /**
     * -1 means no ratio. The two constructors without a ratio leave it at -1, so drawing is
     * unchanged.
     */
    private float heightRatio = -1;

    public ImageSpanWithMargin(Context context, Bitmap b) {
        super(context, b);
    }

    public ImageSpanWithMargin(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public ImageSpanWithMargin(Context context, Bitmap b, float heightRatio) {
        super(context, b);
        this.heightRatio = heightRatio;
    }

    public ImageSpanWithMargin(Context context, Bitmap b, int verticalAlignment, float heightRatio) {
        super(context, b, verticalAlignment);
        this.heightRatio = heightRatio;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {

        // Example: a bottom of 100 with a ratio of 0.8 gives 80. If the drawable's bounds reach
        // 90, 90 is used instead, so the adjusted bottom is never below the image's own bottom
        // bound.
        int heightRatioAltered = (int) (bottom * heightRatio);
        if (heightRatio != -1
                && heightRatioAltered < getDrawable().getBounds().bottom) {
            bottom = getDrawable().getBounds().bottom;
        } else if (heightRatio != -1) {
            bottom = heightRatioAltered;
        }

        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
