package com.garvavo.modernage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The trade form's product and country picker: a drop-down spinner whose adapter's first row is
 * the header of the list.
 */
public class SpinnerWithHeader extends AppCompatSpinner {

    public SpinnerWithHeader(Context context) {
        super(context);
    }

    public SpinnerWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
