package de.velrato.boschsi.chargeandpay.android.filter;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geocodes a place name in the background on each start of loading.
 */
public class AddressLoader extends AsyncTaskLoader<List<AddressWrapper>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AddressLoader.class);

    private final String locationName;
    private final int maxResults;

    /**
     * Held weakly, so the Geocoder may be rebuilt after it is collected.
     */
    private WeakReference<Geocoder> geocoderRef;

    /**
     * Instantiates a new Address loader.
     *
     * @param context  the context
     * @param locationName the location name
     * @param maxResults   the max results
     */
    public AddressLoader(Context context, String locationName, int maxResults) {
        super(context);

        this.locationName = locationName;
        this.maxResults = maxResults;
    }

    private List<AddressWrapper> toWrappers(List<Address> addresses) {
        if (addresses == null) {
            return null;
        }

        List<AddressWrapper> wrappers = new ArrayList<>();
        for (Address addr : addresses) {
            wrappers.add(new AddressWrapper(addr));
        }

        return wrappers;
    }

    /**
     * Returns {@link Geocoder#getFromLocationName(String, int)} converted to a list of
     * {@link AddressWrapper}
     *
     * @param locationName the location name
     * @param maxResults   the max results
     * @return the wrapped addresses, or null if the geocoder returned none
     */
    protected List<AddressWrapper> geocode(String locationName, int maxResults) throws IOException {
        return toWrappers(getGeocoder().getFromLocationName(locationName, maxResults));
    }

    /**
     * @return The {@link Geocoder} to use for {@link #loadInBackground()}.
     */
    protected Geocoder getGeocoder() {
        Geocoder geocoder = this.geocoderRef != null ? geocoderRef.get() : null;

        if (geocoder == null) {
            // Prefers the app's locale and falls back to the system default.
            Locale locale = AppHelper.getLocale(getContext());
            if(locale == null){
                locale = Locale.getDefault();
            }
            geocoder = new Geocoder(getContext().getApplicationContext(), locale);

            this.geocoderRef = new WeakReference<>(geocoder);
        }

        return geocoder;
    }

    @Override
    public List<AddressWrapper> loadInBackground() {
        try {
            List<AddressWrapper> result = geocode(locationName, maxResults);
            // A null geocoder result becomes an empty list; an IOException returns null, so
            // callers must handle both.
            return result == null ? new ArrayList<AddressWrapper>() : result;
        } catch (IOException ex) {
            LOGGER.error("", ex);
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start and never delivers a cached result.
        forceLoad();
    }
}
