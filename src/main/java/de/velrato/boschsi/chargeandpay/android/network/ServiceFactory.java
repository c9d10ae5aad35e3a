/*
 * Builds Retrofit services for three targets, the main API, the feedback service and the maps and
 * places endpoints, each with a Gson converter and a base URL from UrlProvider. Two OkHttp builder
 * helpers set JSON headers; the base variant used for the API and feedback also adds a User-Agent
 * and rebuilds the request with its original method and body, and the authenticated clients then
 * add an AuthInterceptor. createApiService reads credentials from UserPreferences when it runs,
 * while createCredentialApiService takes them as arguments. Each client gets 60-second connect and
 * read timeouts, and each call builds a new client and Retrofit instance.
 */
package de.velrato.boschsi.chargeandpay.android.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.network.auth.AuthInterceptor;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The factory to create services.
 */
public abstract class ServiceFactory
{
    private static final Logger logger = LoggerFactory.getLogger(ServiceFactory.class);

    /**
     * Uses the authenticated client, so any stored credentials are also sent to the feedback base
     * URL.
     */
    public static FeedbackService createFeedbackService(final Context context)
    {
        OkHttpClient httpClient = createAuthenticatedHttpClient(context);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(UrlProvider.getFeedbackServiceUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);

        return builder.build().create(FeedbackService.class);
    }

    /**
     * Directions and places share MapsService but differ in base URL, so each returned object
     * should only be used for the method whose path matches its base.
     */
    public static MapsService createMapsService(final Context context)
    {
        OkHttpClient httpClient = createHttpClient();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(UrlProvider.getGoogleDirectionsUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);

        return builder.build().create(MapsService.class);
    }

    /**
     * Returns MapsService pointed at the places base URL, where the nearbysearch path resolves.
     */
    public static MapsService createPlacesService(final Context context)
    {
        OkHttpClient httpClient = createHttpClient();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(UrlProvider.getGooglePlacesUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);

        return builder.build().create(MapsService.class);
    }

    /**
     * Client for the map endpoints: JSON headers only, with no User-Agent and no auth.
     */
    private static OkHttpClient createHttpClient()
    {
        OkHttpClient.Builder okHttpClientBuilder = createHttpClientBuilder();

        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(60L, TimeUnit.SECONDS);

        return okHttpClientBuilder.build();
    }

    private static OkHttpClient.Builder createHttpClientBuilder()
    {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the logging interceptor in the chain but logs nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // set request header
        Interceptor headerInterceptor = new Interceptor()
        {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                // header() replaces any earlier value of that name instead of adding a second one.
                requestBuilder.header("Content-Type", "application/json; charset=utf-8");
                // Language code of the device's default locale at request time, e.g. "de" for
                // German.
                requestBuilder.header("Accept-Language", Locale.getDefault().getLanguage());
                requestBuilder.header("Accept", "application/json");
                requestBuilder.header("Content-Encoding", "gzip");

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };

        // Application interceptors run in the order added, so the logger sees each request before
        // the header interceptor changes it.
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        okHttpClientBuilder.addInterceptor(headerInterceptor);

        return okHttpClientBuilder;
    }

    private static OkHttpClient createAuthenticatedHttpClient(final Context context)
    {
        OkHttpClient.Builder okHttpClientBuilder = createBaseHttpClientBuilder(context);

        // add auth
        UserPreferences preferences = new UserPreferences(context);
        // Credentials are read once, when the client is built; a service built before login keeps
        // sending no auth, so a new service must be created after credentials change.
        if (preferences.hasCredentials())
        {
            okHttpClientBuilder.addInterceptor(new AuthInterceptor(preferences.getUsername(), preferences
                    .getPassword()));
        }

        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(60L, TimeUnit.SECONDS);

        return okHttpClientBuilder.build();
    }

    private static OkHttpClient createCredentialHttpClient(
        final Context context, String username, String password)
    {
        OkHttpClient.Builder okHttpClientBuilder = createBaseHttpClientBuilder(context);

        // add auth
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
        {   // valid credentials found, set the values
            okHttpClientBuilder.addInterceptor(new AuthInterceptor(username, password));
        }
        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(60L, TimeUnit.SECONDS);

        return okHttpClientBuilder.build();
    }

    /**
     * Shared builder for the backend and feedback clients, with a header interceptor that also
     * uses the context for the build flavour string.
     */
    private static OkHttpClient.Builder createBaseHttpClientBuilder(final Context context)
    {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // set request header
        Interceptor headerInterceptor = new Interceptor()
        {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Content-Type", "application/json; charset=utf-8");
                requestBuilder.header("Accept-Language", Locale.getDefault().getLanguage());
                requestBuilder.header("Accept", "application/json");
                requestBuilder.header("Content-Encoding", "gzip");
                // Concatenates "chargePay", the build_flavour resource, a fixed app version,
                // "/Android " and the OS release string.
                requestBuilder.header("User-Agent", "chargePay" + context.getString(R.string.build_flavour)
                    + "2.5.0/Android " + Build.VERSION.RELEASE);

                // Rebuilding with the original method and body keeps POST, PUT and DELETE requests
                // and their payloads unchanged; only the headers differ.
                Request request = requestBuilder
                    .method(original.method(),
                        original.body()).build();
                return chain.proceed(request);
            }
        };

        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        okHttpClientBuilder.addInterceptor(headerInterceptor);

        return okHttpClientBuilder;
    }

    /**
     * Credentials and base URL come from the preferences at the moment of this call.
     */
    public static ApiService createApiService(final Context context)
    {
        OkHttpClient httpClient = createAuthenticatedHttpClient(context);

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a null base URL and one whose path does not end in '/', so the stored
        // service URL must meet both rules.
        builder.baseUrl(UrlProvider.getConfiguredBaseUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);

        return builder.build().create(ApiService.class);
    }

    public static ApiService createCredentialApiService(final Context context, String username, String password)
    {
        // Credentials are passed in, so a service can be built for credentials that are not in the
        // preferences.
        OkHttpClient httpClient = createCredentialHttpClient(context, username, password);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(UrlProvider.getConfiguredBaseUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);

        return builder.build().create(ApiService.class);
    }
}
