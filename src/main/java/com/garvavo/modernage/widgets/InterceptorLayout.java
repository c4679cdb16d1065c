package com.garvavo.modernage.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;

import java.util.List;

/**
 * The root frame of the screens and dialogs. While a tutorial step or a highlight is shown, it
 * lets a touch reach its children only inside the areas that InteractiveController and
 * HighlightController have opened (clickable controls, clickable and draggable views) and takes
 * every other touch itself.
 */
public class InterceptorLayout extends FrameLayout {

    private boolean interceptionEnabled = true;

    public InterceptorLayout(Context context) {
        super(context);
    }

    public InterceptorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptionEnabled(boolean interceptionEnabled) {
        this.interceptionEnabled = interceptionEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptionEnabled && isGuided() && !isAllowed((int) event.getRawX(), (int) event.getRawY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch taken by onInterceptTouchEvent ends here.
        return interceptionEnabled && isGuided() || super.onTouchEvent(event);
    }

    private boolean isGuided() {
        InteractiveController interactive = InteractiveController.getInstance();
        return interactive.getStep() != 0 || interactive.isAdditionalTutorialStarted()
                || !HighlightController.getInstance().isCloseHighlight();
    }

    private boolean isAllowed(int x, int y) {
        InteractiveController interactive = InteractiveController.getInstance();
        return contains(interactive.getClickableControls(), x, y)
                || contains(interactive.getClickableViews(), x, y)
                || contains(interactive.getDraggableViews(), x, y)
                || contains(HighlightController.getInstance().getClickableViews(), x, y);
    }

    private static boolean contains(List<Rect> rects, int x, int y) {
        for (Rect rect : rects) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
