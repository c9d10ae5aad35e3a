/*
 * Draws the seek bar and then writes the current progress as centred text above the thumb. The
 * constructor makes room for that text by enlarging the top padding, and onDraw places the label
 * at the thumb's horizontal centre.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slider that shows its current value as a label above the thumb.
 */
public class BoschSlider extends AppCompatSeekBar {

    /**
     * One paint is shared by the constructor, which sizes the padding from it, and by onDraw,
     * which draws with it.
     */
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoschSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // 14 is converted to pixels with the scaled density, e.g. a density of 2 gives 28 px.
        labelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // The extra top padding is 1.5 times the text size, e.g. 42 px for 28 px text, so the
        // label has room above the bar.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (labelPaint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb's bounds are measured from the left padding edge, so adding getPaddingLeft
        // gives a canvas x coordinate; without a thumb the label sits at the padding edge.
        float x = getPaddingLeft() + (getThumb() != null ? getThumb().getBounds().exactCenterX() : 0);
        // The baseline y equals the text size, so the label falls inside the extra top padding.
        canvas.drawText(String.valueOf(getProgress()), x, labelPaint.getTextSize(), labelPaint);
    }
}
