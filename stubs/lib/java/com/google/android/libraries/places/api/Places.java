package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Stand-in for the Google Places SDK entry point (com.google.android.libraries.places). Google's Maven
 * serves it only as 6.x, whose client talks to Google's Places server alone (not to be had here) and
 * which needs Compose and newer Play services than the app's: initialisation with an API key and a client that answers from a small made-up
 * list of places (see PlacesClient).
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        // Unlike the real client, this one never uses the key.
        return new PlacesClient();
    }
}
