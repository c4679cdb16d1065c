package com.garvavo.modernage.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The one-line news ticker: the text scrolls sideways (marquee) while the view is selected.
 */
public class NewsTextView extends OpenSansTextView {

    public NewsTextView(Context context) {
        super(context);
        init();
    }

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }
}
