/*
 * Declares the ride and booking operations that the driver screens start. Each call returns at
 * once, and the presenter answers later on its ViewInteract, for example through
 * onBookingStatusSuccess, onRatingPassenger or onFlagDownBookingCreated. Label arguments such as
 * statusLabel and action are echoed back so that one callback can tell the replies apart.
 */
package com.caltelin.driverapp.bookings.contract;

import android.location.Location;

import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;

/**
 * Booking and ride calls. accessToken is the raw token, without the "Bearer " prefix. Results
 * come back through BookingsAPIPresenter.ViewInteract.
 */
public interface BookingsAPIContract {

    /**
     * statusLabel is the ride stage asked for: "EnRoute To Passenger", "Awaiting Passenger",
     * "Journey In progress" or "Completed". The same label comes back on success.
     */
    void updateBookingStatus(String accessToken, String bookingId, String statusLabel);

    /**
     * currentStop is the index of the stop now headed for. Success reports statusLabel.
     */
    void updateBookingNextStop(String accessToken, String bookingId, int currentStop, String statusLabel);

    /**
     * A stop, given as an address or postcode, added before the drop-off of the ride in progress.
     */
    void addBookingStop(String accessToken, String bookingId, String stop);

    /**
     * The stop at index (after the pickup) replaced by the place given as an address or postcode.
     */
    void amendBookingStop(String accessToken, String bookingId, int index, String stop);

    /**
     * Coordinates are numbers here, whereas checkDriverStart takes them as text.
     */
    void completeAsDirectedBooking(String accessToken, String bookingId, double latitude, double longitude);

    /**
     * location is the driver's last fix, or null. Success reports the new booking's id.
     */
    void createFlagDownBooking(String accessToken, Location location);

    void completeFlagDownBooking(String accessToken, String bookingId, FlagDownBookingParams flagDownBookingParams);

    void updateFlagDownBookingCost(String accessToken, String bookingId, String actualCost);

    /**
     * waitingMinutes is text holding the minutes to add, not a new total. The updated booking
     * comes back through onSuccessBookingDetails or another callback.
     */
    void updateWaitingTime(String accessToken, String bookingId, String waitingMinutes);

    void fetchBookingDetails(String accessToken, String bookingId);

    void fetchUpcomingBookings(String accessToken);

    /**
     * The driver's past bookings, newest first.
     */
    void fetchBookingHistory(String accessToken);

    /**
     * COA, hand-back and passenger callback requests carry only the booking id.
     */
    void bookingCOA(String accessToken, String bookingId);

    void bookingHandBack(String accessToken, String bookingId);

    void requestPassengerCallback(String accessToken, String bookingId);

    /**
     * action is one of the label_booking_offer_read/_accept/_reject texts and comes back with the
     * result.
     */
    void bookingOfferAction(String accessToken, String offerId, String action);

    /**
     * latitude and longitude are passed as strings and are not parsed here.
     */
    void checkDriverStart(String accessToken, String bookingId, String latitude, String longitude);

    /**
     * The bytes of the signature picture, which go up as a single image part.
     */
    void updatePassengerSignature(String accessToken, String bookingId, byte[] signatureImage);

    /**
     * rating is the number of stars, 1 to 5.
     */
    void ratePassenger(String accessToken, String bookingId, int rating);
}
