/*
 * Static helpers with no state: a push message's payload is parsed into a BookingOfferPayload,
 * packed into offer-dialog arguments, or handed to MainActivity through an intent.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.google.gson.Gson;

/**
 * Turns push-message data into what the screens read: the booking offer, its dialog arguments,
 * and the intent that brings the main screen forward.
 */
public class NotificationUtils {

    /**
     * Argument keys of the booking offer dialogs (BookingOfferBottomDialogFragment,
     * ModalBookingOfferFragment) and of BaseActivity's offer check.
     */
    private static final String KEY_OFFER_PAYLOAD = "offerPayload";
    /**
     * Read by BaseActivity as well, so its value must not change on its own.
     */
    private static final String KEY_BOOKING_ID = "bookingId";

    private NotificationUtils() {
    }

    /**
     * Reads the "payload" JSON of a NEW_BOOKING_OFFER push message. Returns null for a null or
     * empty payload; malformed JSON throws JsonSyntaxException.
     */
    public static BookingOfferPayload parseBookingOfferPayload(String json) {
        // A new Gson on each call; the payload's field names must match BookingOfferPayload's
        // fields.
        return new Gson().fromJson(json, BookingOfferPayload.class);
    }

    /**
     * Arguments for an offer dialog: the whole offer as a Serializable under "offerPayload", and
     * its booking id under "bookingId", which BaseActivity compares with the current booking.
     */
    public static Bundle createBookingOfferBundle(BookingOfferPayload payload) {
        Bundle bundle = new Bundle();
        // The offer travels as a Serializable, so every field it holds must be serializable as
        // well.
        bundle.putSerializable(KEY_OFFER_PAYLOAD, payload);
        // payload must not be null; its booking id is dereferenced here.
        bundle.putString(KEY_BOOKING_ID, payload.getBookingId());
        return bundle;
    }

    /**
     * Brings the main screen forward with the bundle's values as intent extras ("type",
     * "payload", "bookingId", ...), the same way SplashScreenActivity hands them on. A running
     * MainActivity is reused and receives the extras in onNewIntent, with the screens above it
     * closed. The context may be the application context.
     */
    public static void relaunchMainIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when context is not an activity; CLEAR_TOP with SINGLE_TOP reuses the
        // existing MainActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null bundle still brings the screen forward, with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
