/*
 * Carries the summary of one booking offer as Gson maps it from JSON, with each field bound to the
 * key in its @SerializedName. The class has no logic beyond plain getters and setters. It holds
 * values specific to the offer: an OfferId next to the BookingId, pickup time and distance,
 * one-line stop summaries and an Expires value. All fields are strings or boxed numbers and flags,
 * so an instance serializes without any nested types, and each field is null when its key is
 * missing from the JSON.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingOfferPayload implements Serializable {


    @SerializedName("BookingId")
    @Expose
    private String bookingId;
    /**
     * A separate key from BookingId, and both are kept as strings.
     */
    @SerializedName("OfferId")
    @Expose
    private String offerId;
    @SerializedName("PickupTime")
    @Expose
    private Integer pickupTime;
    @SerializedName("PickupDistance")
    @Expose
    private Double pickupDistance;
    @SerializedName("LocalId")
    @Expose
    private Integer localId;
    @SerializedName("BookedDateTime")
    @Expose
    private String bookedDateTime;
    /**
     * Pickup and drop-off arrive as ready-made summary strings, not as the BookingStop list that
     * BookingDetails carries.
     */
    @SerializedName("PickupStopSummary")
    @Expose
    private String pickupStopSummary;
    @SerializedName("DropoffStopSummary")
    @Expose
    private String dropoffStopSummary;
    @SerializedName("EstimatedDistance")
    @Expose
    private Double estimatedDistance;
    /**
     * An Integer here, while BookingDetails reads the same key as a String, so moving the value
     * between the two needs a conversion.
     */
    @SerializedName("EstimatedDuration")
    @Expose
    private Integer estimatedDuration;
    /**
     * Only a count of stops; the stops themselves are not part of this payload.
     */
    @SerializedName("Stops")
    @Expose
    private Integer stops;
    @SerializedName("VehicleTypeName")
    @Expose
    private String vehicleTypeName;
    @SerializedName("DriverCommission")
    @Expose
    private Double driverCommission;
    /**
     * Kept as the raw JSON string; nothing in this class parses it or compares it with the clock.
     */
    @SerializedName("Expires")
    @Expose
    private String expires;
    /**
     * The field name is capitalised and the accessors drop the "Is" prefix. Gson binds by field
     * and key, so renaming the accessors does not affect parsing.
     */
    @SerializedName("IsBookingEnRouteAfterAccept")
    @Expose
    private Boolean IsBookingEnRouteAfterAccept;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public Integer getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Integer pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Double getPickupDistance() {
        return pickupDistance;
    }

    public void setPickupDistance(Double pickupDistance) {
        this.pickupDistance = pickupDistance;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public String getPickupStopSummary() {
        return pickupStopSummary;
    }

    public void setPickupStopSummary(String pickupStopSummary) {
        this.pickupStopSummary = pickupStopSummary;
    }

    public String getDropoffStopSummary() {
        return dropoffStopSummary;
    }

    public void setDropoffStopSummary(String dropoffStopSummary) {
        this.dropoffStopSummary = dropoffStopSummary;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public Integer getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(Integer estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public Integer getStops() {
        return stops;
    }

    public void setStops(Integer stops) {
        this.stops = stops;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public Boolean getBookingEnRouteAfterAccept() {
        return IsBookingEnRouteAfterAccept;
    }

    public void setBookingEnRouteAfterAccept(Boolean bookingEnRouteAfterAccept) {
        IsBookingEnRouteAfterAccept = bookingEnRouteAfterAccept;
    }

}
