/*
 * Turns each booking and ride action into one queued Retrofit request with a bearer header, and
 * maps the reply onto ViewInteract. Status changes, next-stop moves and refused completions share
 * onBookingStatusFailure, while list, detail, waiting-time and hand-back failures share
 * onFailureAPICall. Signature upload and rating each fold both outcomes into one method, and offer
 * actions tag both outcomes with their action label. Swapping the listener while a request is in
 * flight sends that reply to the new listener. Exceptions raised while building or queuing a
 * request are only logged.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;
import android.location.Location;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import timber.log.Timber;

/**
 * Presenter for the booking and ride calls. Every result reaches the UI only through
 * viewInteract, which is read when the reply arrives, so setPresenterListener may come right
 * after a request.
 */
public class BookingsAPIPresenter implements BookingsAPIContract {
    /**
     * Prepended to every token, so callers pass the bare token.
     */
    private static final String BEARER = "Bearer ";

    /**
     * The ride stage labels the screens use, and the booking status the server keeps for each.
     */
    private static final Map<String, String> SERVER_STATUS = new HashMap<>();

    static {
        // Keys must match the screen labels character for character, including case and spacing.
        // "Journey In progress" maps, but "Journey In Progress" does not and would be sent
        // unchanged.
        SERVER_STATUS.put("EnRoute To Passenger", "OnRoute");
        SERVER_STATUS.put("Awaiting Passenger", "Arrived");
        SERVER_STATUS.put("Journey In progress", "InProgress");
        // Identity entry: "Completed" goes out as "Completed", the same as an unmapped label
        // would.
        SERVER_STATUS.put("Completed", "Completed");
    }

    ApplicationClass applicationClass;
    BookingsAPIInterface bookingsAPIInterface;
    ViewInteract viewInteract;
    Context mContext;

    /**
     * This constructor leaves viewInteract null. Call setPresenterListener before a reply arrives.
     */
    public BookingsAPIPresenter(Context mContext, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        // The service is obtained once per presenter and reused by every call.
        this.bookingsAPIInterface = applicationClass.getRetrofitInstance(BookingsAPIInterface.class);
        this.mContext = mContext;
    }

    public BookingsAPIPresenter(Context mContext, ViewInteract viewInteract, ApplicationClass applicationClass) {
        // Delegates to the two-argument constructor and then sets the listener, so both
        // constructors share the same setup.
        this(mContext, applicationClass);
        // Set after delegation, so it replaces the null that the two-argument constructor leaves.
        this.viewInteract = viewInteract;
    }

    public void setPresenterListener(ViewInteract viewInteract) {
        // Replaces the receiver for every later reply, including replies to requests already
        // queued.
        this.viewInteract = viewInteract;
    }

    /**
     * The label is sent as the server status it stands for, and the label itself is echoed back on
     * success. A refused change reports the server's message, e.g. "Incorrect booking state".
     */
    @Override
    public void updateBookingStatus(String accessToken, String bookingId, final String statusLabel) {
        try {
            Map<String, Object> body = new HashMap<>();
            // For example, "Awaiting Passenger" is sent as "Arrived", and onBookingStatusSuccess
            // later receives "Awaiting Passenger". A label with no entry goes out as it is.
            // containsKey is checked first because get alone would put null in the body for an
            // unknown label.
            body.put("status", SERVER_STATUS.containsKey(statusLabel) ? SERVER_STATUS.get(statusLabel) : statusLabel);
            bookingsAPIInterface.updateBookingStatus(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // statusLabel is final and captured, so the echo is the label asked
                            // for, not anything read from the reply.
                            viewInteract.onBookingStatusSuccess(statusLabel);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onBookingStatusFailure(message);
                        }
                    });
        } catch (Exception e) {
            // Logged only. No status callback fires, so the view is not told the change was never
            // sent.
            Timber.e(e);
        }
    }

    /**
     * Moves a multi-stop journey on to the stop at index currentStop. It reports like a status
     * change, so the ride screen routes to the new stop.
     */
    @Override
    public void updateBookingNextStop(String accessToken, String bookingId, int currentStop, final String statusLabel) {
        // currentStop is sent as given; nothing here checks it against the booking's stops.
        try {
            Map<String, Object> body = new HashMap<>();
            // Only the stop index goes out. The status label is not sent and is used only for the
            // success echo.
            body.put("nextStop", currentStop);
            bookingsAPIInterface.updateBookingNextStop(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            viewInteract.onBookingStatusSuccess(statusLabel);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onBookingStatusFailure(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void addBookingStop(String accessToken, String bookingId, String stop) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("stop", stop);
            // The body holds only the new stop text; where it goes among the existing stops is
            // left to the server.
            bookingsAPIInterface.addBookingStop(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // Add and amend have separate success callbacks but share one failure
                            // callback.
                            viewInteract.onAddStopSuccess();
                        }

                        @Override
                        void onError(String message) {
                            // The server's message is dropped, so add and amend failures are
                            // reported identically, without detail.
                            viewInteract.onEditStopFailure();
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void amendBookingStop(String accessToken, String bookingId, int index, String stop) {
        try {
            Map<String, Object> body = new HashMap<>();
            // index and stop travel together; nothing here checks index against the booking's stop
            // count.
            body.put("index", index);
            body.put("stop", stop);
            bookingsAPIInterface.amendBookingStop(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            viewInteract.onAmendStopSuccess();
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onEditStopFailure();
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Ends an as-directed ride where the driver is. A refusal is a failed status change.
     */
    @Override
    public void completeAsDirectedBooking(String accessToken, String bookingId, double latitude, double longitude) {
        try {
            Map<String, Object> body = new HashMap<>();
            // Sent as numbers, whereas checkDriverStart below sends its coordinates as text.
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            bookingsAPIInterface.completeAsDirectedBooking(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // The reply is not read; the view receives the fixed text "Completed".
                            viewInteract.onCompleteAsDirectedBooking("Completed");
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onBookingStatusFailure(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void createFlagDownBooking(String accessToken, Location location) {
        try {
            // A Map body lets the pickup keys be left out entirely when there is no location.
            Map<String, Object> body = new HashMap<>();
            // Without a location the body is empty, and the booking is created with no pickup
            // coordinates sent.
            if (location != null) {
                body.put("PickupLatitude", location.getLatitude());
                body.put("PickupLongitude", location.getLongitude());
            }
            // Nothing but the optional pickup point is sent; everything else about the new booking
            // comes back in the reply.
            bookingsAPIInterface.createFlagDownBooking(BEARER + accessToken, body)
                    .enqueue(new PresenterCallback<BookingDetails>(mContext) {
                        @Override
                        void onSuccess(BookingDetails response) {
                            // Only the new booking's id reaches the view; the rest of the returned
                            // booking is dropped.
                            viewInteract.onFlagDownBookingCreated(response.getId());
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onFailureAPICall(message);
                        }
                    });
        } catch (Exception e) {
            // Logged only, so neither creation callback fires.
            Timber.e(e);
        }
    }

    /**
     * The reply carries the fare the server worked out. A refusal is a failed status change.
     */
    @Override
    public void completeFlagDownBooking(String accessToken, String bookingId, FlagDownBookingParams flagDownBookingParams) {
        try {
            bookingsAPIInterface.completeFlagDownBooking(BEARER + accessToken, bookingId, flagDownBookingParams)
                    .enqueue(new PresenterCallback<FlagDownBookingComplete>(mContext) {
                        @Override
                        void onSuccess(FlagDownBookingComplete response) {
                            // The whole reply goes to the view, unlike creation, which passes only
                            // the id.
                            viewInteract.onFlagDownBookingCompleted(response);
                        }

                        @Override
                        void onError(String message) {
                            viewInteract.onBookingStatusFailure(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The amount goes as typed. Success reports the server's message.
     */
    @Override
    public void updateFlagDownBookingCost(String accessToken, String bookingId, String actualCost) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("actualCost", actualCost);
            bookingsAPIInterface.updateFlagDownBookingCost(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // Success passes the server's own text on rather than a fixed label.
                            viewInteract.onFlagDownBookingUpdate(response.getMessage());
                        }

                        @Override
                        void onError(String message) {
                            // Failure uses its own callback, not onBookingStatusFailure, so a
                            // rejected cost edit does not look like a failed stage change.
                            viewInteract.onFlagDownBookingFailure(message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Adds waitingMinutes to the booking's waiting time. The reply is the booking with its new
     * waiting total.
     */
    @Override
    public void updateWaitingTime(String accessToken, String bookingId, String waitingMinutes) {
        try {
            Map<String, Object> body = new HashMap<>();
            // The minutes go as text, for example "5". Because the reply is the whole booking, the
            // view can refresh every waiting figure from one response.
            body.put("waitingTime", waitingMinutes);
            bookingsAPIInterface.updateWaitingTime(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<BookingDetails>(mContext) {
                        @Override
                        void onSuccess(BookingDetails response) {
                            // Shares onSuccessBookingDetails with fetchBookingDetails, so the
                            // callback alone cannot tell a waiting update from a plain fetch.
                            viewInteract.onSuccessBookingDetails(response);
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
    public void fetchBookingDetails(String accessToken, String bookingId) {
        try {
            Map<String, Object> body = new HashMap<>();
            // The id goes in the body, not as a separate argument as in the other booking calls.
            body.put("bookingId", bookingId);
            bookingsAPIInterface.getBookingDetails(BEARER + accessToken, body)
                    .enqueue(new PresenterCallback<BookingDetails>(mContext) {
                        @Override
                        void onSuccess(BookingDetails response) {
                            viewInteract.onSuccessBookingDetails(response);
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
    public void fetchUpcomingBookings(String accessToken) {
        try {
            // Takes only the token, so which bookings count as upcoming is decided by the server.
            bookingsAPIInterface.getUpcomingBookings(BEARER + accessToken)
                    .enqueue(new PresenterCallback<List<BookingsResponse>>(mContext) {
                        @Override
                        void onSuccess(List<BookingsResponse> response) {
                            // Upcoming and history replies land in the same callback, so a screen
                            // that starts both at once cannot tell which list arrived.
                            viewInteract.onSuccessBookingsList(response);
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
    public void fetchBookingHistory(String accessToken) {
        try {
            // Same reply type and callback as fetchUpcomingBookings; only the request differs.
            bookingsAPIInterface.getBookingHistory(BEARER + accessToken)
                    .enqueue(new PresenterCallback<List<BookingsResponse>>(mContext) {
                        @Override
                        void onSuccess(List<BookingsResponse> response) {
                            viewInteract.onSuccessBookingsList(response);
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
     * No show. The server's message is reported, "Booking Cancelled" once the booking is taken off
     * the driver.
     */
    @Override
    public void bookingCOA(String accessToken, String bookingId) {
        try {
            // No body is sent; bookingId alone names the booking.
            bookingsAPIInterface.bookingCOA(BEARER + accessToken, bookingId)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // Success passes the server's text rather than a boolean, so the view
                            // decides from the message what happened to the booking.
                            viewInteract.onDriverAcknowledge(response.getMessage());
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
     * Gives the booking back to dispatch; reports like bookingCOA.
     */
    @Override
    public void bookingHandBack(String accessToken, String bookingId) {
        try {
            // Same reporting path as bookingCOA, so a view running both cannot tell the replies
            // apart by callback.
            bookingsAPIInterface.bookingHandBack(BEARER + accessToken, bookingId)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            viewInteract.onDriverAcknowledge(response.getMessage());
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
    public void requestPassengerCallback(String accessToken, String bookingId) {
        try {
            bookingsAPIInterface.requestPassengerCallback(BEARER + accessToken, bookingId)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // The reply body is ignored, and onAPISuccess carries nothing.
                            viewInteract.onAPISuccess();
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
     * The action label picks the offer call, read, accept or reject, and is handed back with the
     * result so the view knows which one finished.
     */
    @Override
    public void bookingOfferAction(String accessToken, String offerId, final String action) {
        try {
            Map<String, Object> body = new HashMap<>();
            // The same one-key body serves all three offer calls.
            body.put("offerId", offerId);
            Call<GenericBooleanResponse> offerCall;
            // Labels come from string resources, so action must equal the current locale's text
            // exactly. A label in another language falls through to the unknown-action branch.
            if (action.equals(mContext.getString(R.string.label_booking_offer_accept))) {
                offerCall = bookingsAPIInterface.bookingOfferAccept(BEARER + accessToken, body);
            } else if (action.equals(mContext.getString(R.string.label_booking_offer_reject))) {
                offerCall = bookingsAPIInterface.bookingOfferReject(BEARER + accessToken, body);
            } else if (action.equals(mContext.getString(R.string.label_booking_offer_read))) {
                offerCall = bookingsAPIInterface.bookingOfferRead(BEARER + accessToken, body);
            } else {
                // Reported synchronously, before this method returns, and no request is sent.
                viewInteract.onBookingOfferActionFailure(action, "Unknown booking offer action " + action);
                return;
            }
            // One callback serves all three calls, and the captured final action tells the view
            // which call the reply is for.
            offerCall.enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                @Override
                void onSuccess(GenericBooleanResponse response) {
                    viewInteract.onBookingOfferActionSuccess(action);
                }

                @Override
                void onError(String message) {
                    // Failure keeps the action too, so the view knows which offer call failed.
                    viewInteract.onBookingOfferActionFailure(action, message);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Asks whether the ride may start now from where the driver is. Success tells yes or no; a
     * failed request is reported without a message.
     */
    @Override
    public void checkDriverStart(String accessToken, String bookingId, String latitude, String longitude) {
        try {
            Map<String, Object> body = new HashMap<>();
            // Latitude and longitude arrive and leave as text; nothing parses or checks them here.
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            bookingsAPIInterface.checkDriverStart(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // A null success flag counts as false, so a reply without the flag
                            // reads as may-not-start.
                            viewInteract.onCanDriverStart(Boolean.TRUE.equals(response.getSuccess()));
                        }

                        @Override
                        void onError(String message) {
                            // The message is dropped; the view only learns that the check could
                            // not be made.
                            viewInteract.onCanDriverStartError();
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Uploads the PNG as the multipart part "signature". Both outcomes go to onSignatureUpload: the
     * server's message on success, and a text starting with "Error" on failure.
     */
    @Override
    public void updatePassengerSignature(String accessToken, String bookingId, byte[] signatureImage) {
        try {
            // The bytes are sent as they are; nothing checks that they are really a PNG.
            RequestBody image = RequestBody.create(MediaType.parse("image/png"), signatureImage);
            // The part name and file name are the same for every upload.
            MultipartBody.Part signature = MultipartBody.Part.createFormData("signature", "signature.png", image);
            bookingsAPIInterface.updatePassengerSignature(BEARER + accessToken, bookingId, signature)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // Success passes the server's message rather than a fixed text.
                            viewInteract.onSignatureUpload(response.getMessage());
                        }

                        @Override
                        void onError(String message) {
                            // Prefixed so that one callback can carry both outcomes: a failure
                            // message m arrives as "Error: m".
                            viewInteract.onSignatureUpload("Error: " + message);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Both outcomes go to onRatingPassenger, true once the server has taken the rating.
     */
    @Override
    public void ratePassenger(String accessToken, String bookingId, int rating) {
        try {
            Map<String, Object> body = new HashMap<>();
            // The rating goes as a number with no range check here.
            body.put("rating", rating);
            bookingsAPIInterface.ratePassenger(BEARER + accessToken, bookingId, body)
                    .enqueue(new PresenterCallback<GenericBooleanResponse>(mContext) {
                        @Override
                        void onSuccess(GenericBooleanResponse response) {
                            // The reply body is not read; reaching onSuccess alone means true.
                            viewInteract.onRatingPassenger(true);
                        }

                        @Override
                        void onError(String message) {
                            // The failure message is dropped, and only false reaches the view.
                            viewInteract.onRatingPassenger(false);
                        }
                    });
        } catch (Exception e) {
            // Logged only; onRatingPassenger is not called.
            Timber.e(e);
        }
    }

    /**
     * Results of the booking calls. The stop callbacks are defaults because not every screen
     * takes part in editing stops.
     */
    public interface ViewInteract {
        /**
         * Fed by both fetchBookingDetails and updateWaitingTime.
         */
        void onSuccessBookingDetails(BookingDetails bookingDetails);

        /**
         * Among the calls here, only requestPassengerCallback uses it.
         */
        void onAPISuccess();

        /**
         * Shared by many calls, so the message is the only clue to which one failed.
         */
        void onFailureAPICall(String message);

        /**
         * Receives both upcoming and history lists.
         */
        void onSuccessBookingsList(List<BookingsResponse> resultList);

        void onAddExpense(String message);

        void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses);

        void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseListData);

        /**
         * action is the offer action label that succeeded.
         */
        void onBookingOfferActionSuccess(String action);

        /**
         * action is the offer action label that failed, message the reason.
         */
        void onBookingOfferActionFailure(String action, String message);

        default void onAddStopSuccess() {
        }

        default void onAmendStopSuccess() {
        }

        default void onEditStopFailure() {
        }

        void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingCompleteResponse);

        /**
         * Receives failures of the cost update only.
         */
        void onFlagDownBookingFailure(String error);

        /**
         * Receives the server's message after a cost update.
         */
        void onFlagDownBookingUpdate(String message);

        /**
         * Always receives the fixed text "Completed" from this presenter.
         */
        void onCompleteAsDirectedBooking(String message);

        void onSignatureUpload(String message);

        /**
         * true only when the rating request succeeded.
         */
        void onRatingPassenger(boolean isSuccess);

        /**
         * Receives only the id of the booking just created.
         */
        void onFlagDownBookingCreated(String bookingId);

        /**
         * Receives the server's message after a no-show or a hand-back, alike for both calls.
         */
        void onDriverAcknowledge(String message);

        /**
         * bookingStatus is the stage label that was asked for.
         */
        void onBookingStatusSuccess(String bookingStatus);

        /**
         * Receives refusals of status changes, next-stop moves, as-directed completion and
         * flag-down completion.
         */
        void onBookingStatusFailure(String error);

        /**
         * false also covers a reply with no success flag.
         */
        void onCanDriverStart(boolean driverStatus);

        /**
         * Takes no message, so the failure reason never reaches the view.
         */
        void onCanDriverStartError();
    }
}
