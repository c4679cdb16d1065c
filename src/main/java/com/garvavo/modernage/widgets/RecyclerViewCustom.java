package com.garvavo.modernage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The HUD's resource toolbar list. It never takes the focus, so showing it does not scroll the
 * screen or open the keyboard.
 */
public class RecyclerViewCustom extends RecyclerView {

    public RecyclerViewCustom(Context context) {
        super(context);
        setFocusable(false);
    }

    public RecyclerViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    public RecyclerViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(false);
    }
}
