/*
 * Holds the address texts and coordinates of one booking stop as Gson fills them from the booking
 * JSON, with plain getters and setters.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One stop of a booking, an element of "BookingStops". Index 0 is the pickup and the last index
 * is the drop. Serializable because it travels inside the booking extras.
 */
public class BookingStop implements Serializable {

    /**
     * A text of its own, separate from Address1 and Postcode; this class never builds one from the
     * others.
     */
    @SerializedName("StopSummary")
    @Expose
    private String stopSummary;
    @SerializedName("Address1")
    @Expose
    private String address1;
    @SerializedName("Postcode")
    @Expose
    private String postcode;
    /**
     * Boxed Doubles, so a stop sent without coordinates keeps null here, which is distinct from a
     * real 0.0 position.
     */
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;

    public String getStopSummary() {
        return stopSummary;
    }

    public void setStopSummary(String stopSummary) {
        this.stopSummary = stopSummary;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
