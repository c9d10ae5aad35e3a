package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;

/** Stand-in for the Places SDK autocomplete request (see PlacesClient). */
public final class FindAutocompletePredictionsRequest {

    private String query;
    private RectangularBounds locationBias;
    private TypeFilter typeFilter;
    private AutocompleteSessionToken sessionToken;

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public RectangularBounds getLocationBias() {
        return locationBias;
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setLocationBias(RectangularBounds bounds) {
            request.locationBias = bounds;
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            request.typeFilter = typeFilter;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            request.sessionToken = token;
            return this;
        }

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        /**
         * Returns the builder's single instance, so later setter calls still change it, unlike the
         * SDK's immutable request; the type filter and token are never read.
         */
        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
