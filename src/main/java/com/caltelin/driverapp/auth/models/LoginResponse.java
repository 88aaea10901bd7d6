/*
 * Gson model of a successful login reply, which is also the stored form of the session. Every
 * field is mapped by its @SerializedName, so renaming a Java field is harmless, but changing a
 * serialized name loses that value from logins already stored. Fields absent from the JSON stay
 * null.
 */
package com.caltelin.driverapp.auth.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The login (OAuth token) reply, with the driver's details added by the server. The app keeps it
 * as JSON under the preference "login_response", so the names below are also its stored form.
 */
public class LoginResponse implements Serializable {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * When the access token stops working, as an ISO-8601 date-time such as
     * "2024-05-01T19:30:00Z".
     */
    @SerializedName("expires")
    @Expose
    private String expires;
    /**
     * These keys are capitalised, unlike the OAuth ones above, because they must match the
     * server's own keys, and Gson matches names case-sensitively.
     */
    @SerializedName("DriverId")
    @Expose
    private String driverId;
    @SerializedName("GoogleApiKey")
    @Expose
    private String googleApiKey;
    @SerializedName("Name")
    @Expose
    private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
