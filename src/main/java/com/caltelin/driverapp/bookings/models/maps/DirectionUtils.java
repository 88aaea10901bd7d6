/*
 * Holds one route duration as text for other code to set and read. It stays null until setDuration
 * runs.
 */
package com.caltelin.driverapp.bookings.models.maps;

/**
 * Summary of the latest route found for the ride screen. Duration is the whole route's driving
 * time in milliseconds, as text, from which the ETA is shown.
 */
public class DirectionUtils {

    private String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
