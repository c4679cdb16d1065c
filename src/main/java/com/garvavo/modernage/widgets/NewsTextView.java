package com.garvavo.modernage.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.garvavo.modernage.utils.ImageSpanWithMargin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one-line news ticker: the text scrolls sideways (marquee) while the view is selected (a
 * layout's android:maxLines makes it a message of that many lines instead). Each
 * "[img src=NAME/]" in a text set on it is drawn as the drawable NAME (a camel-case name such as
 * icOrderAttack names ic_order_attack), inline at the height of a line.
 */
public class NewsTextView extends OpenSansTextView {

    private static final Pattern IMAGE = Pattern.compile("\\[img src=(\\w+)/]");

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
        // a layout that sets android:maxLines asks for a message of several lines, not a ticker
        if (getMaxLines() != Integer.MAX_VALUE) {
            return;
        }
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Matcher matcher = text == null ? null : IMAGE.matcher(text);
        if (matcher == null || !matcher.find()) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        int last = 0;
        do {
            spanned.append(text.subSequence(last, matcher.start()));
            Drawable image = drawable(matcher.group(1));
            if (image == null) {
                spanned.append(matcher.group());
            } else {
                int size = getLineHeight();
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                image.setBounds(0, 0, size, size);
                image.draw(new Canvas(bitmap));
                spanned.append(" ", new ImageSpanWithMargin(getContext(), bitmap, ImageSpan.ALIGN_BOTTOM), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanned.append(' ');
            }
            last = matcher.end();
        } while (matcher.find());
        spanned.append(text.subSequence(last, text.length()));
        super.setText(spanned, BufferType.SPANNABLE);
    }

    /** The drawable of that name, or of its snake-case form; null when there is none. */
    private Drawable drawable(String name) {
        String packageName = getContext().getPackageName();
        int id = getResources().getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            id = getResources().getIdentifier(name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(), "drawable", packageName);
        }
        return id == 0 ? null : ContextCompat.getDrawable(getContext(), id);
    }
}
