/*
 * Static helpers that start or clear view animations on a floating action button and remove map
 * markers. They keep no state, so each call stands alone and the caller supplies the context used
 * to load the animation resources.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bosch.si.boschapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FabAnimations {

    public static void stopAnimation(FloatingActionButton fab) {
        // Cancels whatever animation is running, for example one started by hideFab or rotateFab.
        fab.clearAnimation();
    }

    public static void hideFab(Context context, FloatingActionButton fab) {
        Animation hideFab = AnimationUtils.loadAnimation(context, R.anim.fab_hide);
        // Setting the button's own layout params again makes the view request a fresh layout
        // before the hide animation starts.
        fab.setLayoutParams(fab.getLayoutParams());
        fab.startAnimation(hideFab);
        // Clicks are turned off at once, while the hide animation is still running.
        fab.setClickable(false);
    }

    public static void rotateFab(Context context, FloatingActionButton fab) {
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point);
        fab.startAnimation(rotateAnim);
    }

    /**
     * Calls remove() on every marker in the list. The list itself is left unchanged, so callers clear
     * it themselves if needed.
     */
    public static void removeMarkers(ArrayList<com.google.android.gms.maps.model.Marker> markersList) {
        for (com.google.android.gms.maps.model.Marker marker : markersList) {
            marker.remove();
        }
    }
}
