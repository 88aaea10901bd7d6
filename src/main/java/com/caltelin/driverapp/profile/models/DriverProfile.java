/*
 * Gson-mapped model for the driver/profile reply; ProfilePageActivity reads only the photo address
 * and the callsign from it.
 */
package com.caltelin.driverapp.profile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The driver's profile. ProfileAPIPresenter keeps the latest one in ApplicationClass, so screens
 * fetch it once per session.
 */
public class DriverProfile implements Serializable {

    /**
     * Address of the driver's photo; empty or null when there is none.
     */
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * Null when the reply omits it; ProfilePageActivity then leaves its callsign text untouched.
     */
    @SerializedName("Callsign")
    @Expose
    private String callsign;

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Setters let a profile be built or changed outside Gson, which fills the fields directly.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }
}
