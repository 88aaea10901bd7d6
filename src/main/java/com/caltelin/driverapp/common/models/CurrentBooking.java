/*
 * Gson model of the current booking's id and status. It is Serializable so it can be passed in an
 * Intent or Bundle along with MobileState.
 */
package com.caltelin.driverapp.common.models;

import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The booking the driver is on, kept inside MobileState. The app also builds one from the booking
 * it has just started, so the stored state knows of the ride before the server is asked again.
 */
public class CurrentBooking implements Serializable {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("BookingStatus")
    @Expose
    private String bookingStatus;

    /**
     * Gson and Java deserialization use this no-argument constructor, so both fields stay null
     * until they are set.
     */
    public CurrentBooking() {
    }

    /**
     * Copies only the id and status; a null bookingDetails throws NullPointerException.
     */
    public CurrentBooking(BookingDetails bookingDetails) {
        this.id = bookingDetails.getId();
        this.bookingStatus = bookingDetails.getBookingStatus();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }
}
