/*
 * Gson model of the payment account's credentials inside MobileState. Each field maps to one JSON
 * key through its SerializedName, and it is null when that key is missing.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The company's SumUp account inside MobileState: the OAuth credentials used to fetch a card-reader
 * token, and the affiliate key the reader SDK and the SumUp app are opened with.
 */
public class SumupDetails implements Serializable {

    /**
     * Gson matches the JSON key by SerializedName, so the field's unusual name has no effect on
     * parsing.
     */
    @SerializedName("APIKey")
    @Expose
    private String aPIKey;
    @SerializedName("Username")
    @Expose
    private String username;
    @SerializedName("Password")
    @Expose
    private String password;
    @SerializedName("ClientId")
    @Expose
    private String clientId;
    @SerializedName("ClientSecret")
    @Expose
    private String clientSecret;

    /**
     * Null when the reply has no APIKey, as with every getter here, so a caller should check each
     * value it needs before using it.
     */
    public String getAPIKey() {
        return aPIKey;
    }

    public void setAPIKey(String aPIKey) {
        this.aPIKey = aPIKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
