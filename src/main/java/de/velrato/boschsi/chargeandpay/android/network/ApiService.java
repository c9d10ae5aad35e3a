/*
 * Declares the Retrofit endpoints of the charging backend, relative to the base URL that
 * ServiceFactory configures. ServiceFactory builds it on a client that adds an AuthInterceptor
 * when credentials are present, and request bodies are model objects turned into JSON by the Gson
 * converter. Each method only returns a Call, which the caller must execute or enqueue. Calls
 * typed Void discard any response body.
 */
package de.velrato.boschsi.chargeandpay.android.network;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChangeEMail;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.CustomerCompanyUser;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.EvseId;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStation;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStationEvseIds;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.MileageSave;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Password;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.PayPalAuthorization;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RFID;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RegistrationCompanyUser;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ResetPassword;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotFeedback;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationListItem;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.TariffV5;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.UserAccountType;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.AddPaymentOption;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.Adyen3DSResponse;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.PaymentOptions;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The REST API Service.
 */
public interface ApiService
{
    /**
     * Returns no body, so the response code alone tells whether the authenticated path answered.
     */
    @GET("authenticated/v2/ping")
    Call<Void> ping();

    /**
     * Sends no body; the identity comes from the client's auth interceptor, and the answer is
     * parsed into UserAccountType.
     */
    @GET("authenticated/v5/login")
    Call<UserAccountType> login();

    /**
     * The EVSE id travels twice, as the JSON body and as the {evseId} path segment, which Retrofit
     * URL-encodes.
     */
    @PUT("authenticated/v4/spot/start/{evseId}")
    Call<Void> startCharging(@Body EvseId evseId,
        @Path("evseId") String evseIdQr);

    /**
     * Same endpoint as startCharging plus a km query parameter; Retrofit leaves the parameter out
     * when mileage is null.
     */
    @PUT("authenticated/v4/spot/start/{evseId}")
    Call<Void> startChargingWithMileage(@Body EvseId evseId,
        @Path("evseId") String evseIdQr, @Query("km") String mileage);

    /**
     * Stop uses the v3 path while start uses v4; each version is part of its literal path, so
     * changing one leaves the others untouched.
     */
    @PUT("authenticated/v3/spot/stop/{evseId}")
    Call<Void> stopCharging(@Body EvseId evseId,
        @Path("evseId") String evseIdQr);

    /**
     * Lookup list for the car company choice during registration.
     */
    @GET("public/v4/registration/carcompanies")
    Call<List<SpinnerList>> getCarCompanies();

    @GET("public/countries")
    Call<List<SpinnerList>> getCountries();

    /**
     * The two-letter ISO country code goes in the path, e.g. "DE" requests public/languages/DE.
     */
    @GET("public/languages/{countryIso2Code}")
    Call<List<SpinnerList>> getLanguages(@Path("countryIso2Code") String iso);

    @POST("public/v4/registration")
    Call<Void> register(@Body Registration registration);

    /**
     * Company-car registration posts to its own path with a different body model than register.
     */
    @POST("public/v4/registration/companycar")
    Call<Void> registerCompanyCar(@Body RegistrationCompanyUser registrationCompanyUser);

    @POST("public/v2/customer/resetPassword")
    Call<Void> resetPassword(@Body ResetPassword resetPassword);

    @GET("authenticated/v2/customer")
    Call<Customer> getCustomer();

    /**
     * PUTs the whole Customer object to the same path getCustomer reads from.
     */
    @PUT("authenticated/v2/customer")
    Call<Void> updateCustomer(@Body Customer customer);

    @PUT("authenticated/v5/customer/email")
    Call<Void> changeEmail(@Body ChangeEMail changeEMail);

    @PUT("authenticated/v2/customer/password")
    Call<Void> changePassword(@Body Password password);

    /**
     * Company-car users are read from a separate v5 path into CustomerCompanyUser instead of
     * Customer.
     */
    @GET("authenticated/v5/customer/companycar")
    Call<CustomerCompanyUser> getCompanyCarUser();

    @GET("authenticated/v4/customer/processes")
    Call<List<ChargingProcess>> getChargingProcesses();

    /**
     * Returns a raw ResponseBody rather than a model, so reading and closing the body is left to
     * the caller.
     */
    @POST("authenticated/v5/customer/process/mileage")
    Call<ResponseBody> saveMileage(@Body MileageSave mileage);

    @GET("authenticated/v2/customer/rfids")
    Call<List<RFID>> getRfids();

    @DELETE("authenticated/v2/customer/rfid/{rfidNumber}")
    Call<Void> deleteRfid(@Path("rfidNumber") String oldRfidNumber);

    /**
     * The path holds the old card number that is replaced; the new values travel in the RFID body.
     */
    @PUT("authenticated/v2/customer/rfid/{rfidNumber}")
    Call<Void> updateRfid(@Body RFID rfid, @Path("rfidNumber") String oldRfidNumber);

    /**
     * Adds a payment option.
     *
     * @param addPaymentOption the payment option to add
     *
     * @return the 3DS information of the added payment option
     */
    @POST("authenticated/v5/customer/paymentOption")
    Call<Adyen3DSResponse> addPaymentOption(@Body AddPaymentOption addPaymentOption);

    /**
     * Sets a payment option as the default one.
     *
     * @param paymentOption the payment option data
     * @param paymentOptionId id of the payment option
     */
    @PUT("authenticated/v2/customer/paymentOption/{id}/default")
    Call<Void> setDefaultPaymentOption(@Body AddPaymentOption paymentOption,
        @Path("id") String paymentOptionId);

    /**
     * Sends the authorization object for the wallet-type payment option to a customer-scoped path.
     */
    @PUT("authenticated/v2/customer/paypal/authorization")
    Call<Void> updatePayPalAuthorization(@Body PayPalAuthorization authorization);

    @GET("authenticated/v2/customer/paymentOptions")
    Call<PaymentOptions> getPaymentOptions();

    /**
     * The option id is only in the path; the request has no body.
     */
    @DELETE("authenticated/v2/customer/paymentOption/{id}")
    Call<Void> deletePaymentOption(
        @Path("id") String paymentOptionId);

    /**
     * Returns full Station objects for the filter, while searchStationListView returns
     * StationListItem entries for the same filter type.
     */
    @POST("authenticated/v4/stations/search")
    Call<List<Station>> searchStations(@Body StationFilter stationFilter);

    @POST("authenticated/v5/stations/search/listView")
    Call<List<StationListItem>> searchStationListView(
        @Body StationFilter stationFilter);

    /**
     * Details for one charging point, keyed by its EVSE id in the path.
     */
    @GET("authenticated/v4/spot/details/{evseId}")
    Call<SpotDetails> getSpotDetails(
        @Path("evseId") String evseId);

    @POST("authenticated/v3/spot/feedback")
    Call<Void> sendSpotFeedback(@Body SpotFeedback spotFeedback);

    /**
     * Tariffs for one charging point, parsed into the v5 tariff model.
     */
    @GET("authenticated/v5/spot/tariffs/{evseId}")
    Call<TariffV5> getTariffs(@Path("evseId") String evseId);

    // favourites ----

    @POST("authenticated/favorite-stations")
    Call<Void> addFavouriteStations(@Body FavouriteChargingStationEvseIds stationEvseIds);

    @HTTP(method = "DELETE", path = "authenticated/favorite-stations", hasBody = true)
    Call<Void> deleteFavouriteStations(@Body FavouriteChargingStationEvseIds stationEvseIds);

    /**
     * Reads from the same path that the add and delete calls write to.
     */
    @GET("authenticated/favorite-stations")
    Call<List<FavouriteChargingStation>> getFavouriteStations();

    /**
     * Returns a single Boolean for all the ids sent in the body.
     */
    @POST("authenticated/favorite-stations/check")
    Call<Boolean> checkFavouriteStations(@Body FavouriteChargingStationEvseIds stationEvseIds);

    //opt-in consent

    @PUT("authenticated/v4/customer/optInConsent")
    Call<Void> updateOptInConsent(@Body OptInConsent optInConsent);

    /**
     * The consent type is sent as the type query parameter; updates are PUT to the same path.
     */
    @GET("authenticated/v4/customer/optInConsent")
    Call<OptInConsent> getOptInConsent(@Query("type") String consentType);
}
