/*
 * Names the analytics events along a booking offer's path, from a notification being received,
 * shown and opened to the offer dialog opening, expiring or being acted on.
 * Cab9Analytics.logBookingOfferEvent sends these strings as the event names, and lint checks them
 * through this source-retained StringDef.
 */
package com.caltelin.driverapp.common.analytics;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({BookingOfferEventName.NOTIFICATION_RECEIVED, BookingOfferEventName.NOTIFICATION_SHOWN,
        BookingOfferEventName.NOTIFICATION_OPEN, BookingOfferEventName.OFFER_DIALOG_OPEN,
        BookingOfferEventName.OFFER_DIALOG_EXPIRED, BookingOfferEventName.OFFER_DIALOG_ACTION})
@Retention(RetentionPolicy.SOURCE)
public @interface BookingOfferEventName {
    String NOTIFICATION_RECEIVED = "app_booking_offer_notification_received";
    String NOTIFICATION_SHOWN = "app_booking_offer_notification_shown";
    String NOTIFICATION_OPEN = "app_booking_offer_notification_open";
    String OFFER_DIALOG_OPEN = "app_booking_offer_dialog_open";
    String OFFER_DIALOG_EXPIRED = "app_booking_offer_dialog_expired";
    String OFFER_DIALOG_ACTION = "app_booking_offer_dialog_action";
}
