/*
 * Carries the passenger's name, which Gson reads from the booking JSON.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Passenger of a booking, the object under "Passenger". Serializable because it travels inside
 * the booking extras.
 */
public class Passenger implements Serializable {

    /**
     * Gson reads the JSON key "FullName" into this field. A missing key leaves it null.
     */
    @SerializedName("FullName")
    @Expose
    private String fullName;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
