/*
 * Gson-mapped model for one element of the driver/vehicles reply, read by
 * VehicleSettingsActivity's rows.
 */
package com.caltelin.driverapp.profile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the driver's vehicles, as the vehicle settings list shows it.
 */
public class DriverVehicle implements Serializable {

    /**
     * Sent back as VehicleId when the driver picks this vehicle; having no setter, it is set only
     * by Gson.
     */
    @SerializedName("Id")
    @Expose
    private String id;
    /**
     * A primitive, so a reply without IsCurrent reads as false, and the row is then unmarked and
     * tappable.
     */
    @SerializedName("IsCurrent")
    @Expose
    private boolean isCurrent;

    @SerializedName("Registration")
    @Expose
    private String registration;
    @SerializedName("Model")
    @Expose
    private String model;

    public String getId() {
        return id;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
