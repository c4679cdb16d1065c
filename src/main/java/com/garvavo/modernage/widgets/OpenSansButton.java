package com.garvavo.modernage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garvavo.modernage.utils.OpenSansUtils;

/**
 * A Button in the font that its fontName attribute (or the theme's) names.
 */
public class OpenSansButton extends AppCompatButton {

    public OpenSansButton(Context context) {
        super(context);
    }

    public OpenSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }

    public OpenSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }
}
