/*
 * Lazily created singleton that builds three Retrofit objects in its constructor and hands them
 * out. Three of the accessors return the same REST-API instance, so they share its base URL and
 * converter.
 */
package com.caltelin.driverapp.common.network;

import com.torveza.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's Retrofit instances, built once and shared through ApplicationClass:
 * the driver (login) API on BASE_URL_LOGIN, the platform REST API on BASE_URL_API (which is the
 * node server too) and the Google Places API. All of them read and write JSON with Gson.
 */
public class RetrofitClient {

    /**
     * Ends in "/", as Retrofit requires for a base URL that has a path.
     */
    private static final String GOOGLE_PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/";

    private static RetrofitClient INSTANCE;

    private final Retrofit driverAPIRetrofit;
    private final Retrofit apiRetrofit;
    private final Retrofit googlePlacesRetrofit;

    private RetrofitClient() {
        // Retrofit needs a base URL ending in "/"; BASE_URL_LOGIN is a bare host.
        driverAPIRetrofit = build(Constants.BASE_URL_LOGIN + "/");
        // Used as is: if BASE_URL_API has a path, it must end in "/", or Retrofit's baseUrl throws
        // IllegalArgumentException.
        apiRetrofit = build(Constants.BASE_URL_API);
        googlePlacesRetrofit = build(GOOGLE_PLACES_BASE_URL);
    }

    /**
     * Each instance gets its own default Gson converter, and, since no client is supplied,
     * Retrofit creates its own OkHttp client for each.
     */
    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so that the first concurrent callers build the three instances only once.
     */
    public static synchronized RetrofitClient getRetrofitInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitClient();
        }
        return INSTANCE;
    }

    /**
     * Login and password reset.
     */
    public Retrofit getDriverAPIRetrofit() {
        return driverAPIRetrofit;
    }

    /**
     * The platform REST API (driver state, profile, bookings, offers).
     */
    public Retrofit getRetrofit() {
        return apiRetrofit;
    }

    public Retrofit getGooglePlacesRetrofit() {
        return googlePlacesRetrofit;
    }

    /**
     * The in-car payment API. Its paths start with "/" and carry their own version, so only the
     * host of BASE_URL_API is used.
     */
    public Retrofit getCab9Retrofit() {
        return apiRetrofit;
    }

    /**
     * The node server answers on the same base as the REST API.
     */
    public Retrofit getNodeServerInstance() {
        return apiRetrofit;
    }
}
