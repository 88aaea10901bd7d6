/*
 * Holds one job pool booking as Gson reads it, with plain getters and setters. Its identity comes
 * from content: equals and hashCode both cover all twelve fields. Two rows therefore match only
 * when every shown value matches. A setter call on an object already stored in a hash set or map
 * changes its hash.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * One booking of the job pool (bidding) lists. Amount is the driver's bid, or the price last
 * fetched for the row; CalculatedPrice is the server's price, shown while no Amount is set.
 * Auction bookings take a price typed by the driver. Serializable because it is passed on as a
 * fragment argument and an activity extra.
 */
public class JobPoolBidding implements Serializable {

    /**
     * The stable key of the booking, though equals does not rely on it alone.
     */
    @SerializedName("Id")
    @Expose
    private String id;
    /**
     * Part of equals and hashCode, so setting a new bid makes a diff treat the row as changed even
     * with the same id.
     */
    @SerializedName("Amount")
    @Expose
    private Double amount;
    @SerializedName("CalculatedPrice")
    @Expose
    private Double calculatedPrice;
    /**
     * Boxed, so a booking without the key gives null, which a caller must handle before testing it
     * as true or false.
     */
    @SerializedName("IsAuctionBooking")
    @Expose
    private Boolean isAuctionBooking;
    /**
     * "yyyy-MM-dd'T'HH:mm:ss" with no zone.
     */
    @SerializedName("BookedDateTime")
    @Expose
    private String bookedDateTime;
    @SerializedName("VehicleType")
    @Expose
    private String vehicleType;
    @SerializedName("AsDirected")
    @Expose
    private Boolean asDirected;
    /**
     * Stays null, not empty, when the JSON has no BookingStops, since Gson only replaces the
     * initializer when the key is present.
     */
    @SerializedName("BookingStops")
    @Expose
    private List<BookingStop> bookingStops = null;
    @SerializedName("DriverNotes")
    @Expose
    private String driverNotes;
    /**
     * Same null default as the stops, so a booking without tags may give null or an empty list
     * depending on the JSON.
     */
    @SerializedName("BookingTags")
    @Expose
    private List<BookingTags> bookingTags = null;
    /**
     * FlightInfoId and FlightNumber are flat keys here, not a nested FlightInfo object.
     */
    @SerializedName("FlightInfoId")
    @Expose
    private String flightInfoId;
    @SerializedName("FlightNumber")
    @Expose
    private String flightNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getCalculatedPrice() {
        return calculatedPrice;
    }

    public void setCalculatedPrice(Double calculatedPrice) {
        this.calculatedPrice = calculatedPrice;
    }

    public Boolean getIsAuctionBooking() {
        return isAuctionBooking;
    }

    public void setIsAuctionBooking(Boolean isAuctionBooking) {
        this.isAuctionBooking = isAuctionBooking;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public List<BookingTags> getBookingTags() {
        return bookingTags;
    }

    public void setBookingTags(List<BookingTags> bookingTags) {
        this.bookingTags = bookingTags;
    }

    public String getFlightInfoId() {
        return flightInfoId;
    }

    public void setFlightInfoId(String flightInfoId) {
        this.flightInfoId = flightInfoId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    /**
     * Compares content, so the list adapter's diff rebinds a row whenever any shown value
     * changed, such as a new price for the same booking id.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance matches without comparing fields.
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass object never equals a JobPoolBidding,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        JobPoolBidding that = (JobPoolBidding) o;
        // Objects.equals treats two nulls as equal, and Double compares by value; for example,
        // 12.5 and 12.5 match, while 12.5 and 12.51 make the rows differ.
        return Objects.equals(id, that.id)
                && Objects.equals(amount, that.amount)
                && Objects.equals(calculatedPrice, that.calculatedPrice)
                && Objects.equals(isAuctionBooking, that.isAuctionBooking)
                && Objects.equals(bookedDateTime, that.bookedDateTime)
                && Objects.equals(vehicleType, that.vehicleType)
                && Objects.equals(asDirected, that.asDirected)
                && Objects.equals(bookingStops, that.bookingStops)
                && Objects.equals(driverNotes, that.driverNotes)
                && Objects.equals(bookingTags, that.bookingTags)
                && Objects.equals(flightInfoId, that.flightInfoId)
                && Objects.equals(flightNumber, that.flightNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields as equals, so equal objects always give equal hashes;
        // Objects.hash accepts null fields.
        return Objects.hash(id, amount, calculatedPrice, isAuctionBooking, bookedDateTime, vehicleType,
                asDirected, bookingStops, driverNotes, bookingTags, flightInfoId, flightNumber);
    }
}
