/*
 * Singleton client that gets OAuth access tokens from the payment provider's token endpoint
 * through Retrofit. fetchAccessToken uses a password grant with the configured username and
 * password while no refresh token is stored, and a refresh-token grant once one is. Each
 * successful response saves the new refresh token in private shared preferences. reset clears
 * those preferences, so the next fetch returns to the password grant. Credentials are read again
 * from the application's mobile state on every call.
 */
package com.caltelin.driverapp.sumup;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.api.ApiException;
import com.caltelin.driverapp.common.models.Result;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class SumUpWebService {

    private static final String PREFERENCE;
    private static final String GRANT_TYPE_PASSWORD;
    private static final String GRANT_TYPE_REFRESH_TOKEN;
    /**
     * The refresh token is the only key this class writes to the PREFERENCE file, so clear() in
     * reset removes just that token.
     */
    private static final String PREF_REFRESH_TOKEN;

    private final ApplicationClass mContext;
    private final SharedPreferences preferences;
    private final SumupHttpAPI apiClient;

    /**
     * volatile, with a synchronized getInstance; the first Application passed creates the
     * instance, and later arguments are ignored.
     */
    private static volatile SumUpWebService INSTANCE;

    static {
        PREF_REFRESH_TOKEN = "prefKeyRefreshToken";
        GRANT_TYPE_PASSWORD = "password";
        GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
        PREFERENCE = "summup::prefs";
    }

    private SumUpWebService(Application context) {
        // The cast requires the Application to be an ApplicationClass, or it throws
        // ClassCastException.
        this.mContext = (ApplicationClass) context;
        this.preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);

        // Read and connect timeouts of 40 seconds bound the blocking token call made from the
        // background task.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fenvevo.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build();

        apiClient = retrofit.create(SumupHttpAPI.class);
    }

    public static synchronized SumUpWebService getInstance(Application context) {

        if (INSTANCE == null) {
            INSTANCE = new SumUpWebService(context);
        }

        return INSTANCE;
    }

    // Config
    // ----------------------------
    private String getUsername() {
        return mContext.getMobileState().getSumupDetails().getUsername();
    }

    private String getPassword() {
        return mContext.getMobileState().getSumupDetails().getPassword();
    }

    private String getClientId() {
        return mContext.getMobileState().getSumupDetails().getClientId();
    }

    private String getClientSecret() {
        return mContext.getMobileState().getSumupDetails().getClientSecret();
    }


    //
    // Preference
    //---------------------------------

    private void setRefreshToken(@NonNull final String refreshToken) {
        // commit writes synchronously, so the token is on disk before fetchAccessToken returns;
        // this runs on the background thread.
        preferences.edit().putString(PREF_REFRESH_TOKEN, refreshToken).commit();
    }

    private String getRefreshToken() {
        return preferences.getString(PREF_REFRESH_TOKEN, null);
    }

    public void reset() {
        preferences.edit().clear().apply();
    }

    public Result<String> fetchAccessToken() {

        try {
            final String username;
            final String password;
            final String refreshToken = getRefreshToken();

            String grantType;

            // An empty stored token counts as missing and gives the password grant.
            if (refreshToken == null || refreshToken.isEmpty()) {

                grantType = GRANT_TYPE_PASSWORD;

                username = getUsername();
                password = getPassword();

            } else {
                grantType = GRANT_TYPE_REFRESH_TOKEN;

                // Credentials are null in the refresh grant; client id and secret are sent with
                // both grants.
                username = null;
                password = null;
            }

            Response<SumupToken> response = apiClient.token(grantType, getClientId(), getClientSecret(), username, password, refreshToken).execute();

            // Only status 200 with a parsed body succeeds; a 401, or a 200 with an empty body,
            // becomes an ApiException error that carries the response.
            if (response.code() == 200) {
                SumupToken token = response.body();

                if (token != null) {
                    setRefreshToken(token.refreshToken);
                    return Result.success(token.accessToken);
                }

            }

            return Result.error(new ApiException(response));

        } catch (Exception e) {
            // Network and parsing exceptions are returned as error Results, never thrown.
            return Result.error(e);
        }

    }


}
