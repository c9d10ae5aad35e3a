/*
 * Radio button that passes its context and attributes straight to the AppCompat radio button.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class BoschRadioButton extends AppCompatRadioButton {

    public BoschRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
