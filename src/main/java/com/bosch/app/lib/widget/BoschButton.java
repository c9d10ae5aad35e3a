package com.bosch.app.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bosch.si.boschapp.R;

/**
 * Button component that can have an icon placed inside of it. In layout files the boschIcon attribute
 * takes the integer ordinal of the icon.
 */

public class BoschButton extends AppCompatButton {

    private int iconPadding;
    private Drawable icon;
    private int textWidth;

    public BoschButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * An iconDrawable attribute wins over the boschIcon ordinal. An ordinal of -1 means no icon,
     * and so does an ordinal that IconMapping maps to -1.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        Drawable iconDrawable = null;
        int icn = -1;

        Resources resources = context.getResources();
        iconPadding = resources.getDimensionPixelOffset(R.dimen.gu);


        Resources.Theme theme = context.getTheme();
        TypedArray values = theme.obtainStyledAttributes(attrs, R.styleable.BoschButton, 0, 0);
        try {

            iconDrawable =
                    values.getDrawable(R.styleable.BoschButton_iconDrawable);

            icn = values.getInteger(R.styleable.BoschButton_boschIcon, -1);

        } finally {
            values.recycle();
        }

        if (iconDrawable == null && icn >= 0) {
            int res = IconMapping.getDrawableRes(icn);
            iconDrawable =
                    res != -1 ? context.getDrawable(res) : null;
        }

        if (null != iconDrawable) {
            // Mutated so tinting does not change other users of the same drawable.
            icon = iconDrawable.mutate();
            if (null != icon) {

                // The icon tint follows the text color states.
                DrawableCompat.setTintList(icon, getTextColors());
                setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                // with no text, limit the width to the icon plus padding
                if (TextUtils.isEmpty(getText())) {
                    setMaxWidth(icon.getIntrinsicWidth() + 3 * iconPadding);
                }

                setCompoundDrawablePadding(iconPadding);
            }
        }
    }


    /**
     * Runs on each draw. Without text, 1.5 gu of padding per side matches the 3 gu allowed in
     * setMaxWidth; a gu of 8 gives 12.
     */
    private void positionIcon() {
        if (icon != null) {
            int leftOffset = 0;

            if (TextUtils.isEmpty(getText())) {
                int p = (int) (1.5 * iconPadding);
                setPadding(p, p, p, p);
            } else {
                // textWidth is the natural content width from onMeasure; 0 leaves the icon at the
                // left edge.
                if (textWidth > 0 && getWidth() > textWidth) {
                    int gravity = Gravity.getAbsoluteGravity(getGravity(), getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                    // LEFT and RIGHT (START and END resolved) share a bit with CENTER_HORIZONTAL, so
                    // they must be tested first. Otherwise they would match the center test.
                    if (gravity == Gravity.LEFT) {
                        leftOffset = 0;
                    } else if (gravity == Gravity.RIGHT) {
                        leftOffset = getWidth() - textWidth;
                    } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                        // For example, a width of 300 and a text width of 200 shift the icon by
                        // 50.
                        leftOffset = (getWidth() - textWidth) / 2;
                    }
                }

                icon.setBounds(leftOffset, 0, leftOffset + icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        positionIcon();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // If there is an icon and the width is exact, first measure the content
        // with an at-most spec to get its natural width.
        if (icon != null && widthMode == MeasureSpec.EXACTLY) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec);
            // Only refreshed for exact widths; otherwise the earlier value stays, which is 0 at
            // first.
            textWidth = getMeasuredWidth();
        }

        // The final measure uses the real spec, so the view still takes the exact width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
