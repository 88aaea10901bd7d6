/*
 * Limits String parameters, such as the action in Cab9Analytics.logOfferBookingActionEvent, to
 * these three offer responses; with source retention it serves only lint checks.
 */
package com.caltelin.driverapp.common.analytics;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({BookingOfferAction.ACCEPT, BookingOfferAction.LATER, BookingOfferAction.REJECT})
@Retention(RetentionPolicy.SOURCE)
public @interface BookingOfferAction {
    String ACCEPT = "Accept";
    String REJECT = "Reject";
    String LATER = "Later";
}
