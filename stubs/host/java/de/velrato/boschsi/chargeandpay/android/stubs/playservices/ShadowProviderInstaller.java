/*
 * Stand-in for the device's Google Play services host (test classpath only): Robolectric has no
 * Play services, so the security provider update it performs for the app always "succeeds" here.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.playservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    /**
     * Never throws the real one's Play services exceptions.
     */
    @Implementation
    protected static void installIfNeeded(Context context) {
    }

    /** Like the real one, answers later on the main thread. */
    @Implementation
    protected static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }
}
