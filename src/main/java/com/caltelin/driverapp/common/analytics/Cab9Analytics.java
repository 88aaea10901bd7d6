/*
 * Wraps FirebaseAnalytics in one lazily created, process-wide instance and turns each app action
 * into a named event with a Bundle of parameters. Callers get it through getInstance, but no log
 * method records anything until enable(true) has been called. That flag is static, shared by all
 * callers and starts false. Event and parameter names are private constants here, except the
 * booking-offer event names, which come from BookingOfferEventName.
 */
package com.caltelin.driverapp.common.analytics;

import android.app.Application;
import android.os.Bundle;

import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Cab9Analytics {

    private static final String EVENT_START_RIDE = "app_booking_start_ride";
    private static final String EVENT_LOGIN = "app_login";
    private static final String EVENT_SIGN_UP = "app_signup";
    private static final String EVENT_MENU_SELECTED = "app_menu_selected";
    private static final String EVENT_HOME_MENU_SELECTED = "app_home_menu_selected";
    private static final String EVENT_JOB_BID_TAB_SELECTED = "app_job_bid_tab_selected";
    private static final String EVENT_JOB_BID_SWIPE_ACTION = "app_job_bid_swipe_action";
    private static final String INVOKED_SCREEN = "invoked_screen";
    private static final String CALL_SIGN = "call_sign";
    private static final String BOOKING_OFFER_LOCAL_ID = "booking_offer_local_id";
    private static final String BOOKING_OFFER_ACTION = "booking_offer_action";
    private static final String BOOKING_OFFER_DISPLAY_SCREEN = "booking_offer_display_screen";
    private static final String MENU_ITEM_NAME = "menu_item_name";
    private static final String HOME_ITEM_NAME = "home_item_name";
    private static final String TAB_NAME = "job_pool_selected_tab_name";
    private static final String JOB_BID_ID = "job_bid_id";
    private static final String JOB_SWIPE_ACTION = "job_swipe_action";

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile Cab9Analytics INSTANCE = null;
    private final FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so enable() takes effect even if it is called before getInstance.
     */
    private static boolean isEnabled = false;

    private Cab9Analytics(Application app) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    // Get or initialize the singleton instance of Cab9Analytics
    public static Cab9Analytics getInstance(Application application) {
        // The first check avoids locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from creating two instances. The Application passed
        // on later calls is ignored.
        if (INSTANCE == null) {
            synchronized (Cab9Analytics.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Cab9Analytics(application);
                }
            }
        }
        return INSTANCE;
    }

    // Always disabled by default.
    public static void enable(boolean enable) {
        isEnabled = enable;
    }

    public void setUserId(String id) {
        // Not gated by isEnabled, so the user id is set even while logging is off.
        mFirebaseAnalytics.setUserId(id);
    }

    public void logLoginEvent(String callsign) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(CALL_SIGN, callsign);
            mFirebaseAnalytics.logEvent(EVENT_LOGIN, bundle);
        }
    }

    public void logSignupEvent() {
        if (isEnabled) {
            mFirebaseAnalytics.logEvent(EVENT_SIGN_UP, null);
        }
    }

    public void logStartRideEvent(String screen) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(INVOKED_SCREEN, screen);
            mFirebaseAnalytics.logEvent(EVENT_START_RIDE, bundle);
        }
    }

    public void logJobPoolTabSelectedEvent(JobPoolCategory category) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            // The tab is recorded by the category's constant field, not by its enum name.
            bundle.putString(TAB_NAME, category.constant);
            mFirebaseAnalytics.logEvent(EVENT_JOB_BID_TAB_SELECTED, bundle);
        }
    }

    /**
     * eventName becomes the event itself, so any BookingOfferEventName value can be logged, with
     * only the local offer id attached.
     */
    public void logBookingOfferEvent(@BookingOfferEventName String eventName, String localOfferId) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(BOOKING_OFFER_LOCAL_ID, localOfferId);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Always logs OFFER_DIALOG_OPEN and adds which screen displayed the dialog.
     */
    public void logOfferDialogShownEvent(String screen, String localOfferId) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(BOOKING_OFFER_LOCAL_ID, localOfferId);
            bundle.putString(BOOKING_OFFER_DISPLAY_SCREEN, screen);
            mFirebaseAnalytics.logEvent(BookingOfferEventName.OFFER_DIALOG_OPEN, bundle);
        }
    }


    /**
     * Always logs OFFER_DIALOG_ACTION and carries the chosen BookingOfferAction as a parameter.
     */
    public void logOfferBookingActionEvent(@BookingOfferAction String action, String localOfferId) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(BOOKING_OFFER_LOCAL_ID, localOfferId);
            bundle.putString(BOOKING_OFFER_ACTION, action);
            mFirebaseAnalytics.logEvent(BookingOfferEventName.OFFER_DIALOG_ACTION, bundle);
        }
    }

    /**
     * Settings items are typed by SettingsItemName and go under EVENT_MENU_SELECTED, while home
     * items take any string under their own event.
     */
    public void logSettingsMenuSelectedEvent(@SettingsItemName String item) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(MENU_ITEM_NAME, item);
            mFirebaseAnalytics.logEvent(EVENT_MENU_SELECTED, bundle);
        }
    }

    public void logHomeMenuSelectedEvent(String item) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(HOME_ITEM_NAME, item);
            mFirebaseAnalytics.logEvent(EVENT_HOME_MENU_SELECTED, bundle);
        }
    }

    /**
     * The bid id and the action go under separate keys of one swipe event; action is not
     * restricted to any set of values.
     */
    public void logJobPoolSwipeActionEvent(String action, String bidId) {
        if (isEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString(JOB_BID_ID, bidId);
            bundle.putString(JOB_SWIPE_ACTION, action);
            mFirebaseAnalytics.logEvent(EVENT_JOB_BID_SWIPE_ACTION, bundle);
        }
    }
}
