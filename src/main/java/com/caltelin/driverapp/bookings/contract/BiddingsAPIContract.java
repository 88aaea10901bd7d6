/*
 * Declares the job pool operations that the bidding screens start. Each method only starts a
 * request and returns nothing. The outcome arrives later on the ViewInteract given to the
 * implementing presenter. List calls pair a page number with a page size.
 */
package com.caltelin.driverapp.bookings.contract;

import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;

/**
 * Job pool (bidding) calls. accessToken is the raw token, without the "Bearer " prefix. Dates are
 * "yyyy-MM-ddTHH:mm:ssZ" bounds of the booked time. Results come back through
 * BiddingsAPIPresenter.ViewInteract.
 */
public interface BiddingsAPIContract {

    void getAllJobPoolBookings(String accessToken, int pageNo, int pageSize, String fromDate, String toDate);

    /**
     * The same list as getAllJobPoolBookings, for one day; note the different argument order.
     */
    void getFilteredJobPoolBookings(String accessToken, String fromDate, String toDate, int pageNo, int pageSize);

    /**
     * The request object carries its own filters, while paging and date bounds are separate
     * arguments beside it.
     */
    void getArchivedBookings(String accessToken, ArchivedBookingsReqParams archivedBookingsReqParams, int pageNo, int pageSize, String fromDate, String toDate);

    void getOfferedBookings(String accessToken, OfferedBookingsReqParams offeredBookingsReqParams, int pageNo, int pageSize, String fromDate, String toDate);

    void getRecentJobs(String accessToken);

    void getNearByJobs(String accessToken, double latitude, double longitude);

    /**
     * amount is boxed, so null is accepted at compile time. The bid sheet passes the number it has
     * checked to be positive.
     */
    void setBidOfferOnBooking(String accessToken, Double amount, String bookingId);

    void setBookingAsArchive(String accessToken, String bookingId);

    /**
     * The answer arrives as onSuccessBookingAvailableToBid or onFailureBookingAvailableToBid.
     */
    void checkBookingAvailableToBid(String accessToken, String bookingId);

    /**
     * position and jobPoolCategory are handed back with the price, so the caller can update the
     * row that asked.
     */
    void getBiddingBookingPrice(String accessToken, String bookingId, int position, JobPoolCategory jobPoolCategory);
}
