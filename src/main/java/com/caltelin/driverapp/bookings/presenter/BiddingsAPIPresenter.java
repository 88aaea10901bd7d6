/*
 * Turns each job pool action into one Retrofit request with a bearer header, queued
 * asynchronously, and routes the reply to one success and one failure method of ViewInteract. The
 * five list requests all deliver List<JobPoolBidding>, but each lands in its own success method,
 * so the view can tell new, offered, archived, recent and nearby lists apart. Only their failures
 * share onFailureAPICall. Nothing is stored between calls, so requests may overlap and their
 * replies come back in whatever order the server answers them.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Presenter for the job pool (bidding) calls. Every result reaches the UI only through
 * viewInteract. A failed list request is reported through onFailureAPICall.
 */
public class BiddingsAPIPresenter implements BiddingsAPIContract {
    /**
     * Prefixed to the raw token on every call, so a token abc goes out as "Bearer abc". Callers
     * pass the token without the prefix.
     */
    private static final String BEARER = "Bearer ";

    ApplicationClass applicationClass;
    BookingsAPIInterface bookingsAPIInterface;
    ViewInteract viewInteract;
    Context mContext;

    public BiddingsAPIPresenter(Context mContext, ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        // The Retrofit service is fetched once here and reused by every request this presenter
        // makes.
        this.bookingsAPIInterface = applicationClass.getRetrofitInstance(BookingsAPIInterface.class);
        this.viewInteract = viewInteract;
        this.mContext = mContext;
    }

    /**
     * One page of the open job pool, for the bookings booked between fromDate and toDate.
     */
    @Override
    public void getAllJobPoolBookings(String accessToken, int pageNo, int pageSize, String fromDate, String toDate) {
        // Same request as getFilteredJobPoolBookings, and both land in onSuccessNewBiddingsList.
        fetchJobPool(accessToken, pageNo, pageSize, fromDate, toDate);
    }

    @Override
    public void getFilteredJobPoolBookings(String accessToken, String fromDate, String toDate, int pageNo, int pageSize) {
        // Its parameters come in a different order from getAllJobPoolBookings. This line puts them
        // back into fetchJobPool's order: page first, then dates.
        fetchJobPool(accessToken, pageNo, pageSize, fromDate, toDate);
    }

    private void fetchJobPool(String accessToken, int pageNo, int pageSize, String fromDate, String toDate) {
        // Only exceptions thrown while the request is built and queued reach the catch. The
        // callbacks run later, outside this try.
        try {
            bookingsAPIInterface.getJobPoolBookings(BEARER + accessToken, pageNo, pageSize, fromDate, toDate)
                    .enqueue(new PresenterCallback<List<JobPoolBidding>>(mContext) {
                        @Override
                        void onSuccess(List<JobPoolBidding> response) {
                            // The list is handed over as received, with no filtering or sorting
                            // here.
                            viewInteract.onSuccessNewBiddingsList(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            // Logged only. The view gets no callback, so a screen waiting on this request is never
            // told.
            Timber.e(e);
        }
    }

    /**
     * The body carries the page and the date range asked for; the trailing arguments repeat the
     * page and the default range, so they are not sent.
     */
    @Override
    public void getArchivedBookings(String accessToken, ArchivedBookingsReqParams archivedBookingsReqParams, int pageNo, int pageSize, String fromDate, String toDate) {
        try {
            // The page and dates must be set inside archivedBookingsReqParams before the call.
            // Changing the separate arguments alone changes nothing in the request.
            bookingsAPIInterface.getArchivedBookings(BEARER + accessToken, archivedBookingsReqParams)
                    .enqueue(new PresenterCallback<List<JobPoolBidding>>(mContext) {
                        @Override
                        void onSuccess(List<JobPoolBidding> response) {
                            // Archived rows go to their own callback, so they never mix with the
                            // new-jobs list.
                            viewInteract.onSuccessArchivedList(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Bookings the driver has bid on. Like getArchivedBookings, only the body is sent.
     */
    @Override
    public void getOfferedBookings(String accessToken, OfferedBookingsReqParams offeredBookingsReqParams, int pageNo, int pageSize, String fromDate, String toDate) {
        try {
            // As with archived bookings, the filters must be set inside offeredBookingsReqParams.
            bookingsAPIInterface.getOfferedBookings(BEARER + accessToken, offeredBookingsReqParams)
                    .enqueue(new PresenterCallback<List<JobPoolBidding>>(mContext) {
                        @Override
                        void onSuccess(List<JobPoolBidding> response) {
                            // Despite the name onSuccessBiddingsList, this is the offered list.
                            // New jobs use onSuccessNewBiddingsList.
                            viewInteract.onSuccessBiddingsList(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void getRecentJobs(String accessToken) {
        try {
            // Takes only the token, so what counts as recent is decided by the server.
            bookingsAPIInterface.getRecentJobs(BEARER + accessToken)
                    .enqueue(new PresenterCallback<List<JobPoolBidding>>(mContext) {
                        @Override
                        void onSuccess(List<JobPoolBidding> response) {
                            viewInteract.onSuccessRecentBiddingList(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void getNearByJobs(String accessToken, double latitude, double longitude) {
        try {
            // The position is sent as given, for example 51.5 and -0.12, with no range check here.
            bookingsAPIInterface.getNearByJobs(BEARER + accessToken, latitude, longitude)
                    .enqueue(new PresenterCallback<List<JobPoolBidding>>(mContext) {
                        @Override
                        void onSuccess(List<JobPoolBidding> response) {
                            // Listeners that keep the interface default drop this list without
                            // notice.
                            viewInteract.onSuccessNearByJobs(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void setBidOfferOnBooking(String accessToken, Double amount, String bookingId) {
        try {
            // The amount is a boxed Double, so a null amount reaches the map unchanged. Nothing
            // here checks that it is positive.
            Map<String, Object> body = new HashMap<>();
            body.put("amount", amount);
            bookingsAPIInterface.setBidOfferOnBooking(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // The reply body is not read; reaching onSuccess is itself the
                            // confirmation.
                            viewInteract.onSuccessBidOffer();
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureBidOffer(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void setBookingAsArchive(String accessToken, String bookingId) {
        try {
            // No body is sent; only bookingId identifies the booking.
            bookingsAPIInterface.setBookingAsArchive(BEARER + accessToken, bookingId)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            viewInteract.onSuccessBookingArchived();
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureBookingArchive(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * A booking no longer open to bids is reported as a failure with the server's message, so the
     * caller never bids on it.
     */
    @Override
    public void checkBookingAvailableToBid(String accessToken, String bookingId) {
        try {
            bookingsAPIInterface.checkBookingAvailableToBid(BEARER + accessToken, bookingId)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // Boolean.TRUE.equals treats a null success the same as false, so a
                            // reply without the flag counts as not available.
                            if (Boolean.TRUE.equals(response.getSuccess())) {
                                // Always true here, because a negative answer goes to the failure
                                // callback instead.
                                viewInteract.onSuccessBookingAvailableToBid(true);
                            } else {
                                // Here the message comes from the reply body, not from a failed
                                // request. The same callback therefore covers both a refusal and a
                                // network or server error.
                                viewInteract.onFailureBookingAvailableToBid(response.getMessage());
                            }
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureBookingAvailableToBid(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void getBiddingBookingPrice(String accessToken, String bookingId, final int position, final JobPoolCategory jobPoolCategory) {
        try {
            // position and jobPoolCategory are final and captured by the callback, so each reply
            // names the row it belongs to even when several price requests overlap. For example,
            // prices asked for rows 2 and 5 may come back for row 5 first.
            bookingsAPIInterface.getBiddingBookingPrice(BEARER + accessToken, bookingId).enqueue(new PresenterCallback<Double>(mContext) {
                @Override
                void onSuccess(Double price) {
                    viewInteract.onSuccessBiddingPrice(price, position, jobPoolCategory);
                }

                @Override
                void onError(String message) {
                    // Failures carry the same position and category, so the view can clear the
                    // right row.
                    viewInteract.onFailureBiddingPrice(message, position, jobPoolCategory);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Results of the job pool calls. onSuccessNearByJobs is a default because not every listener
     * asks for nearby jobs.
     */
    public interface ViewInteract {
        void onSuccessNewBiddingsList(List<JobPoolBidding> newJobBiddingsList);

        void onSuccessBiddingsList(List<JobPoolBidding> submittedJobBiddingsList);

        void onSuccessArchivedList(List<JobPoolBidding> archivedJobBiddingsList);

        void onSuccessRecentBiddingList(List<JobPoolBidding> recentJobBiddingsList);

        default void onSuccessNearByJobs(List<JobPoolBidding> nearJobBiddingsList) {
        }

        /**
         * Shared by all five list requests, so the message alone does not say which list failed.
         */
        void onFailureAPICall(String errorMessage);

        void onSuccessBidOffer();

        void onFailureBidOffer(String errorMessage);

        void onSuccessBookingArchived();

        void onFailureBookingArchive(String message);

        /**
         * Receives only true; refusals go to onFailureBookingAvailableToBid.
         */
        void onSuccessBookingAvailableToBid(boolean isAvailableToBid);

        void onFailureBookingAvailableToBid(String errorMessage);

        /**
         * position and jobPoolCategory are those passed to getBiddingBookingPrice.
         */
        void onSuccessBiddingPrice(Double price, Integer position, JobPoolCategory jobPoolCategory);

        void onFailureBiddingPrice(String errorMessage, Integer position, JobPoolCategory jobPoolCategory);
    }
}
