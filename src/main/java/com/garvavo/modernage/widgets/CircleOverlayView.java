/*
 * Covers its whole area with a translucent black shade and cuts transparent rectangles and circles
 * in it where the given screen rects lie, each outlined by a yellow stroke. drawCircleForRect and
 * drawRectangleForRect copy the rects and start one endless pulse of the outline's alpha. clear
 * removes the holes, and stopAnimation freezes the outline fully opaque. onDraw converts every
 * stored screen rect into view coordinates on each frame.
 */
package com.garvavo.modernage.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial's and the highlight's shade: a dark layer over the screen with holes cut around
 * the views the player is to touch. The holes' frames pulse until stopAnimation.
 */
public class CircleOverlayView extends View {

    /**
     * An alpha of 170 out of 255 lets about a third of the content show through the shade.
     */
    private static final int SHADE_COLOR = Color.argb(170, 0, 0, 0);

    private final List<Rect> rectangles = new ArrayList<>();
    private final List<Rect> circles = new ArrayList<>();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated on each frame.
     */
    private final int[] location = new int[2];

    public CircleOverlayView(Context context) {
        super(context);
        init();
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Holes are cleared pixels, which needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // CLEAR makes the painted pixels fully transparent, so the shape erases the shade instead
        // of drawing on it.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStrokeWidth(4);
    }

    /**
     * The rect is in screen coordinates, as getGlobalVisibleRect gives it.
     */
    public void drawCircleForRect(Rect rect) {
        // The rect is copied, so later changes to the caller's Rect do not move the hole.
        circles.add(new Rect(rect));
        startAnimation();
    }

    public void drawRectangleForRect(Rect rect) {
        rectangles.add(new Rect(rect));
        startAnimation();
    }

    public void drawRectangleForRect(List<Rect> rects) {
        for (Rect rect : rects) {
            rectangles.add(new Rect(rect));
        }
        startAnimation();
    }

    public void clear() {
        rectangles.clear();
        circles.clear();
        invalidate();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        framePaint.setAlpha(255);
        invalidate();
    }

    private void startAnimation() {
        // Only one animator exists at a time; holes added later share the pulse that is already
        // running.
        if (animator == null) {
            // The alpha goes from 80 to 255 in 700 ms and then back again, so one full pulse lasts
            // 1.4 s.
            animator = ValueAnimator.ofInt(80, 255);
            animator.setDuration(700);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                framePaint.setAlpha((int) a.getAnimatedValue());
                invalidate();
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(SHADE_COLOR);
        getLocationOnScreen(location);
        for (Rect rect : rectangles) {
            RectF hole = new RectF(rect);
            // Shifts by the view's origin on screen: a hole at screen x 300 in a view placed at x
            // 40 is drawn at x 260.
            hole.offset(-location[0], -location[1]);
            canvas.drawRect(hole, holePaint);
            canvas.drawRect(hole, framePaint);
        }
        for (Rect rect : circles) {
            // The radius is half the longer side, so the circle spans it; a 120 by 80 rect gets a
            // radius of 60.
            float radius = Math.max(rect.width(), rect.height()) / 2f;
            float x = rect.exactCenterX() - location[0];
            float y = rect.exactCenterY() - location[1];
            canvas.drawCircle(x, y, radius, holePaint);
            canvas.drawCircle(x, y, radius, framePaint);
        }
    }
}
