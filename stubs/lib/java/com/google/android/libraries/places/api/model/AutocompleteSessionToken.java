package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Stand-in for the Places SDK session token (see net.PlacesClient). */
public final class AutocompleteSessionToken {

    private final String token = UUID.randomUUID().toString();

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return token;
    }
}
