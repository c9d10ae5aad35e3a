package de.velrato.boschsi.chargeandpay.android.network;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.GoogleDirections;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.AroundMe;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * One interface for two base URLs: getDirections is used with the directions URL and
 * getNearbyPlaces with the places URL, so each one only works with the service built for it.
 */
public interface MapsService
{
    /**
     * Get path between source and destination coordinates
     *
     * @param src  source coordinates
     * @param dest destination coordinates
     * @return object which represents path
     */
    @GET("json")
    Call<GoogleDirections> getDirections(
        @Query("origin") String src, @Query("destination") String dest,
        @Query("sensor") boolean sensor, @Query("units") String measurement,
        @Query("mode") String mode, @Query("alternatives") boolean showAlternative,
        @Query("key") String key);

    /**
     * Get nearby places
     *
     * @param location Point-location around which near-by places to be search.
     * @param kMetres  Radius around the given point
     * @return collection of nearby places
     */
    @GET("nearbysearch/json")
    Call<AroundMe> getNearbyPlaces(
        @Query("location") String location,
        @Query("types") String acceptibleTypes,
        @Query("radius") int kMetres,
        @Query("sensor") boolean sensor,
        @Query("key") String key);
}
