/*
 * Holds the Success flag and the Message text that Gson reads from a booking action reply.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the booking action replies (offer accept/reject/read, status changes, COA, hand back,
 * checks). Success answers yes/no questions such as "can the driver start"; Message is the
 * server's text, e.g. "Booking Cancelled" after a no show.
 */
public class GenericBooleanResponse implements Serializable {

    /**
     * Null when the reply lacks Success; unboxing it, as in an if condition, then throws a
     * NullPointerException.
     */
    @SerializedName("Success")
    @Expose
    private Boolean success;
    @SerializedName("Message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
