/*
 * Plain holder for one parsed route point. Nothing is checked or converted, so the coordinates,
 * instruction, distance and duration come back exactly as set.
 */
package com.caltelin.driverapp.bookings.models.maps;

/**
 * One point of a parsed route with the driving instruction that covers it. Distance is in metres
 * and duration in milliseconds, both as text, and both belong to that instruction's leg.
 */
public class RouteData {

    /**
     * Primitive doubles, so a point whose coordinates were never set reads 0.0, 0.0 rather than
     * null.
     */
    private double latitude;
    private double longitude;
    private String instruction;
    /**
     * Kept as text, so any arithmetic on it needs parsing first. An unset value is null.
     */
    private String distance;
    private String duration;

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

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
