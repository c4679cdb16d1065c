package com.garvavo.modernage.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * An OpenSansTextView whose letters get a dark outline, so they stay readable on any background.
 */
public class OutlineOpenSansTextView extends OpenSansTextView {

    private boolean drawingOutline;

    public OutlineOpenSansTextView(Context context) {
        super(context);
    }

    public OutlineOpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineOpenSansTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList textColor = getTextColors();
        Paint paint = getPaint();
        // The outline pass draws the same text stroked in black, then the fill pass draws over it.
        drawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getTextSize() / 8);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        drawingOutline = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw would otherwise redraw forever.
        if (!drawingOutline) {
            super.invalidate();
        }
    }
}
