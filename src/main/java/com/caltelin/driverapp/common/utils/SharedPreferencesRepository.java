/*
 * A process-wide instance wraps one SharedPreferences file. It offers typed get and set by key
 * with fixed defaults and named wrappers for the overlay flag and the badge counters.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preference store: login response, login flags, theme, ride progress and the
 * badge counts. SessionManager and the SumUp token keep their own files.
 */
public class SharedPreferencesRepository {

    /**
     * Stored keys: renaming one loses the value saved under the old name.
     */
    private static final String PREF_KEY_OVERLAY_PERMISSION_DENIED = "isOverlayPermissionDenied";
    private static final String PREF_KEY_UNSEEN_CHAT_COUNT = "unseen_chat_count";
    private static final String PREF_KEY_UPCOMING_BOOKING_COUNT = "upcoming_booking_count";
    private static final String PREF_KEY_JOB_POOL_BOOKING_COUNT = "job_pool_booking_count";

    /**
     * volatile so a newly built instance is fully visible to threads that read it.
     */
    private static volatile SharedPreferencesRepository INSTANCE;

    private final Context mAppContext;
    private final SharedPreferences mPreferences;

    private SharedPreferencesRepository(Context context) {
        // Holds the application context passed in by getInstance, which is also used for the
        // identity check there.
        mAppContext = context;
        // The file PreferenceManager.getDefaultSharedPreferences uses.
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Any context will do: only its application context is kept, so a Service or Activity passed
     * in is not leaked. A process has one application context; the instance is rebuilt only if a
     * different one arrives (a new Application in a test run).
     */
    public static synchronized SharedPreferencesRepository getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity, not equals.
        if (INSTANCE == null || INSTANCE.mAppContext != appContext) {
            INSTANCE = new SharedPreferencesRepository(appContext);
        }
        return INSTANCE;
    }

    /**
     * Returns "" when nothing is stored, so callers can compare the result directly.
     */
    public String getStringValue(String key) {
        return mPreferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply changes the value in memory at once and writes to disk in the background, so a
        // read right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * False when nothing is stored.
     */
    public boolean getBooleanValue(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 0 when nothing is stored.
     */
    public int getIntValue(String key) {
        // A stored value of another type under this key makes getInt throw ClassCastException.
        return mPreferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Removes the key whatever the type of its value.
     */
    public void removeIntValue(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * True once the driver has declined the draw-over-apps permission, stored as a boolean under
     * "isOverlayPermissionDenied", so the permission screen is not opened again.
     */
    public boolean isOverlayPermissionDenied() {
        // Nothing in this class ever sets the flag to true; it is written through setBooleanValue
        // with the same key.
        return getBooleanValue(PREF_KEY_OVERLAY_PERMISSION_DENIED);
    }

    /*
     * Badge counts written by push handling and the job pool, for the main screen's badges.
     */
    public void setUnseenChatCount(int count) {
        // Each count overwrites the previous one; it is not added to it.
        setIntValue(PREF_KEY_UNSEEN_CHAT_COUNT, count);
    }

    public void setUpcomingBookingCount(int count) {
        setIntValue(PREF_KEY_UPCOMING_BOOKING_COUNT, count);
    }

    public void setJobPoolBookingCount(int count) {
        setIntValue(PREF_KEY_JOB_POOL_BOOKING_COUNT, count);
    }
}
