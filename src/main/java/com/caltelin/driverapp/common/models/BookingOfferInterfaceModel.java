/*
 * Process-wide LiveData singleton that carries the latest booking-offer Bundle from background
 * push code to the home screen's observer.
 */
package com.caltelin.driverapp.common.models;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

/**
 * Lets a push handler open the booking-offer sheet on the home screen while that screen is alive.
 * The home screen observes it as LiveData; openBookingOfferBottomSheet hands it the offer bundle.
 * Like OnGoingBookingUIInterfaceModel it keeps the last value, so an observer that starts later
 * still gets the newest offer.
 */
public class BookingOfferInterfaceModel extends LiveData<Bundle> {

    private static BookingOfferInterfaceModel INSTANCE;

    private BookingOfferInterfaceModel() {
    }

    /**
     * Synchronized so that two threads calling this at once cannot create two instances, which
     * would split the observers from the posters.
     */
    public static synchronized BookingOfferInterfaceModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BookingOfferInterfaceModel();
        }
        return INSTANCE;
    }

    /**
     * Posted, because push handlers call it off the main thread; observers get it on the main
     * thread.
     */
    public void openBookingOfferBottomSheet(Bundle data) {
        // postValue coalesces values: if two offers are posted before the main thread runs,
        // observers see only the later one.
        postValue(data);
    }
}
