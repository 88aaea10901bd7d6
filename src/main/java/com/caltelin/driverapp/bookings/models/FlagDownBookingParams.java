/*
 * A set-only request body that Gson turns into JSON for the completion call. Every field is boxed
 * or a String, so an unset one stays null and is left out by Gson's default.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for completing a flag-down booking: the drop is wherever the driver is at
 * completion, with its reverse-geocoded address. Coordinates are sent as text.
 */
public class FlagDownBookingParams {

    /**
     * Boolean rather than boolean, so the flag is sent only once it has been set.
     */
    @SerializedName("AsDirected")
    @Expose
    private Boolean asDirected;
    /**
     * Text rather than a number, so the caller decides how many decimal places go out.
     */
    @SerializedName("DropLatitude")
    @Expose
    private String dropLatitude;
    @SerializedName("DropLongitude")
    @Expose
    private String dropLongitude;
    @SerializedName("DropStopSummary")
    @Expose
    private String dropStopSummary;

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public void setDropLatitude(String dropLatitude) {
        this.dropLatitude = dropLatitude;
    }

    public void setDropLongitude(String dropLongitude) {
        this.dropLongitude = dropLongitude;
    }

    public void setDropStopSummary(String dropStopSummary) {
        this.dropStopSummary = dropStopSummary;
    }
}
