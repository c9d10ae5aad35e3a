/*
 * Image view that shows an icon as its background, tinted with a color attribute.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bosch.si.boschapp.R;

public class BoschImageView extends AppCompatImageView {

    private boolean useTint;
    private int tintColor;

    public BoschImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    /**
     * An explicit drawable wins over the icon ordinal. The ordinal is mapped only when no drawable
     * is given, and a mapping of -1 leaves the background unset.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        Drawable iconDrawable = null;
        int color = 0;
        int ico = -1;

        TypedArray values = theme.obtainStyledAttributes(attrs, R.styleable.BoschImageView, 0, 0);

        try {
            iconDrawable =
                    values.getDrawable(R.styleable.BoschImageView_iconDrawable);
            color = values.getColor(R.styleable.BoschImageView_color, 0);
            ico = values.getInteger(R.styleable.BoschImageView_boschIcon, -1);
        } finally {
            values.recycle();
        }

        // The tint is kept and applied in onDraw, because the background here comes from a
        // resource and is tinted only after it is set.
        if (iconDrawable == null) {
            tintColor = color;
            useTint = true;

            if (ico > -1 && IconMapping.getDrawableRes(ico) != -1) {
                setBackgroundResource(IconMapping.getDrawableRes(ico));
            }

        } else {
            // A given drawable is tinted once now, and onDraw does not tint again.
            applyTint(iconDrawable.mutate(), color);
        }
    }

    private void applyTint(Drawable d, int color) {
        // A color of 0 (the default when the attribute is absent) means no tint, but the drawable
        // is still set as background.
        if (d != null && color != 0) {
            DrawableCompat.setTint(d, color);
        }
        setBackgroundDrawable(d);
    }

    /**
     * After each draw, the stored color is reapplied to a mutated background, so a later
     * background change still gets tinted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // re-apply the tint to the background after each draw
        if (useTint) {
            Drawable d = getBackground();
            if (d != null) {
                applyTint(d.mutate(), tintColor);
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
