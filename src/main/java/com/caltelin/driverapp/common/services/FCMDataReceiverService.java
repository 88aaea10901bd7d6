/*
 * Receives push messages handed over as intents carrying title, body, type and payload extras, and
 * reacts to them on the IntentService worker thread. processIntent picks a handler by the type
 * string. Each handler checks whether the app's process is in the foreground. If it is, the
 * handler acts inside the app: a sound, a banner toast, an alert activity, a local broadcast on
 * one shared action, or a server fetch. If not, it posts a system notification whose tap opens the
 * splash screen with the payload and a type. Fetches go through three presenters rebuilt for each
 * intent, and their results return through the view-interface callbacks at the end; only the
 * booking-details, bookings-list and new-biddings-list callbacks do anything. onHandleIntent must
 * run first for every delivery, because it sets the presenters, preferences and channel id that
 * the other methods read.
 */
package com.caltelin.driverapp.common.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.activities.AlertDialogActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.BookingOfferInterfaceModel;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * The service acts as the view for all three presenters it creates, so their asynchronous results
 * arrive at the callbacks below on this same instance.
 */
public class FCMDataReceiverService extends IntentService implements CommonPresenter.viewInteract, BookingsAPIPresenter.ViewInteract , BiddingsAPIPresenter.ViewInteract {
    private static final String TAG = "FCMDataReceiverService";
    /**
     * Assigned only inside showNotification (through setupChannels on Android O and later), so it
     * stays null until this instance posts its first notification.
     */
    NotificationManager notificationManager;

    /**
     * Recreated on every onHandleIntent and set to null in onDestroy, so they are usable only
     * while an intent is being handled or its fetch callbacks are pending.
     */
    CommonAPIContract commonAPIContract;
    BookingsAPIContract bookingsAPIContract;
    BiddingsAPIContract biddingsAPIContract;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Holds the last PendingIntent built by one of the notification-intent helpers; each helper
     * overwrites it and returns it, and nothing else reads it.
     */
    PendingIntent pendingIntent;
    /**
     * Written and read only in onSuccessBookingDetails, where it decides which booking id the
     * refresh broadcast carries.
     */
    RideFlowDetails rideFlowDetails;

    /**
     * Loaded from a string resource in onHandleIntent. It names both the channel created in
     * setupChannels and the channel every notification is built on, so it must be set before
     * showNotification runs.
     */
    String ADMIN_CHANNEL_ID;
    /**
     * Time-of-day suffixes appended to yyyy-MM-dd dates in getAllNewJobPools to form the fromDate
     * and toDate bounds of the job-pool query.
     */
    String startTime = "T00:00:00Z";
    String endTime ="T23:59:00Z";

    /**
     * IntentService uses the given name for its worker thread.
     */
    public FCMDataReceiverService() {
        super("FCMDataReceiverService");
    }

    /**
     * Lets a caller choose the worker thread name; the no-argument constructor uses the class name
     * instead.
     */
    public FCMDataReceiverService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Everything the handlers depend on is set up here before dispatch: the three
            // presenters, the preferences repository and the channel id. Because this runs per
            // intent, state from a previous delivery is replaced each time.
            commonAPIContract = new CommonPresenter(this, this, getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
            biddingsAPIContract = new BiddingsAPIPresenter(this, this, getApplicationInstance());

            mPreferencesRepository = SharedPreferencesRepository.getInstance(this);
            ADMIN_CHANNEL_ID = getString(R.string.default_notification_channel_id);

            // A missing extras bundle makes the getString calls throw; the catch below only logs
            // it, and the message is dropped. Missing keys simply yield null strings.
            Bundle bundle = intent.getExtras();
            String title = bundle.getString("title");
            String body = bundle.getString("body");
            String type = bundle.getString("type");
            String payload = bundle.getString("payload");

            processIntent(title, body, type, payload);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * The type is matched case-sensitively against nine fixed names, and any other value goes to
     * handleUnknownNotification. A null type throws on equals and is only logged, so that message
     * produces neither an in-app reaction nor a notification.
     */
    void processIntent(String title, String body, String type, String payload) {
        try {
            if (type.equals("SHIFT_TIMEOUT_ALERT")) {

                handleShiftTimeOutIntent(title, body, payload);

            } else if (type.equals("SHIFT_CLOSED_ALERT")) {

                handleShiftCloseIntent(title, body, payload);

            } else if (type.equals("NEW_BOOKING_OFFER")) {

                handleNewBookingOfferIntent(title, body, payload);

            } else if (type.equals("NEW_BOOKING")) {

                handleNewBookingIntent(title, body, payload);

            }else if (type.equals("NEW_BIDDING")){

                handleNewBiddingIntent(title, body, payload);

            } else if (type.equals("BOOKING_UNALLOCATED")) {

                handleBookingUnallocatedIntent(title, body, payload);

            } else if (type.equals("CANCEL_BIDDING")) {

                // CANCEL_BIDDING has no foreground check and never posts a notification; its
                // handler only broadcasts.
                handleBiddingUnallocatedIntent(title, body, payload);

            } else if (type.equals("BOOKING_CHANGED")) {

                handleBookingChangedIntent(title, body, payload);

            } else if (type.equals("NEW_CHAT_MESSAGE")) {

                handleChatMessageIntent(title, body, payload);

            } else {

                handleUnknownNotification(title, body);

            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void handleNewBookingOfferIntent(String title, String body, String payload) {
        try {
            // In the foreground the offer is shown at once instead of as a notification. In the
            // background, tapping the notification carries the raw payload to the splash screen
            // instead.
            if (isAppOnForeground()) {
                JSONObject jsonObject = new JSONObject(payload);
                // get throws JSONException when BookingId, OfferId or Expires is absent. That
                // aborts the whole offer and is only logged, so these three keys are required.
                String bookingId = jsonObject.get("BookingId").toString();
                String offerId = jsonObject.get("OfferId").toString();
                String expires = jsonObject.get("Expires").toString();
                // optInt and optDouble do not throw. A missing PickupTime becomes 0 and a missing
                // PickupDistance becomes NaN, and those values are passed on unchanged.
                Integer pickupTime = jsonObject.optInt("PickupTime");
                Double pickupDistance = jsonObject.optDouble("PickupDistance");

                Bundle dataToSend = new Bundle();
                dataToSend.putString("offerId", offerId);
                dataToSend.putString("bookingId", bookingId);
                dataToSend.putString("expires", expires);
                dataToSend.putInt("PickupTime",pickupTime);
                dataToSend.putDouble("PickupDistance",pickupDistance);
                // This type marks the bundle as an in-app offer, as distinct from the
                // NEW_BOOKING_OFFER type that the notification path sends to the splash screen.
                dataToSend.putString("type", "new_booking_offer_in_app");

                // A running MainActivity receives the bundle through the
                // BookingOfferInterfaceModel singleton. Otherwise MainActivity is started with the
                // bundle as its notification_intent extra.
                if (isMainActivityRunning()){
                    BookingOfferInterfaceModel.getInstance().openBookingOfferBottomSheet(dataToSend);
                }else {
                    Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                    newIntent.putExtra("notification_intent", dataToSend);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context, not from an activity.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);
                }

            } else {
                showNotification(title, body, payload, this.getBookingOfferPendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    void handleNewBookingIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                // playNotificationSound only posts the playback to the main thread, so the sound
                // may start after the code below has already run.
                playNotificationSound();

                // Toasts need a thread with a Looper, and the IntentService worker thread has
                // none, so the banner is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.title_booking_allocated));
                    }
                });

                // A running MainActivity is told to refresh by local broadcast. Without it, the
                // upcoming bookings are fetched here, and onSuccessBookingsList stores their
                // count.
                if (isMainActivityRunning()){
                    // All local broadcasts in this class share this one action string, so
                    // receivers tell messages apart by their extras: broadcast_intent, intent or
                    // action.
                    Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_booking");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }else {
                    bookingsAPIContract.fetchUpcomingBookings(getApplicationInstance().getAccessToken());
                }

            } else {
                showNotification(title, body, payload, this.getNewBookingPendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    void handleNewBiddingIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.title_bidding_allocated));
                    }
                });

                // This follows the same split as for new bookings. A running MainActivity gets
                // refresh_bidding; otherwise getAllNewJobPools fetches the pool, and
                // onSuccessNewBiddingsList stores its size.
                if (isMainActivityRunning()){
                    Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_bidding");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }else {
                    getAllNewJobPools();
                }
            } else {
                showNotification(title, body, payload, this.getNewBiddingPendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    void handleBookingChangedIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                // Only BookingId is read from the payload. If it is missing, the exception comes
                // before the fetch and the alert, so neither happens.
                JSONObject jsonObject = new JSONObject(payload);
                String bookingId = jsonObject.get("BookingId").toString();

                // The fetch is asynchronous. The alert below opens straight away, and the fetched
                // details arrive later in onSuccessBookingDetails.
                bookingsAPIContract.fetchBookingDetails(getApplicationInstance().getAccessToken(), bookingId);

                // AlertDialogActivity receives a title, a message and a button label. The same
                // block recurs in the shift, unallocated and unknown handlers.
                Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                alertIntent.putExtra("title", title);
                alertIntent.putExtra("message", body);
                alertIntent.putExtra("button", getString(R.string.title_ok));
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);

            } else {
                showNotification(title, body, payload, this.getBookingChangedPendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    void handleShiftTimeOutIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                alertIntent.putExtra("title", title);
                alertIntent.putExtra("message", body);
                alertIntent.putExtra("button", getString(R.string.title_ok));
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);

            } else {
                // No content intent is passed, so tapping this notification opens nothing.
                showNotification(title, body, payload, null);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void handleShiftCloseIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                // The Offline status is written both to the in-memory MobileState and to
                // preferences, and only in this branch. The background branch posts a notification
                // and changes neither.
                this.getApplicationInstance().getMobileState().setDriverStatus("Offline");
                mPreferencesRepository.setStringValue("driver_status", "Offline");

                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                // shift_closed is broadcast before the alert activity is launched, so listeners
                // receive it first.
                intent.putExtra("broadcast_intent", "shift_closed");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                alertIntent.putExtra("title", title);
                alertIntent.putExtra("message", body);
                alertIntent.putExtra("button", getString(R.string.title_ok));
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);

            } else {
                showNotification(title, body, payload, this.getShiftClosePendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void handleBookingUnallocatedIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                JSONObject jsonObject = new JSONObject(payload);
                String bookingId = jsonObject.get("BookingId").toString();

                // When RideFlowActivity is listed as running, it is told by broadcast
                // (intent=refresh_activity, booking_status=unallocated) instead of having an alert
                // opened over it.
                if (getApplicationInstance().runningActivities.contains("RideFlowActivity")) {
                    Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                    intent.putExtra("intent", "refresh_activity");
                    intent.putExtra("booking_status", "unallocated");
                    intent.putExtra("bookingId", bookingId);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                } else {
                    Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                    alertIntent.putExtra("title", title);
                    alertIntent.putExtra("message", body);
                    alertIntent.putExtra("button", getString(R.string.title_ok));
                    alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alertIntent);
                }
                // This second broadcast is sent whichever branch ran above, so
                // main_activity_refresh with action unallocated always reaches its listeners in
                // the foreground case.
                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                intent.putExtra("broadcast_intent", "main_activity_refresh");
                intent.putExtra("action", "unallocated");
                intent.putExtra("bookingId", bookingId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else {
                // The background tap reuses the booking-changed PendingIntent, so the splash
                // screen receives type BOOKING_CHANGED with this payload.
                showNotification(title, body, payload, this.getBookingChangedPendingIntent(payload));
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void handleBiddingUnallocatedIntent (String title, String body, String payload){
        try {
            // This handler behaves the same in the foreground and the background. It only
            // broadcasts action=unallocated with the BookingId, with no broadcast_intent key, no
            // sound and no notification. A missing BookingId throws, and nothing is sent.
            JSONObject jsonObject = new JSONObject(payload);
            String bookingId = jsonObject.get("BookingId").toString();
            Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            intent.putExtra("action", "unallocated");
            intent.putExtra("bookingId", bookingId);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void handleChatMessageIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                // In the foreground a chat message gets only a banner toast, without the sound
                // that the other in-app paths play.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.notification_new_chat_message));
                    }
                });
            } else {
                showNotification(title, body, payload, this.getChatMessagePendingIntent(payload));
            }
        } catch (Exception e) {
             Timber.e(e);
        }
    }

    void handleUnknownNotification(String title, String body) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                Intent alertIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                alertIntent.putExtra("title", title);
                alertIntent.putExtra("message", body);
                alertIntent.putExtra("button", getString(R.string.title_ok));
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);

            } else {
                // No payload is passed here, and showNotification ignores its payload argument in
                // any case.
                showNotification(title, body, null, this.getUnknownNotificationPendingIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showNotification(String title, String body, String payload, PendingIntent contentIntent){
        try {
            // The payload argument is unused, so only title, body and contentIntent reach the
            // notification. From Android O on, the channel is created on every call, which also
            // assigns notificationManager; re-creating an existing channel leaves its importance
            // as it was. Earlier versions fetch the manager directly.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                setupChannels();
            }else {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // A random id from 0 to 59999 lets successive notifications appear side by side. Two
            // calls that happen to draw the same id replace one another.
            int notificationId = new Random().nextInt(60000);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The sound, vibration and priority set here take effect before Android O. From O on,
            // the channel settings from setupChannels govern them instead.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notifications_launcher)
                    .setContentTitle(title)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notifications_launcher))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri, AudioManager.STREAM_ALARM)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{400, 700})
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setChannelId(ADMIN_CHANNEL_ID)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
            Notification notification = mNotifyBuilder.build();
            notificationManager.notify(notificationId, notification);
        }catch (Exception e){
            Timber.e(e);
        }
    }

    /**
     * Builds the tap action for a background offer. FLAG_ONE_SHOT lets the PendingIntent be sent
     * once, and FLAG_IMMUTABLE keeps its extras from being changed by whoever sends it. The six
     * builders below repeat this pattern and differ only in the type extra; the unknown case also
     * omits the payload.
     */
    private PendingIntent getBookingOfferPendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        // CLEAR_TOP brings an existing SplashScreenActivity to the top instead of stacking another
        // copy. The extras carry the payload and the original type under "type", as the splash reads it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "NEW_BOOKING_OFFER");

        // Intents that differ only in extras match under Intent.filterEquals, so each builder here
        // draws a request code of its own: otherwise every notification would get the first one's
        // PendingIntent and extras.
        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private PendingIntent getNewBookingPendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "NEW_BOOKING");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private PendingIntent getNewBiddingPendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "NEW_BIDDING");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Used for both BOOKING_CHANGED and BOOKING_UNALLOCATED notifications.
     */
    private PendingIntent getBookingChangedPendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "BOOKING_CHANGED");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private PendingIntent getChatMessagePendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "NEW_CHAT_MESSAGE");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private PendingIntent getShiftClosePendingIntent(String payload) {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("payload", payload);
        notificationIntent.putExtra("type", "SHIFT_CLOSED_ALERT");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * This builder carries no payload and sets type SHIFT_CLOSED_ALERT, so the splash screen
     * receives that type with no payload extra.
     */
    private PendingIntent getUnknownNotificationPendingIntent() {
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("type", "SHIFT_CLOSED_ALERT");

        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public void playNotificationSound() {
        try {
            // The method returns at once, and the volume change and playback happen later on the
            // main thread. The try covers only creating and posting the runnable, so anything
            // thrown inside the runnable, such as a null from MediaPlayer.create, is not caught
            // here.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                // Sets the music stream to its maximum level, because R.raw.alert plays through
                // MediaPlayer's default stream.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        0
                );

                MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alert);
                mPlayer.setLooping(false);
                // Releasing on completion frees the player once the alert finishes, since no field
                // keeps a reference to it.
                mPlayer.setOnCompletionListener(MediaPlayer::release);
                mPlayer.start();

                // A player that is not playing right after start never completes, so it is
                // released here.
                if (!mPlayer.isPlaying()) {
                    mPlayer.release();
                }
            };
            mainHandler.post(myRunnable);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    private void setupChannels(){
        CharSequence adminChannelName = "Driver App";
        String adminChannelDescription = "Android Driver App";

        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts. Lights
        // (red) and vibration are enabled on the channel itself.
        NotificationChannel adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName,NotificationManager.IMPORTANCE_HIGH);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        notificationManager.createNotificationChannel(adminChannel);
    }
    void getAllNewJobPools() {
        try {
            // Queries an eight-day window from yesterday to six days ahead. On day D, the calendar
            // first moves back one day, so fromDate is D-1 plus T00:00:00Z. It then moves forward
            // seven days, so toDate is D+6 plus T23:59:00Z. The dates come from the device's
            // default time zone, while the suffix is a fixed literal.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();

            Timber.i("currentDate:" + sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String fromDate = (sdf.format(calendar.getTime())) + startTime;
            Timber.i("previousDate: " + fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            String toDate = (sdf.format(calendar.getTime())) + endTime;
            Timber.i("nextWeekDate: " + toDate);

            // The result arrives in onSuccessNewBiddingsList, which stores the list size.
            biddingsAPIContract.getAllJobPoolBookings(getApplicationInstance().getAccessToken(), 1, 50, fromDate, toDate);

        } catch (Exception e) {
            Timber.i(e);
        }
    }
    private boolean isAppOnForeground() {
        try {
            // Returns true only when a running process named exactly like the package has
            // IMPORTANCE_FOREGROUND. A null process list or any exception counts as background,
            // which sends every handler down its notification path.
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
        return false;
    }
    private Boolean isMainActivityRunning() {
        // Relies on the application's runningActivities collection holding the string MainActivity
        // while that screen runs; the RideFlowActivity checks use the same collection.
        return getApplicationInstance().runningActivities.contains("MainActivity");
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try {
            // A RideFlowDetails the application holds for another booking takes precedence. The
            // fetched bookingDetails replace one for the same booking or seed a new one, and the
            // broadcast carries the id of whichever is kept.
            if (getApplicationInstance().getRideFlowDetails() != null
                    && !getApplicationInstance().getRideFlowDetails().getId().equals(bookingDetails.getId())) {
                rideFlowDetails = getApplicationInstance().getRideFlowDetails();
            } else {
                rideFlowDetails = new RideFlowDetails(bookingDetails);
            }

            getApplicationInstance().setRideFlowDetails(rideFlowDetails);

            // The stored details are updated whether or not RideFlowActivity is running; only the
            // refresh broadcast depends on it.
            if (getApplicationInstance().runningActivities.contains("RideFlowActivity")) {
                Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                intent.putExtra("intent", "refresh_activity");
                intent.putExtra("booking_status", "updated");
                intent.putExtra("bookingId", rideFlowDetails.getId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookings) {
        // A null list leaves the stored count unchanged; an empty one stores zero.
        if (bookings != null) {
            mPreferencesRepository.setUpcomingBookingCount(bookings.size());
        }
    }

    @Override
    public void onSuccessNewBiddingsList(List<JobPoolBidding> jobPoolBookings) {
        // As with bookings, an empty result stores zero.
        if (jobPoolBookings != null){
            mPreferencesRepository.setJobPoolBookingCount(jobPoolBookings.size());
        }
    }

    private ApplicationClass getApplicationInstance() {
        // Every caller relies on this cast, so the application object must be an ApplicationClass,
        // or a ClassCastException follows.
        return (ApplicationClass) getApplication();
    }
    /**
     * The callbacks from here down are required by the presenter view interfaces but are empty.
     * Any result or failure reported through them, onFailureAPICall included, is ignored by this
     * service.
     */
    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onFailureAPICall(String error) {

    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onRatingPassenger(boolean success) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onSuccessBiddingsList(List<JobPoolBidding> biddingList) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete bookingComplete) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onGooglePredictionsFailure(String message) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onBookingStatusFailure(String error) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onSuccessBidOffer() {

    }

    @Override
    public void onFailureBidOffer(String message) {

    }

    @Override
    public void onSuccessBiddingPrice(Double price, Integer position, JobPoolCategory category) {

    }

    @Override
    public void onFailureBiddingPrice(String message, Integer position, JobPoolCategory category) {

    }

    @Override
    public void onSuccessArchivedList(List<JobPoolBidding> biddingList) {

    }

    @Override
    public void onSuccessRecentBiddingList(List<JobPoolBidding> biddingList) {

    }

    @Override
    public void onSuccessBookingArchived() {

    }

    @Override
    public void onFailureBookingArchive(String message) {

    }

    @Override
    public void onSuccessBookingAvailableToBid(boolean availableToJobPool) {

    }

    @Override
    public void onFailureBookingAvailableToBid(String errorMessage) {

    }

    @Override
    public void onBookingOfferActionSuccess(String message) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty. The presenters are released here,
        // and the next delivered intent rebuilds them in onHandleIntent.
        commonAPIContract = null;
        bookingsAPIContract = null;
        biddingsAPIContract = null;
        super.onDestroy();
    }

}
