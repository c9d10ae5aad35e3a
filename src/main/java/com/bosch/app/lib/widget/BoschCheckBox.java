package com.bosch.app.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.g;

import lib.ui.res.values.Fonts;

public class BoschCheckBox extends g {

    public BoschCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);

    }

    /**
     * Uses the regular font; with a null context the inherited typeface stays.
     */
    private void applyTypeface(Context context) {
        if (context != null) {
            setTypeface(j.f.d.c.f.b(context, Fonts.bosch_sans_regular));
        }
    }

}
