/*
 * One shared ride-ongoing flag. Every caller gets the same instance from getInstance, and
 * changeState is its public way to change the value.
 */
package com.caltelin.driverapp.bookings.models;

import androidx.lifecycle.LiveData;

/**
 * Process-wide "a ride is ongoing" state. The ride screen switches it on when it opens a booking
 * and off when the booking ends or is taken away; screens that show ride-dependent UI observe it
 * as LiveData, so they follow the change while they are active. Holds no value until the first
 * change.
 */
public class OnGoingBookingUIInterfaceModel extends LiveData<Boolean> {

    private static OnGoingBookingUIInterfaceModel INSTANCE;

    private OnGoingBookingUIInterfaceModel() {
    }

    public static synchronized OnGoingBookingUIInterfaceModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OnGoingBookingUIInterfaceModel();
        }
        return INSTANCE;
    }

    /**
     * Posted, so it can be called from any thread; observers get it on the main thread.
     */
    public void changeState(boolean isRideOngoing) {
        // Posts made before the main thread runs are merged. For example, true then false in quick
        // succession may reach observers as false alone.
        postValue(isRideOngoing);
    }
}
