/*
 * Pulses a map marker's alpha with an ease curve, posting each frame through a Handler, and starts
 * a new pulse after each one until stop is called.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.Marker;

/**
 * Animates a marker in pulses of one second, updating it every 5 ms until stopped.
 */
public final class MarkerAnimator {

    private final Handler handler;
    private final Marker marker;
    private final AccelerateDecelerateInterpolator interpolator;
    private boolean stopRequested;

    public MarkerAnimator(Marker marker) {
        this.marker = marker;
        // The Handler binds to the looper of the thread that constructs the animator, so every
        // marker update runs on that thread.
        handler = new Handler();
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void stop() {
        stopRequested = true;
    }

    public void animate() {
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startTime;
                float t = elapsed / 1000f;
                // The interpolator input runs 0.5, then 1, then 0.5 over one second, giving alpha
                // 0.5 at both ends and 1 at the midpoint; after one second it falls below 0.5.
                float v = interpolator.getInterpolation(1 - Math.abs(t - .5f));
                marker.setAlpha(v);

                // stopRequested is only checked when a pulse ends, where alpha is reset to 1.
                // Otherwise animate starts a fresh pulse with a new start time.
                if (v >= .5f) {
                    handler.postDelayed(this, 5);
                }else if(stopRequested) {
                    marker.setAlpha(1);
                }else{
                    animate();
                }
            }
        });
    }
}
