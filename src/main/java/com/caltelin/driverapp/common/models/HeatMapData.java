/*
 * Gson model of one heat-map point fetched through NodeAPI, which converts itself to a LatLng for
 * drawing.
 */
package com.caltelin.driverapp.common.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One demand point of the heat map, as the node server lists them for the chosen interval.
 */
public class HeatMapData implements Serializable {

    /**
     * The coordinates are primitives, so a missing coordinate reads as 0.0, not null.
     */
    @SerializedName("Latitude")
    @Expose
    private double latitude;
    @SerializedName("Longitude")
    @Expose
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The point as the map's heat-map layer takes it.
     */
    public LatLng getLatLng() {
        // Builds a new LatLng on each call; LatLng is immutable, so callers may keep it.
        return new LatLng(latitude, longitude);
    }
}
