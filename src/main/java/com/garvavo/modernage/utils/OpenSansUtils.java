/*
 * Chooses and applies a TextView typeface from layout attributes. A font name from the
 * OpenSansTextView styleable and the standard android:textStyle are mapped to a bundled font
 * asset, which is loaded through FontCache.
 */
package com.garvavo.modernage.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvavo.modernage.R;

public class OpenSansUtils {

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.OpenSansTextView);

        // 1 is a position in the styleable array, so it follows the attribute order declared
        // there. The result is null when the attribute is absent.
        String fontName = attributeArray.getString(1);
        // This is read from the raw attribute set, so a textStyle supplied only by a style or
        // theme is not seen and NORMAL is used.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, fontName, textStyle);
        customFontTextView.setTypeface(customFont);

        attributeArray.recycle();
    }

    private static Typeface selectTypeface(Context context, String fontName, int textStyle) {

        if (fontName == null) {
            return null;
        }

        // The XML value must equal one of these string resources exactly; any other value yields
        // null.
        if (fontName.contentEquals(context.getString(R.string.font_name_source_yanonekaffeesatz))) {
            return FontCache.getTypeface(context, "fonts/yanone_kaffeesatz_bold.ttf");
        } else if (fontName.contentEquals(context.getString(R.string.font_name_source_open_sans_light))) {
            return FontCache.getTypeface(context, "fonts/open_sans_light.ttf");
        } else if (fontName.contentEquals(context.getString(R.string.font_name_source_open_sans))) {
            switch (textStyle) {
                case Typeface.NORMAL:
                    return FontCache.getTypeface(context,"fonts/open_sans_regular.ttf");
                case Typeface.BOLD:
                    return FontCache.getTypeface(context,"fonts/open_sans_bold.ttf");
                case Typeface.ITALIC:
                    return FontCache.getTypeface(context,"fonts/open_sans_italic.ttf");
                // Combined flags such as bold|italic (3) get the regular font.
                default:
                    return FontCache.getTypeface(context,"fonts/open_sans_regular.ttf");
            }
        } else if (fontName.contentEquals(context.getString(R.string.font_name_source_open_sans_semi))) {
            return FontCache.getTypeface(context, "fonts/open_sans_semibold.ttf");
        }

        return null;
    }
}
