/*
 * Gson model that holds only the shift start time, kept as the server's string for the reader to
 * parse.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The driver's open shift inside MobileState. The shift timer on the home screen counts from
 * ShiftStart, an ISO-8601 UTC instant such as "2024-05-01T07:30:00Z".
 */
public class CurrentShift implements Serializable {

    @SerializedName("ShiftStart")
    @Expose
    private String shiftStart;

    /**
     * Null when the reply has no ShiftStart, so check before parsing.
     */
    public String getShiftStart() {
        return shiftStart;
    }

    public void setShiftStart(String shiftStart) {
        this.shiftStart = shiftStart;
    }
}
