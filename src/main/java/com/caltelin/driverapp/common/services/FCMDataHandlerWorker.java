/*
 * Turns one push message, given as four strings, into local effects: sounds, banner toasts, alert
 * dialogs, local broadcasts, stored driver state and API calls. createRequest packs title, type,
 * body and payload into WorkManager input data. doWork builds the presenters and the preferences
 * repository, reads the same keys back and passes them to processIntent, which picks a handler by
 * the exact type string. Handlers that call the bookings or biddings presenter get their answers
 * through this worker's ViewInteract methods, and only onSuccessBookingDetails,
 * onSuccessBookingsList and onSuccessNewBiddingsList act on them. Each handler catches its own
 * exceptions, so a bad message is logged and dropped.
 */
package com.caltelin.driverapp.common.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.activities.AlertDialogActivity;
import com.caltelin.driverapp.common.analytics.BookingOfferEventName;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.fenvevo.merchant.reader.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

public class FCMDataHandlerWorker extends Worker implements CommonPresenter.viewInteract, BookingsAPIPresenter.ViewInteract, BiddingsAPIPresenter.ViewInteract {

    /**
     * Set at the start of each doWork before any handler runs. The shift-close and chat handlers
     * and the two list callbacks write through it without a null check.
     */
    private SharedPreferencesRepository mPreferencesRepository;

    /**
     * Created fresh in each doWork with this worker as the listener, so replies to
     * fetchBookingDetails, fetchUpcomingBookings and getAllJobPoolBookings land on the callbacks
     * below.
     */
    private BookingsAPIContract bookingsAPIContract;
    private BiddingsAPIContract biddingsAPIContract;

    /**
     * Fixed suffixes appended to a yyyy-MM-dd date in getAllNewJobPools to form the start and end
     * of the job-pool search window.
     */
    private static final String START_TIME = "T00:00:00Z";
    private static final String END_TIME = "T23:59:00Z";

    public FCMDataHandlerWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The four keys written here must match the keys doWork reads back. Any argument may be null,
     * because the messaging service passes null for parts a message lacks.
     */
    public static OneTimeWorkRequest createRequest(String title, String type, String body, String payload){

        Data.Builder builder = new Data.Builder();

        builder.putString("title", title);
        builder.putString("type", type);
        builder.putString("body", body);
        builder.putString("payload", payload);

        return new OneTimeWorkRequest.Builder(FCMDataHandlerWorker.class)
                .setInputData(builder.build())
                .build();

    }

    /**
     * Reports success even when setup or processing throws, so WorkManager never retries a message
     * and failures are only logged.
     */
    @NonNull
    @Override
    public Result doWork() {

        try {

            // Both presenters get this worker as their listener, so API results come back through
            // the ViewInteract methods of this same instance.
            bookingsAPIContract = new BookingsAPIPresenter(getApplicationContext(), FCMDataHandlerWorker.this, getApplicationInstance());
            biddingsAPIContract = new BiddingsAPIPresenter(getApplicationContext(), FCMDataHandlerWorker.this, getApplicationInstance());

            // Must be assigned before processIntent, because several handlers and callbacks use it
            // directly.
            mPreferencesRepository = SharedPreferencesRepository.getInstance(getApplicationContext());

            String notificationType = getInputData().getString("type");
            String notificationTitle = getInputData().getString("title");
            String notificationBody = getInputData().getString("body");
            String payload = getInputData().getString("payload");

            Timber.d("Notification type -> " + notificationType);
            Timber.d("Notification title -> " + notificationTitle);
            Timber.d("Notification body -> " + notificationBody);
            Timber.d("Notification payload -> " + payload);

            processIntent(notificationTitle, notificationBody, notificationType, payload);

        } catch (Exception e) {
            Timber.i(e);
        }

        return Result.success();

    }

    /**
     * The type is matched exactly and case-sensitively. A null type throws on the first equals and
     * is only logged, so no handler runs and no sound or dialog appears. Any other unmatched type
     * gets the generic alert.
     */
    void processIntent(String notificationTitle, String notificationBody, String notificationType, String payload) {
        try {

            if (notificationType.equals("SHIFT_TIMEOUT_ALERT")) {                  // Shift timeout alert.

                handleShiftTimeOutIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("SHIFT_CLOSED_ALERT")) {             // Shift closed alert.

                handleShiftCloseIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("NEW_BOOKING_OFFER")) {              // Booking offer notification!

                handleNewBookingOfferIntent(payload);

            } else if (notificationType.equals("NEW_BOOKING")) {                    // New Booking Notification!

                handleNewBookingIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("NEW_BIDDING")) {                    // New Bidding Notification.

                handleNewBiddingIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("BOOKING_UNALLOCATED")) {            // If the booking was unallocated or cancelled notification.

                handleBookingUnallocatedIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("CANCEL_BIDDING")) {                 // If the job pool booking unallocated or cancelled notification.

                handleBiddingUnallocatedIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("BOOKING_CHANGED")) {                // If there were any changes to the booking

                handleBookingChangedIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("NEW_CHAT_MESSAGE")) {               // Admin sent some chat messages.

                handleChatMessageIntent(notificationTitle, notificationBody, payload);

            } else if (notificationType.equals("DRIVER_FORCED_BREAK")) {

                // Unlike the other handlers, this one takes no payload.
                handleOnBreakAllocationIntent(notificationTitle, notificationBody);

            } else {                                                                // All other notifications.

                handleUnknownNotification(notificationTitle, notificationBody);

            }

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Plays no sound and shows no dialog. It parses the payload into a bundle and broadcasts it
     * under the "new_booking_offer" action in the "data" extra. If parsing or bundle building
     * throws, nothing is broadcast.
     */
    void handleNewBookingOfferIntent(String payloadStr) {
        try {

            // Create bundle with booking offer notification.
            BookingOfferPayload payload = NotificationUtils.parseBookingOfferPayload(payloadStr);
            Bundle bundle = NotificationUtils.createBookingOfferBundle(payload);

            // Add analytics event.
            try {
                // Has its own try, so an analytics failure cannot stop the broadcast below.
                getApplicationInstance().getCab9Analytics().logBookingOfferEvent(BookingOfferEventName.NOTIFICATION_RECEIVED, String.valueOf(payload.getOfferId()));
            } catch (Exception ex) {
                // Ignore analytics error.
            }

            // Create intent with booking offer notification!
            Intent intent = new Intent("new_booking_offer");
            intent.putExtra("data", bundle);

            // Send local broadcast.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Title, body and payload are not read. Sound and banner are posted first. Then the running
     * main activity is told to refresh through a "refresh_booking" broadcast; otherwise the list
     * is fetched here, and the result reaches onSuccessBookingsList, which stores the upcoming
     * count.
     */
    void handleNewBookingIntent(final String title, final String body, String payload) {
        try {

            playNotificationSound();

            // Posted to the main looper because a Worker's doWork runs on a background thread, and
            // toasts need the main thread.
            new Handler(Looper.getMainLooper()).post(() -> UIStyleUtils.showBannerToast(getApplicationContext(), Utils.getString(R.string.title_booking_allocated)));

            if (getApplicationInstance().isMainActivityRunning()) {

                // Create local intent
                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                intent.putExtra("broadcast_intent","refresh_booking");

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            } else {

                // Call API
                bookingsAPIContract.fetchUpcomingBookings(getApplicationInstance().getAccessToken());

            }

        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Same shape as handleNewBookingIntent, but for job pools. It sends a "refresh_bidding"
     * broadcast while the main activity runs; otherwise it calls getAllNewJobPools, whose result
     * reaches onSuccessNewBiddingsList and stores the job-pool count.
     */
    void handleNewBiddingIntent(final String title, final String body, String payload) {
        try {

            playNotificationSound();

            new Handler(Looper.getMainLooper()).post(() -> UIStyleUtils.showBannerToast(getApplicationContext(), Utils.getString(R.string.title_bidding_allocated)));

            if (getApplicationInstance().isMainActivityRunning()) {

                // Create local intent
                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                intent.putExtra("broadcast_intent","refresh_bidding");

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            } else {

                // Call API.
                getAllNewJobPools();
            }

        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * The payload must be JSON with a BookingId. If it is missing or not JSON, get throws before
     * both the fetch and the dialog, though the sound was already posted. The fetched booking
     * lands in onSuccessBookingDetails, which may replace the stored ride flow details.
     */
    void handleBookingChangedIntent(String title, String body, String payload) {
        try {

            playNotificationSound();

            JSONObject jsonObject = new JSONObject(payload);

            String bookingId = jsonObject.get("BookingId").toString();

            bookingsAPIContract.fetchBookingDetails(getApplicationInstance().getAccessToken(), bookingId);

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", body);
            intent.putExtra("button", Utils.getString(R.string.title_ok));
            // Required because the activity is started from the application context rather than
            // from an activity; the other alert handlers set it for the same reason.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Only plays the sound and shows title and body in an alert dialog; the payload is not read.
     */
    void handleShiftTimeOutIntent(String title, String body, String payload) {
        try {

            playNotificationSound();

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", body);
            intent.putExtra("button", Utils.getString(R.string.title_ok));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Driver status is set in memory and persisted before the "shift_closed" broadcast goes out,
     * so a receiver that reads it then sees "Offline". The dialog comes last.
     */
    void handleShiftCloseIntent(String title, String body, String payload) {
        try {

            playNotificationSound();

            // Set status to be "Offline"
            getApplicationInstance().getMobileState().setDriverStatus("Offline");
            mPreferencesRepository.setStringValue("driver_status", "Offline");

            // Create local intent
            Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            intent.putExtra("broadcast_intent", "shift_closed");

            // Send local broadcast.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            // Show alert dialog.
            Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            alertIntent.putExtra("title", title);
            alertIntent.putExtra("message", body);
            alertIntent.putExtra("button", Utils.getString(R.string.title_ok));
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(alertIntent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * BookingId is read before anything is shown, so a payload without it stops both the dialog
     * and the refresh broadcast, after the sound has already been posted.
     */
    void handleBookingUnallocatedIntent(String title, String body, String payload) {
        try {

            playNotificationSound();

            JSONObject jsonObject = new JSONObject(payload);

            String bookingId = jsonObject.get("BookingId").toString();

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", body);
            intent.putExtra("button", Utils.getString(R.string.title_ok));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

            // Create local intent
            Intent refreshIntent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            // Both key sets travel on one broadcast, so a receiver on this action gets the
            // unallocated booking id whichever keys it reads.
            refreshIntent.putExtra("broadcast_intent", "main_activity_refresh");
            refreshIntent.putExtra("action", "unallocated");
            refreshIntent.putExtra("bookingId", bookingId);
            // The open ride screen reads the "intent" shape of the same news.
            refreshIntent.putExtra("intent", "refresh_activity");
            refreshIntent.putExtra("booking_status", "unallocated");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Plays no sound and shows no dialog. Its broadcast carries only "action" and "bookingId",
     * with no "broadcast_intent" extra.
     */
    void handleBiddingUnallocatedIntent(String title, String body, String payload) {
        try {

            JSONObject jsonObject = new JSONObject(payload);

            String bookingId = jsonObject.get("BookingId").toString();

            // Create local intent
            Intent refreshIntent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            refreshIntent.putExtra("action", "unallocated");
            refreshIntent.putExtra("bookingId", bookingId);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Sets the unseen count to 1 whatever it held before, and plays no sound. The count broadcast
     * is sent only while the main activity runs.
     */
    void handleChatMessageIntent(String title, String body, String payload) {
        try {

            mPreferencesRepository.setUnseenChatCount(1);

            new Handler(Looper.getMainLooper()).post(() -> UIStyleUtils.showBannerToast(getApplicationContext(), Utils.getString(R.string.notification_new_chat_message)));

            if (getApplicationInstance().isMainActivityRunning()) {

                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                intent.putExtra("broadcast_intent", "update_chat_count");

                // Send local broadcast.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Fallback for every unmatched type: a sound plus an alert with the raw title and body, either
     * of which may be null. Its catch prints the stack trace instead of logging through Timber.
     */
    void handleUnknownNotification(String title, String body) {
        try {

            playNotificationSound();

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", body);
            intent.putExtra("button", Utils.getString(R.string.title_ok));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is created and started on the main thread. Before playback, the music stream
     * volume is set to its maximum index, with no flags.
     */
    public void playNotificationSound() {
        try {

            // The body runs later on the main thread, so the catch below covers only the posting;
            // an exception inside the lambda is not caught here.
            new Handler(Looper.getMainLooper()).post(() -> {

                // Create Audio Manager and change volume.
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Flag 0 changes the volume without showing the system volume UI. The music stream
                // is left at maximum after the sound ends.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
                // Looping must stay off, because a looping player never completes and the
                // completion listener would never release it.
                mp.setLooping(false);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                // Released when playback ends, or here if it did not start right after start().
                if (!mp.isPlaying()) {
                    mp.release();
                }
            });

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Requests page 1 of up to 50 job-pool bookings in a window around today. The result arrives
     * at onSuccessNewBiddingsList.
     */
    void getAllNewJobPools() {
        try {

            int currentPageNum = 1;
            int PAGE_SIZE = 50;

            // The formatter and calendar use the device's default zone, while the fixed suffixes
            // label the result as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            Timber.i("currentDate:" + dateFormat.format(calendar.getTime()));

            // The calendar is shifted in place, so this add and the +7 below compound. On day D,
            // fromDate is D-1 at T00:00:00Z and toDate is D-1+7 = D+6 at T23:59:00Z, eight
            // calendar days in all.
            calendar.add(Calendar.DATE, -1);
            String fromDate = dateFormat.format(calendar.getTime());
            fromDate += START_TIME;
            Timber.i("previousDate: " + fromDate);

            calendar.add(Calendar.DATE, 7);
            String toDate = dateFormat.format(calendar.getTime());
            toDate += END_TIME;
            Timber.i("nextWeekDate: " + toDate);

            biddingsAPIContract.getAllJobPoolBookings(getApplicationInstance().getAccessToken(), currentPageNum, PAGE_SIZE, fromDate, toDate);


        } catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails booking) {

        // If the stored details hold a null id, equals throws, and the catch leaves the stored
        // details unchanged.
        try {

            // Ride flow details held for another booking are kept. They are built from the fetched
            // booking when none are set or they are for this booking.
            RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails() != null
                    && !getApplicationInstance().getRideFlowDetails().getId().equals(booking.getId()) ?
                    getApplicationInstance().getRideFlowDetails() : new RideFlowDetails(booking);

            getApplicationInstance().setRideFlowDetails(rideFlowDetails);

        } catch (Exception e) {
            Timber.i(e);
        }

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponseList) {

        // A null list leaves the stored count unchanged; an empty one stores zero.
        if(bookingsResponseList!= null){
            mPreferencesRepository.setUpcomingBookingCount(bookingsResponseList.size());
        }

    }


    /**
     * From here to onBookingOfferActionFailure, every callback except onSuccessNewBiddingsList is
     * empty. They satisfy the listener interfaces, so any results they would carry are dropped.
     */
    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onRatingPassenger(boolean success) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onFailureBiddingPrice(String message, Integer position, JobPoolCategory category) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypesList) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenseList) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

    }

    @Override
    public void onSuccessInitialState(Response<MobileState> mobileStateResponse) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onFailureAPICall(String errorText) {

    }

    @Override
    public void onGooglePredictionsFailure(String error) {

    }

    @Override
    public void onBookingStatusFailure(String error) {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onSuccessNewBiddingsList(List<JobPoolBidding> jobPoolBiddingList) {
        // A null list leaves the stored count unchanged; an empty one stores zero.
        if(jobPoolBiddingList!=null){
            mPreferencesRepository.setJobPoolBookingCount(jobPoolBiddingList.size());
        }
    }

    @Override
    public void onSuccessBiddingsList(List<JobPoolBidding> jobPoolBiddingList) {

    }

    @Override
    public void onSuccessArchivedList(List<JobPoolBidding> jobPoolBiddingList) {

    }

    @Override
    public void onSuccessBidOffer() {

    }

    @Override
    public void onFailureBidOffer(String errorMessage) {

    }

    @Override
    public void onSuccessBookingArchived() {

    }

    @Override
    public void onFailureBookingArchive(String message) {

    }

    @Override
    public void onSuccessRecentBiddingList(List<JobPoolBidding> jobPoolBiddingList) {

    }

    @Override
    public void onSuccessBiddingPrice(Double price, Integer position, JobPoolCategory category) {
        
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete response) {
        
    }

    @Override
    public void onFlagDownBookingFailure(String response) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingUpdate(String response) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onCompleteAsDirectedBooking(String response) {

    }

    @Override
    public void onCanDriverStart(boolean canStartOnlineBooking) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onSuccessNearByJobs(List<JobPoolBidding> jobPoolBiddingList) {

    }

    @Override
    public void onSuccessBookingAvailableToBid(boolean canBid) {

    }

    @Override
    public void onFailureBookingAvailableToBid(String message) {

    }

    @Override
    public void onBookingOfferActionSuccess(String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    /**
     * Shows the alert first, then broadcasts "main_activity_refresh" with action
     * "DRIVER_FORCED_BREAK". If starting the activity throws, the broadcast is skipped.
     */
    private void handleOnBreakAllocationIntent(String title, String body) {

        try {

            playNotificationSound();

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", body);
            intent.putExtra("button", Utils.getString(R.string.title_ok));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);


            // Create local intent
            Intent refreshIntent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            refreshIntent.putExtra("broadcast_intent", "main_activity_refresh");
            refreshIntent.putExtra("action", "DRIVER_FORCED_BREAK");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Casts the application context to ApplicationClass. A failed cast throws inside the caller's
     * try and is only logged there.
     */
    private ApplicationClass getApplicationInstance() {
        return ((ApplicationClass) getApplicationContext());
    }

}
