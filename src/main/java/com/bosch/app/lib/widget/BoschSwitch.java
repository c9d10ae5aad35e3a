package com.bosch.app.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bosch.si.boschapp.R;

/**
 * Switch whose text uses the bosch_sans_regular font.
 */
public class BoschSwitch extends SwitchCompat {

    /**
     * Two-argument constructor used when the switch is inflated from XML, so the font from
     * R.font.bosch_sans_regular is applied to every switch declared in layouts.
     */
    public BoschSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    private void initTypeface(Context context) {
        if (context != null) {
            setTypeface(ResourcesCompat.getFont(context, R.font.bosch_sans_regular));
        }
    }

}
