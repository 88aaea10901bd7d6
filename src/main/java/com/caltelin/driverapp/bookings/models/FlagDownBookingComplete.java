/*
 * Carries the booking id and the computed fare from the reply to completing a flag-down booking.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply to completing a flag-down booking. ActualCost is the fare the server worked out; a reply
 * without it counts as a failure. Serializable because it is passed on as the
 * "flag_down_complete" extra.
 */
public class FlagDownBookingComplete implements Serializable {

    @SerializedName("Id")
    @Expose
    private String id;
    /**
     * Boxed, so a reply that lacks the fare shows as null, which keeps a missing fare apart from a
     * fare of 0.
     */
    @SerializedName("ActualCost")
    @Expose
    private Double actualCost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }
}
