package com.garvavo.modernage.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garvavo.modernage.R;

/**
 * A ministry department's funding bar: a row of segments, one per funding level. The committed
 * level is what the department has; a tap on a segment picks a new level, which stays pending
 * until applySegments commits it or cancelChanges drops it.
 */
public class CustomSeekBarView extends LinearLayout {

    private static final int SEGMENTS_MAX = 10;

    /**
     * Told the newly picked level on every tap.
     */
    public interface EventListener {
        void onLevelChanged(int value);
    }

    private int currentLevel;
    private int newLevel;
    private EventListener eventListener;

    public CustomSeekBarView(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < SEGMENTS_MAX; i++) {
            ImageView segment = new ImageView(context);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 0, 2, 0);
            segment.setLayoutParams(params);
            int level = i + 1;
            segment.setOnClickListener(v -> {
                newLevel = level;
                draw();
                if (eventListener != null) {
                    eventListener.onLevelChanged(level);
                }
            });
            addView(segment);
        }
    }

    public static int getSegmentsMax() {
        return SEGMENTS_MAX;
    }

    /**
     * Shows the committed level, and the pending one when it is not 0.
     */
    public void setSegments(short level, int pendingLevel) {
        currentLevel = level;
        newLevel = pendingLevel == 0 ? level : pendingLevel;
        draw();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    /**
     * How many levels the pending level lies above the committed one (negative below it).
     */
    public int getDifference() {
        return newLevel - currentLevel;
    }

    public void applySegments() {
        currentLevel = newLevel;
        draw();
    }

    public void cancelChanges() {
        newLevel = currentLevel;
        draw();
    }

    private void draw() {
        for (int i = 0; i < getChildCount(); i++) {
            int level = i + 1;
            int color;
            if (level <= Math.min(currentLevel, newLevel)) {
                color = R.color.colorGreen;
            } else if (level <= newLevel) {
                color = R.color.colorDarkGreen;
            } else if (level <= currentLevel) {
                color = R.color.colorRed;
            } else {
                color = R.color.colorLightGreyTransparent;
            }
            getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), color));
        }
    }
}
