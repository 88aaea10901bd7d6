/*
 * Holds one booking as Gson maps it from JSON, using a subset of the keys that BookingDetails
 * reads, with only getters and setters and no derived values. Gson skips JSON keys that have no
 * matching field, so the same booking JSON can be read into either class, and each keeps only the
 * keys it declares. Any field whose key is absent is null, lists included. Java serialization of
 * an instance also needs BookingStop, FlightInfo and BookingTags to be serializable.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * There are no passenger, adjustment, extra, tax or waiting fields here, so the totals and flags
 * that BookingDetails derives cannot be computed from this class.
 */
public class BookingsResponse implements Serializable {
    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("TenantId")
    @Expose
    private String tenantId;
    @SerializedName("LocalId")
    @Expose
    private Integer localId;
    @SerializedName("BookingStatus")
    @Expose
    private String bookingStatus;
    @SerializedName("PaymentMethod")
    @Expose
    private String paymentMethod;
    @SerializedName("BookedDateTime")
    @Expose
    private String bookedDateTime;
    @SerializedName("AsDirected")
    @Expose
    private Boolean asDirected;
    @SerializedName("EstimatedDistance")
    @Expose
    private Double estimatedDistance;
    /**
     * Typed as Object, so Gson fills it with whatever the JSON value is: a string becomes a
     * String, a number a Double, a JSON object a map, and null stays null. In BookingDetails the
     * same key is a String.
     */
    @SerializedName("DriverNotes")
    @Expose
    private Object driverNotes;
    @SerializedName("ActualCost")
    @Expose
    private Double actualCost;
    @SerializedName("DriverCommission")
    @Expose
    private Double driverCommission;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("JobClearDateTime")
    @Expose
    private String jobClearDateTime;
    @SerializedName("PassengerSignatureImageUrl")
    @Expose
    private String passengerSignatureImageUrl;
    @SerializedName("SignatureRequired")
    @Expose
    private Boolean signatureRequired;
    /**
     * The explicit null is the default anyway. The list stays null, not empty, when the JSON has
     * no BookingStops key.
     */
    @SerializedName("BookingStops")
    @Expose
    private List<BookingStop> bookingStops = null;
    @SerializedName("FlightInfo")
    @Expose
    private FlightInfo flightInfo;

    /**
     * The field is named like its element type. In expressions inside this class the name means
     * the field, while in List<BookingTags> it still means the type.
     */
    @SerializedName("BookingTags")
    @Expose
    private List<BookingTags> BookingTags = null;

    /**
     * Lower-case here but capitalised in BookingDetails. Both are bound to the same VehicleType
     * key, so the JSON mapping is the same.
     */
    @SerializedName("VehicleType")
    @Expose
    private String vehicleType;

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    /**
     * Callers must check the runtime type before casting, because Gson may have stored a String, a
     * Double or a map here.
     */
    public Object getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(Object driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(String jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public void setPassengerSignatureImageUrl(String passengerSignatureImageUrl) {
        this.passengerSignatureImageUrl = passengerSignatureImageUrl;
    }

    public Boolean getSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(Boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public List<BookingTags> getBookingTags() {
        return BookingTags;
    }

    /**
     * Assigned without this. because the capitalised field is not shadowed by the lower-case
     * parameter.
     */
    public void setBookingTags(List<BookingTags> bookingTags) {
        BookingTags = bookingTags;
    }
}
