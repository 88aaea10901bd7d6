/*
 * Keeps wait-time bookkeeping in a private SharedPreferences file, reached through a lazily
 * created singleton. Each setter writes one or two keys with apply(), so disk writes are
 * asynchronous but reads through the same preferences already see the new values. The last update
 * time and the value it replaced form a one-step undo: setLastUpdateTime saves the old value
 * before overwriting, and resetLastUpdateTimeOnFailure restores it. Coordinates are stored as the
 * raw bits of each double in long preferences, because SharedPreferences has no double type.
 */
package com.caltelin.driverapp.bookings.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

/**
 * Wait-time state of the ongoing booking: which booking it belongs to, whether waiting is being
 * counted, when minutes were last registered with the server, and where the car stood when
 * waiting started. It is kept in its own preference file, so it outlives the ride screens and the
 * process; a different booking id means the caller resets it.
 */
public class BookingWaitTimeManager {

    private static final String PREFERENCE = "booking_wait_time:prefs";
    private static final String PREF_KEY_BOOKING_ID = "prefKeyBookingId";
    private static final String PREF_KEY_WAIT_TIME_STARTED = "prefKeyWaitTimeStarted";
    private static final String PREF_KEY_LAST_UPDATE_TIME = "prefKeyLastUpdateTime";
    private static final String PREF_KEY_PREVIOUS_UPDATE_TIME = "prefKeyPreviousUpdateTime";
    private static final String PREF_KEY_LAST_LATITUDE = "prefKeyLastLatitude";
    private static final String PREF_KEY_LAST_LONGITUDE = "prefKeyLastLongitude";

    /**
     * volatile, together with the synchronized getInstance, makes every thread see the single
     * instance once it is built.
     */
    private static volatile BookingWaitTimeManager INSTANCE;

    private final SharedPreferences mPreferences;

    private BookingWaitTimeManager(Context context) {
        // The application context is kept instead of the one passed in, so the singleton never
        // holds an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public static synchronized BookingWaitTimeManager getInstance(Context context) {
        if (INSTANCE == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            INSTANCE = new BookingWaitTimeManager(context);
        }
        return INSTANCE;
    }

    /**
     * Null until a booking is set, and again after reset().
     */
    public String getBookingId() {
        return mPreferences.getString(PREF_KEY_BOOKING_ID, null);
    }

    public void setBookingId(String bookingId) {
        mPreferences.edit().putString(PREF_KEY_BOOKING_ID, bookingId).apply();
    }

    /**
     * Forgets everything, including the booking id.
     */
    public void reset() {
        // clear() also drops the previous update time, so resetLastUpdateTimeOnFailure right after
        // a reset finds 0 and changes nothing.
        mPreferences.edit().clear().apply();
    }

    public boolean isWaitTimeStarted() {
        return mPreferences.getBoolean(PREF_KEY_WAIT_TIME_STARTED, false);
    }

    public void setWaitTimeStarted(boolean waitTimeStarted) {
        mPreferences.edit().putBoolean(PREF_KEY_WAIT_TIME_STARTED, waitTimeStarted).apply();
    }

    /**
     * Milliseconds of the moment minutes were last registered, or 0 when nothing is pending.
     */
    public long getLastUpdateTime() {
        return mPreferences.getLong(PREF_KEY_LAST_UPDATE_TIME, 0);
    }

    /**
     * The value replaced is kept, so a failed registration can put it back.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        // Both keys go in one edit, so they always change together. Only one step is remembered.
        // With last 1000, setting 2000 saves 1000 as previous. Setting 3000 then saves 2000, so a
        // failure after that restores 2000, not 1000.
        mPreferences.edit()
                .putLong(PREF_KEY_PREVIOUS_UPDATE_TIME, getLastUpdateTime())
                .putLong(PREF_KEY_LAST_UPDATE_TIME, lastUpdateTime)
                .apply();
    }

    /**
     * The minutes sent were not registered, so the time goes back to before that send and the
     * next count includes them again.
     */
    public void resetLastUpdateTimeOnFailure() {
        long previousUpdateTime = mPreferences.getLong(PREF_KEY_PREVIOUS_UPDATE_TIME, 0);
        // A previous value of 0 means no earlier registration was recorded, so the last time is
        // left as it is rather than set back to 0.
        if (previousUpdateTime > 0) {
            mPreferences.edit().putLong(PREF_KEY_LAST_UPDATE_TIME, previousUpdateTime).apply();
        }
    }

    /**
     * Where the car stood when waiting started, or null if no location was saved.
     */
    public LatLng getLastLatLng() {
        // Both keys are checked because a missing key would otherwise read as 0 bits, which decode
        // to the valid coordinate 0.0.
        if (!mPreferences.contains(PREF_KEY_LAST_LATITUDE) || !mPreferences.contains(PREF_KEY_LAST_LONGITUDE)) {
            return null;
        }
        // longBitsToDouble reverses doubleToRawLongBits exactly, so the coordinates come back bit
        // for bit as they were stored.
        return new LatLng(Double.longBitsToDouble(mPreferences.getLong(PREF_KEY_LAST_LATITUDE, 0)),
                Double.longBitsToDouble(mPreferences.getLong(PREF_KEY_LAST_LONGITUDE, 0)));
    }

    /**
     * Nulls clear the saved location.
     */
    public void setLastLatLng(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            mPreferences.edit().remove(PREF_KEY_LAST_LATITUDE).remove(PREF_KEY_LAST_LONGITUDE).apply();
        } else {
            // Storing raw bits keeps full double precision, which putFloat would lose.
            mPreferences.edit()
                    .putLong(PREF_KEY_LAST_LATITUDE, Double.doubleToRawLongBits(latitude))
                    .putLong(PREF_KEY_LAST_LONGITUDE, Double.doubleToRawLongBits(longitude))
                    .apply();
        }
    }
}
