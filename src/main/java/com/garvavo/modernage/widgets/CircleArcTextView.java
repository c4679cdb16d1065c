/*
 * Image view that draws an uppercase label along an upper circular arc, split onto two lines when
 * the label is long. init reads the attributes, and a global layout listener calls createPath once
 * sizes are known; onDraw builds the path itself if it is still missing. createPath sets up the
 * paint, split point and vertical offsets that onDraw uses to draw both lines on the same path.
 */
package com.garvavo.modernage.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.utils.FontCache;

import java.util.ArrayList;
import java.util.List;

public class CircleArcTextView extends AppCompatImageView {

    private Path path;
    private String text;
    private Paint textPaint;
    private int colorText;
    /**
     * Set by the layout listener so createPath runs only on the first layout pass; the listener
     * itself stays registered.
     */
    public boolean init;
    private float firstVOffset;
    private float lastVOffset;
    private String firstWord = "";
    private String lastWord = "";
    float hOffset = 0;
    /**
     * Adds the margin_38_dp dimension to both vertical offsets, and only takes effect if it is set
     * before createPath runs.
     */
    public boolean gemsRoyalV;

    public CircleArcTextView(Context context) {
        super(context);
    }

    public CircleArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleArcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleArcTextView);
        text = a.getText(0).toString().toUpperCase();
        // Index 0 is the label, uppercased; index 1 is the color, which defaults to -0x1, opaque
        // white in ARGB.
        colorText = a.getColor(1, -0x1);
        a.recycle();

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!init) {
                init = true;
                createPath(getWidth(), getHeight());
            }
        });
    }

    public void createPath(int width, int height) {
        boolean east = GameEngineController.getInstance().isEast();
        // Non-east labels longer than 32 characters scale down. A length of 40 gives 1.25, a
        // divider of about 39.5 instead of about 31.6, and a separator of 22 instead of 17.
        float scaleEast = east ? 1f : text.length() > 32 ? text.length() / 32f : 1;
        float textSizeDivider = 30.1f * scaleEast * 1.05f;
        float indexSeparator = 16f * scaleEast;
        int separator = (int)(indexSeparator*1.1);

        path = new Path();

        if (text.equals(GameEngineController.getString(R.string.gems_madness)) && GameEngineController.getString(R.string.curent_locale).equals("ar")){
            setRotation(-5);
            hOffset = width/20f;
        }

        // The arc runs from 230 to 310 degrees, measured clockwise from the right, so it spans the
        // top of the oval.
        path.addArc(new RectF(width / 9.13f, height / 13f, width / 1.125f, height / 2.81f), 230, 80);

        textPaint = new Paint();
        textPaint.setColor(colorText);
        textPaint.setTextSize(height / textSizeDivider);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontCache.getTypeface(getContext(), "fonts/open_sans_regular.ttf"));

        if (east){
            separator = 25;
        }

        // With separator 17, "ABC DEF GHI JKL MNO" has spaces at 3, 7, 11 and 15. The last one
        // below 17 gives "ABC DEF GHI JKL" and " MNO". If no space qualifies, the whole text stays
        // on the first line.
        if (text.length() >= separator) {
            firstWord = text;
            List<Integer> spaceIndexes = new ArrayList<>();

            int index = text.indexOf(" ");
            while (index >= 0) {
                spaceIndexes.add(index);
                index = text.indexOf(" ", index + 1);
            }

            // split at the last space that fits before the separator
            for (int i = spaceIndexes.size() - 1; i >= 0; i--) {
                if (spaceIndexes.get(i) < separator) {
                    firstWord = text.substring(0, spaceIndexes.get(i));
                    lastWord = text.substring(spaceIndexes.get(i));
                    break;
                }
            }

        } else {
            firstWord = text;
        }
        // spread the letters apart with spaces
        firstWord = firstWord.replace("", " ").trim();
        // trim also removes the leading space that lastWord keeps from the split.
        lastWord = lastWord.replace("", " ").trim();

        // A single line is lowered by height/33.72. With two lines the first sits on the arc and
        // the second lies height/18.74 below it.
        float yOffset = lastWord.equals("") ? height / 33.72f : 0f;

        firstVOffset = yOffset;
        lastVOffset = height / 18.74f;
        if (gemsRoyalV){
            firstVOffset += GameEngineController.getContext().getResources().getDimension(R.dimen.margin_38_dp);
            lastVOffset += GameEngineController.getContext().getResources().getDimension(R.dimen.margin_38_dp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
       if (path == null) {
            createPath(getWidth(), getHeight());
        }

        if (path != null) {
            canvas.drawTextOnPath(firstWord, path, hOffset, firstVOffset, textPaint);
            canvas.drawTextOnPath(lastWord, path, hOffset, lastVOffset, textPaint);
        }
    }

}
