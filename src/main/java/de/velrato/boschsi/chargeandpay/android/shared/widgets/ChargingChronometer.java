/*
 * A Chronometer whose stopCounting only halts the ticking display; the base time stays, so a later
 * start shows time since that base again.
 */
package de.velrato.boschsi.chargeandpay.android.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Chronometer of the charging timer screen.
 */
public class ChargingChronometer extends Chronometer {

    public ChargingChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopCounting() {
        stop();
    }
}
