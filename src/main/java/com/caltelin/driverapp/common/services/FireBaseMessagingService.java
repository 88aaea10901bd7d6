/*
 * Receives Firebase Cloud Messaging callbacks and passes the work on. A new token is queued for
 * UpdateFirebaseTokenWorker only when the stored "is_logged_in" flag is true. Each incoming
 * message is flattened into title, body, type and payload and queued as an FCMDataHandlerWorker
 * request. handleIntent also saves NEW_BOOKING_OFFER payloads through SessionManager when the app
 * is not in the foreground.
 */
package com.caltelin.driverapp.common.services;

import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private static final String KEY_TYPE = "type";
    private static final String KEY_PAYLOAD = "payload";


    @Override
    public void onNewToken(String firebaseToken) {
        super.onNewToken(firebaseToken);

        Timber.d("New token generated!");

        try {

            // If reading the flag throws, the exception is logged and the token is not forwarded.
            boolean isLoggedIn = ((ApplicationClass) getApplication()).getSharedPrefsInstance().getBooleanValue("is_logged_in");

            if (isLoggedIn) {
                // Call API.
                WorkManager.getInstance(getApplicationContext()).enqueue(UpdateFirebaseTokenWorker.createRequest(firebaseToken));
            }


        } catch (Exception e) {
            Timber.w(e);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Timber.d("onMessageReceived -> " + remoteMessage);

        try {

            // Each field stays null when the message lacks it, and the worker receives those nulls
            // as they are.
            String notificationTitle = null;
            String notificationBody = null;
            String notificationType = null;
            String notificationPayload = null;

            if (remoteMessage.getNotification() != null) {
                notificationTitle = remoteMessage.getNotification().getTitle();
                notificationBody = remoteMessage.getNotification().getBody();
            }

            if (remoteMessage.getData().get(KEY_PAYLOAD) != null) {
                notificationPayload = remoteMessage.getData().get(KEY_PAYLOAD);
            }

            // A data "title" overrides the notification title. The body comes only from the
            // notification block, so a data-only message has a null body.
            if (remoteMessage.getData().get("title") != null) {
                notificationTitle = remoteMessage.getData().get("title");
            }

            // The type may stay null and the message is still queued; the worker then throws on
            // the null type and only logs it.
            if (remoteMessage.getData().get(KEY_TYPE) != null) {
                notificationType = remoteMessage.getData().get(KEY_TYPE);
            }

            // Call the notification data handler
            WorkManager.getInstance(getApplicationContext()).enqueue(FCMDataHandlerWorker.createRequest(notificationTitle, notificationType, notificationBody, notificationPayload));

        } catch (Exception e) {
            // Don't allow any crashes
            Timber.e(e);
        }

    }

    @Override
    public void handleIntent(Intent intent) {

        // super runs first, so the library's normal handling of the intent still takes place. The
        // offer payload is saved afterward.
        super.handleIntent(intent);

        // App in background.
        if (!getApplicationInstance().isForeground()) {

            if (intent != null && intent.getExtras() != null) {

                Bundle bundle = intent.getExtras();
                String type = bundle.getString(KEY_TYPE);

                // If it's booking offer notification - persist detail locally.
                if ("NEW_BOOKING_OFFER".equals(type)) {

                    // Save booking notification payload in Shared-Preference.
                    String payload = bundle.getString(KEY_PAYLOAD);

                    // A null or empty payload is skipped, so nothing is saved for it.
                    if (!StringUtils.isNullOrEmpty(payload)) {
                        Timber.d("App in background, save offer detail...");
                        getSessionManager().updateBookingOffer(payload);
                    }

                }
            }
        }

    }

    private ApplicationClass getApplicationInstance() {
        return ((ApplicationClass) getApplication());
    }

    private SessionManager getSessionManager() {
        return SessionManager.getInstance(getApplication());
    }

}
