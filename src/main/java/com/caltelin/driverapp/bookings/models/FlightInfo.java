/*
 * Holds the flight number that Gson reads from a booking's FlightInfo object.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Flight of a booking, the object under "FlightInfo". Serializable because it travels inside the
 * booking extras.
 */
public class FlightInfo implements Serializable {

    /**
     * Null when the object has no FlightNumber key.
     */
    @SerializedName("FlightNumber")
    @Expose
    private String flightNumber;

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }
}
