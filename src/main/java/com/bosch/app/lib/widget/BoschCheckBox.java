/*
 * Check box that sets its typeface to the regular font resource when constructed.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.bosch.si.boschapp.R;

public class BoschCheckBox extends AppCompatCheckBox {

    public BoschCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);

    }

    private void applyTypeface(Context context) {
        // With a null context no font is loaded and the inherited typeface stays.
        if (context != null) {
            setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, R.font.bosch_sans_regular));
        }
    }

}
