package com.garvavo.modernage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garvavo.modernage.utils.OpenSansUtils;

import java.math.BigDecimal;

/**
 * A numeric input in the game's font: the amount of a build, draft or spy order.
 */
public class OpenSansEditText extends AppCompatEditText {

    public OpenSansEditText(Context context) {
        super(context);
    }

    public OpenSansEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }

    public OpenSansEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }

    /**
     * The typed amount; an empty or unreadable text counts as 0.
     */
    public BigDecimal getTextDecimal() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public void setText(BigDecimal value) {
        setText(value.toPlainString());
    }

    public void setDefaultTextOne() {
        setText(BigDecimal.ONE);
        setSelection(length());
    }

    /**
     * Sets the same text again, so text listeners recompute what depends on it.
     */
    public void updateText() {
        setText(getTextDecimal());
        setSelection(length());
    }
}
