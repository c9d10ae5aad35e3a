package com.google.android.libraries.places.api.net;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Places SDK client. It answers autocomplete and place-details requests from a
 * small made-up list of places: a prediction matches when every word of the query occurs in the
 * place's text; with a location bias the nearest places come first.
 */
public class PlacesClient {

    static final List<Place> PLACES = Arrays.asList(
            new Place("p-berlin-alex", "Alexanderplatz", "Alexanderplatz, 10178 Berlin, Germany", 52.5219, 13.4132),
            new Place("p-berlin-tor", "Brandenburger Tor", "Pariser Platz, 10117 Berlin, Germany", 52.5163, 13.3777),
            new Place("p-berlin-hbf", "Berlin Hauptbahnhof", "Europaplatz 1, 10557 Berlin, Germany", 52.5251, 13.3694),
            new Place("p-stuttgart-schloss", "Schlossplatz", "Schlossplatz, 70173 Stuttgart, Germany", 48.7784, 9.1800),
            new Place("p-stuttgart-hbf", "Stuttgart Hauptbahnhof", "Arnulf-Klett-Platz 2, 70173 Stuttgart, Germany", 48.7840, 9.1815),
            new Place("p-muenchen-marien", "Marienplatz", "Marienplatz, 80331 München, Germany", 48.1374, 11.5755),
            new Place("p-paris-concorde", "Place de la Concorde", "Place de la Concorde, 75008 Paris, France", 48.8656, 2.3212));

    /**
     * Answers at once from PLACES through Tasks.forResult, with no network call, and ignores the
     * type filter and session token; in the SDK, PlacesClient is an interface backed by the
     * service.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<Place> hits = new ArrayList<>();
        for (Place place : PLACES) {
            String text = (place.getName() + ", " + place.getAddress()).toLowerCase(Locale.ROOT);
            boolean all = !query.isEmpty();
            for (String word : query.split("[\\s,]+")) {
                all &= text.contains(word);
            }
            if (all) {
                hits.add(place);
            }
        }
        RectangularBounds bias = request.getLocationBias();
        if (bias != null) {
            LatLng c = new LatLng((bias.getSouthwest().latitude + bias.getNortheast().latitude) / 2,
                    (bias.getSouthwest().longitude + bias.getNortheast().longitude) / 2);
            hits.sort(Comparator.comparingDouble(p -> distance(c, p.getLatLng())));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : hits) {
            predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getName() + ", " + place.getAddress(), query));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : PLACES) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        // An unknown id fails with IllegalArgumentException here, where the SDK fails with an
        // ApiException.
        return Tasks.forException(new IllegalArgumentException("NOT_FOUND: " + request.getPlaceId()));
    }

    private static float distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }
}
