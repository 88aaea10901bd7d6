/*
 * Builds the ride-state copy in one of two ways. It can start empty with fixed waiting and
 * flag-down values, or be a field-by-field copy of a fetched BookingDetails. Its only addition is
 * a setter that accepts notes of any type.
 */
package com.caltelin.driverapp.bookings.models;

/**
 * The app-wide copy of the ongoing ride. It carries the same fields and derived totals as
 * BookingDetails, is kept in the application instance and is passed between the ride screens as
 * the Serializable extra "bookings". Screens change its status and waiting figures locally as
 * the ride moves on.
 */
public class RideFlowDetails extends BookingDetails {

    /**
     * A ride taken from a bookings list row. The row carries no waiting figures (none registered
     * yet) and no flag-down mark (a street hail starts from the home screen, never from a list).
     */
    public RideFlowDetails() {
        // Only these two fields get values here. All others keep whatever BookingDetails' own
        // construction gives them.
        setWaitingTime(0);
        setFlagDown(false);
    }

    /**
     * Copies every field of a fetched booking, so later local changes do not touch the fetched
     * object.
     */
    public RideFlowDetails(BookingDetails bookingDetails) {
        // This constructor chains implicitly to the parent's no-argument constructor, not to
        // RideFlowDetails(). So the 0 and false values above never apply here, and every value
        // comes from the source booking.
        setId(bookingDetails.getId());
        setTenantId(bookingDetails.getTenantId());
        setLocalId(bookingDetails.getLocalId());
        setBookingStatus(bookingDetails.getBookingStatus());
        setPaymentMethod(bookingDetails.getPaymentMethod());
        setBookedDateTime(bookingDetails.getBookedDateTime());
        setAsDirected(bookingDetails.getAsDirected());
        setEstimatedDistance(bookingDetails.getEstimatedDistance());
        setDriverNotes(bookingDetails.getDriverNotes());
        setActualCost(bookingDetails.getActualCost());
        setDriverCommission(bookingDetails.getDriverCommission());
        // Copied, unlike the fixed false of the list-row constructor, so a fetched flag-down
        // booking stays marked.
        setFlagDown(bookingDetails.getFlagDown());
        setImageUrl(bookingDetails.getImageUrl());
        setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
        setNextStop(bookingDetails.getNextStop());
        setJobClearDateTime(bookingDetails.getJobClearDateTime());
        setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
        setSignatureRequired(bookingDetails.getSignatureRequired());
        setBookingStops(bookingDetails.getBookingStops());
        setFlightInfo(bookingDetails.getFlightInfo());
        setPassenger(bookingDetails.getPassenger());
        setBookingEnRouteAfterAccept(bookingDetails.getBookingEnRouteAfterAccept());
        setVehicleType(bookingDetails.getVehicleType());
        setDoesDriverHardAcknowledge(bookingDetails.getDoesDriverHardAcknowledge());
        setDriverAck(bookingDetails.getDriverAck());
        // The waiting cost, total, tax, minutes and seconds are all copied together, so they stay
        // consistent with one another as fetched.
        setWaitingCost(bookingDetails.getWaitingCost());
        setBax(bookingDetails.getBax());
        setPax(bookingDetails.getPax());
        setWaitingTime(bookingDetails.getWaitingTime());
        setClientName(bookingDetails.getClientName());
        setClientId(bookingDetails.getClientId());
        setAdjustments(bookingDetails.getAdjustments());
        setWaitingTotal(bookingDetails.getWaitingTotal());
        setExtras(bookingDetails.getExtras());
        setBookingTags(bookingDetails.getBookingTags());
        setTaxAmount(bookingDetails.getTaxAmount());
        setWaitingTax(bookingDetails.getWaitingTax());
        setCardPaymentStatus(bookingDetails.getCardPaymentStatus());
        setWaitingTimeInSeconds(bookingDetails.getWaitingTimeInSeconds());
        setEstimatedDuration(bookingDetails.getEstimatedDuration());
    }

    /**
     * Takes the notes of a list row, which the list model types as Object, and keeps them as text.
     */
    public void setDriverNotes(Object driverNotes) {
        // The ternary keeps null as null, whereas String.valueOf on a null Object would give the
        // text "null". A number 12 becomes "12", and a String passes through unchanged.
        setDriverNotes(driverNotes == null ? null : String.valueOf(driverNotes));
    }
}
