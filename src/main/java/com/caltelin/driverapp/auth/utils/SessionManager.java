/*
 * Persists session settings in a private SharedPreferences file named "session:prefs": biometric
 * login flags, the chosen navigation mode, the latest booking offer as a JSON string and two offer
 * display flags. One lazily created instance is shared through getInstance. Every setter writes
 * with apply(), so the value is visible in memory at once and reaches disk asynchronously. Getters
 * return false, ASK_ME or null for keys that were never written.
 */
package com.caltelin.driverapp.auth.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.caltelin.driverapp.common.utils.NavigationMode;

/**
 * SessionManager keeps hold of session related values that need to persist across app restarts.
 */

public class SessionManager {
    private static final String PREFERENCE = "session:prefs";
    private static final String PREF_KEY_BOOKING_OFFER = "prefKeyLatestBookingOffer";
    private static final String PREF_KEY_SHOW_OFFER_COMMISSION = "prefKeyShowBookingOfferCommission";
    private static final String PREF_KEY_SHOW_OFFER_DESTINATION = "prefKeyShowBookingOfferDestination";
    private static final String PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN = "prefKeyIsBiometricLoginOptionShown";
    private static final String PREF_KEY_IS_BIOMETRIC_ENABLED = "prefKeyIsBiometricEnabled";

    // Latest selected preference of navigation
    private static final String PREF_KEY_IS_DEFAULT_NAVIGATION_MODE = "prefKeyDefaultNavigationMode";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static volatile SessionManager INSTANCE;

    private final SharedPreferences mPreferences;

    private SessionManager(Application application) {
        mPreferences = application.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; the Application
     * passed on later calls is ignored.
     */
    public static synchronized SessionManager getInstance(Application context) {
        if (INSTANCE == null) {
            INSTANCE = new SessionManager(context);
        }

        return INSTANCE;
    }

    public boolean isBiometricLoginEnabled() {
        return mPreferences.getBoolean(PREF_KEY_IS_BIOMETRIC_ENABLED, false);
    }

    public void enableBiometric(boolean enabled) {
        mPreferences.edit().putBoolean(PREF_KEY_IS_BIOMETRIC_ENABLED, enabled).apply();
    }

    public boolean hasShownBiometricLoginOption() {
        return mPreferences.getBoolean(PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN, false);
    }

    public void biometricLoginTutorialDone(boolean hasSeen) {
        mPreferences.edit().putBoolean(PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN, hasSeen).apply();
    }

    /**
     * An unwritten key yields ASK_ME; valueOf throws IllegalArgumentException if the stored string
     * matches no constant name.
     */
    public NavigationMode getNavigationMode() {
        String mode = mPreferences.getString(PREF_KEY_IS_DEFAULT_NAVIGATION_MODE,
                NavigationMode.ASK_ME.name());
        return NavigationMode.valueOf(mode);
    }

    public void setNavigationMode(NavigationMode navigationMode) {
        // Stored by name() so that getNavigationMode can restore it with valueOf; a null mode
        // throws NullPointerException here.
        mPreferences.edit().putString(PREF_KEY_IS_DEFAULT_NAVIGATION_MODE, navigationMode.name()).apply();
    }

    /**
     * Afterwards every getter returns its default again: false for the flags, ASK_ME for
     * navigation and null for the offer.
     */
    public void reset() {
        // This clears all values stored in the preference.
        mPreferences.edit().clear().apply();
    }

    public void updateBookingOffer(String bookingOfferJsonString) {
        // The string is stored without validation; passing null has the same effect as removing
        // the key.
        mPreferences.edit().putString(PREF_KEY_BOOKING_OFFER, bookingOfferJsonString).apply();
    }

    public String getBookingOfferJsonString() {
        // Returns null when no offer has been stored or after clearBookingOffer or reset.
        return mPreferences.getString(PREF_KEY_BOOKING_OFFER, null);
    }

    public void setOfferCommissionVisibility(boolean visible) {
        mPreferences.edit().putBoolean(PREF_KEY_SHOW_OFFER_COMMISSION, visible).apply();
    }

    public boolean canShowOfferCommission() {
        return mPreferences.getBoolean(PREF_KEY_SHOW_OFFER_COMMISSION, false);
    }

    public void setOfferDestinationVisibility(boolean visible) {
        mPreferences.edit().putBoolean(PREF_KEY_SHOW_OFFER_DESTINATION, visible).apply();
    }

    public boolean canShowOfferDestination() {
        return mPreferences.getBoolean(PREF_KEY_SHOW_OFFER_DESTINATION, false);
    }

    public void clearBookingOffer() {
        // The contains check avoids opening an editor when no offer is stored.
        if (mPreferences.contains(PREF_KEY_BOOKING_OFFER)) {
            mPreferences.edit().remove(PREF_KEY_BOOKING_OFFER).apply();
        }
    }
}
