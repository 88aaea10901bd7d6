/*
 * Gson maps the reply's snake_case keys onto these package-private fields; a key absent from the
 * reply leaves its field null.
 */
package com.caltelin.driverapp.sumup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a successful token response. SumUpWebService reads the two fields directly: the access
 * token opens the SDK login, the refresh token is kept for the next fetch.
 */
class SumupToken implements Serializable {

    @SerializedName("access_token")
    @Expose
    String accessToken;

    @SerializedName("refresh_token")
    @Expose
    String refreshToken;

}
