/*
 * Static map helpers for a GoogleMap. Route drawing runs from addRouteToMap through
 * toPolylineOptions, which walks the legs and steps of one route and turns each step's encoded
 * polyline into points with decodePolyline. The remaining helpers move the camera, format prices
 * in the device locale, turn a LatLng into "lat,lng" text and check whether a location provider is
 * on.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.GoogleDirectionRoutes;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.GoogleDirections;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.Legs;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.Steps;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class MapUtils {

    public static void moveCameraToLocation(com.google.android.gms.maps.GoogleMap googleMap, Location currentLocation) {
        // With no location yet, the camera stays where it is.
        if(currentLocation == null) {
            return;
        }
        LatLng currentLatlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // Animates to zoom level 16 centred on the given position.
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatlng, 16.0F));
        Log.d("info_lat_lng", "" + currentLatlng);
    }

    // Decodes an encoded polyline string into its list of coordinates
    public static List<LatLng> decodePolyline(final String encoded) {
        // Initial capacity only. Each point takes several characters, so length / 3 overestimates
        // the point count rather than causing repeated growth.
        List<LatLng> track = new ArrayList<LatLng>(encoded.length() / 3);
        // Each outer iteration reads one latitude value and then one longitude value. lat and lng
        // keep running totals because each encoded value is a delta from the previous point. A
        // string that ends in the middle of a value makes charAt throw.
        for (int i = 0, lat = 0, lng = 0; i < encoded.length(); ) {
            int result = 1;
            int shift = 0;
            int b;
            do {
                // Each character carries 5 bits. Starting result at 1 and subtracting 64 instead
                // of 63 adds 31 per continuation chunk and subtracts 1 on the last chunk, and
                // these offsets cancel the starting 1 exactly. Example: "?" gives b = -1 and
                // result 0; "@" gives b = 0 and result 1.
                b = encoded.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The low bit carries the sign. An odd result is negated with ~(result >> 1): 1 gives
            // -1 and 3 gives -2, while an even result is halved, so 4 gives 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            result = 1;
            shift = 0;
            do {
                b = encoded.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // Values are stored in units of 1e-5 degrees, so a running total of 5252000 becomes
            // 52.52.
            track.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return track;
    }

    public static com.google.android.gms.maps.model.PolylineOptions toPolylineOptions(GoogleDirections googleDirections, int index, final int color, final int width) {
        final com.google.android.gms.maps.model.PolylineOptions polylineOptions;
        ArrayList<GoogleDirectionRoutes> routes = googleDirections.getRoutes();
        // Returns null when there is no route at the requested index.
        if (routes == null || routes.size() <= 0 || index >= routes.size()) {
            return null;
        }

        polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
        polylineOptions.width(width);
        polylineOptions.color(color);
        // Side effect: the chosen route object inside googleDirections is tagged with the same
        // color.
        routes.get(index).setRouteColor(color);
        ArrayList<Legs> legs = routes.get(index).getLegs();

        // Points from every step of every leg are appended in order, forming one continuous line
        // for the whole route.
        for (int k = 0; k < legs.size(); k++) {
            ArrayList<Steps> steps = legs.get(k).getSteps();
            for (int l = 0; l < steps.size(); l++) {
                polylineOptions.addAll(decodePolyline(steps.get(l).getPolyline().points));
            }
        }
        return polylineOptions;
    }

    public static com.google.android.gms.maps.model.Polyline addRouteToMap(Context context, com.google.android.gms.maps.GoogleMap googlemap, GoogleDirections googleDirections) {
        // Returns null for a missing context or map, or for directions without routes.
        if (googleDirections == null || googleDirections.getRoutes().size() <= 0 || context == null || googlemap == null) {
            return null;
        }
        // Draws only the first route, in the theme's primary color with a width of 11.
        return googlemap.addPolyline(toPolylineOptions(googleDirections, 0, androidx.core.content.ContextCompat.getColor(context, R.color.color_theme_primary), 11));
    }

    public static String formatCurrency(String currencyCode, double value) {
        String formattedCurrency = "";
        try {
            // The default locale decides the separators and where the symbol goes. A non-empty
            // code replaces only the currency, so under de_DE, "EUR" and 12.5 give "12,50 €".
            final NumberFormat instance = NumberFormat.getCurrencyInstance(Locale.getDefault());

            if (!TextUtils.isEmpty(currencyCode)) {
                instance.setCurrency(Currency.getInstance(currencyCode));
            }
            formattedCurrency = instance.format(value);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return formattedCurrency;
    }

    public static String latLngToString(LatLng latLng) {
        try {
            // Example: 52.52 and 13.405 give "52.52,13.405". A null latLng throws inside the try
            // and yields "0.0,0.0".
            return String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
        } catch (Exception exception) {
            return "0.0,0.0";
        }
    }

    /**
     * True if either the network or the GPS provider is enabled. A null activity gives false.
     */
    public static boolean isLocationEnabled(Activity context) {
        if (context == null)
            return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
