/*
 * Makes a view blink by fading its opacity from fully visible to invisible and back on a linear
 * schedule; a null view is ignored.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationHelper {

    public AnimationHelper(final Context context) {

        // Nothing
    }

    public void blink(final View view) {

        if (view != null) {
            final Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            // The ten repeats add to the first run, so with REVERSE the alpha alternates between 1
            // and 0 over eleven 500 ms runs, about 5.5 seconds.
            animation.setRepeatCount(10);
            animation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(animation);
        }
    }


}
