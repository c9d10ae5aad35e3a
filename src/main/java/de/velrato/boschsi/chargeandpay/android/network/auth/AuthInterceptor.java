package de.velrato.boschsi.chargeandpay.android.network.auth;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds HTTP Basic authentication with the given user name and password to every request. */
public class AuthInterceptor implements Interceptor
{
    /**
     * The header value is built once here, so every request carries the same credentials.
     */
    private final String credentials;

    public AuthInterceptor(String username, String password)
    {
        this.credentials = Credentials.basic(username, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // header() replaces any Authorization header the request already had.
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
