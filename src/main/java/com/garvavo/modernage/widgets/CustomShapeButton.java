package com.garvavo.modernage.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A toolbar button drawn by one of two bitmaps: the normal one, or the active one. A plain button
 * shows the active bitmap while it is pressed; a toggle button (the speed buttons) while it is
 * checked.
 */
public class CustomShapeButton extends AppCompatButton {

    private BitmapDrawable bitmapNormal;
    private BitmapDrawable bitmapActive;
    private boolean checked;
    private boolean toggle;

    public CustomShapeButton(Context context) {
        super(context);
    }

    public CustomShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShapeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmapNormal(BitmapDrawable bitmapNormal) {
        this.bitmapNormal = bitmapNormal;
        updateBackground();
    }

    public void setBitmapActive(BitmapDrawable bitmapActive) {
        this.bitmapActive = bitmapActive;
        updateBackground();
    }

    public void setToggle() {
        toggle = true;
        updateBackground();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!toggle) {
            updateBackground();
        }
    }

    private void updateBackground() {
        boolean active = toggle ? checked : isPressed();
        BitmapDrawable drawable = active && bitmapActive != null ? bitmapActive : bitmapNormal;
        if (drawable != null) {
            setBackground(drawable);
        }
    }
}
