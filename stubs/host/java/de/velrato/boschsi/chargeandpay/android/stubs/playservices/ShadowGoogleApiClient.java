/*
 * Stand-in for the device's Google Play services host (test classpath only): the connection of a
 * GoogleApiClient to Play services. connect() reports onConnected to the client's connection
 * callbacks on the main looper, as Play services does on a device; the client is connected from then on,
 * until disconnect() (a client disconnected before the report gets none).
 */
package de.velrato.boschsi.chargeandpay.android.stubs.playservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows the client that {@code GoogleApiClient.Builder.build()} makes (play-services-base 17). */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class ShadowGoogleApiClient {

    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connecting;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings,
            GoogleApiAvailability availability, Api.AbstractClientBuilder<?, ?> signInBuilder, Map<Api<?>, Boolean> apis,
            List<GoogleApiClient.ConnectionCallbacks> connectionCallbacks,
            List<GoogleApiClient.OnConnectionFailedListener> failedListeners, Map<Api.AnyClientKey<?>, Api.Client> clients,
            int autoManageId, int signInMode, ArrayList<?> apiCallbacks, boolean ignored) {
        // The failed listeners are dropped: unlike Play services on a device, this client never
        // reports onConnectionFailed.
        callbacks.addAll(connectionCallbacks);
    }

    @Implementation
    protected void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            connected = true;
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    @Implementation
    protected void disconnect() {
        connecting = false;
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }
}
