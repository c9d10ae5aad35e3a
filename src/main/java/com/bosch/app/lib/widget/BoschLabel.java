/*
 * Text view that picks its typeface from an integer priority attribute read at construction.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bosch.si.boschapp.R;

/**
 * <p>Text view that switches to the bold font when its priority attribute is 1.
 */
public class BoschLabel extends AppCompatTextView {

    public BoschLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Priority defaults to 0 when the attribute is absent.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        int priority = 0;

        Resources.Theme theme = context.getTheme();
        TypedArray values = theme.obtainStyledAttributes(attrs, R.styleable.BoschLabel, 0, 0);
        try {

            priority = values.getInteger(R.styleable.BoschLabel_priority, 0);

        } finally {
            values.recycle();
        }

        // Any value other than 1 leaves the inherited typeface.
        if (priority == 1) {
            setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, R.font.bosch_sans_bold));
        }
    }
}
