/*
 * Expands a hidden LinearLayout with a height animation. It first measures the view's full height,
 * shrinks it to one pixel and makes it visible. It then grows the layout height each frame until
 * the height returns to wrap-content.
 */
package com.garvavo.modernage.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class AnimationHelper {

    private static final int DURATION_MS = 250;

    /** Shows a collapsed view by growing its height from 0 to its measured height. */
    public static void expand(final LinearLayout view) {
        // The view is measured against the parent's current width, so the parent must already be
        // laid out. Height is left unconstrained to get the full content height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, a target of 200 at time 0.5 gives 100. At the end, WRAP_CONTENT
                // lets later content changes resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }
}
