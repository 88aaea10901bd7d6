/*
 * Singleton relay: setDirectionsData forwards route data synchronously, on the caller's thread, to
 * at most one DirectionListener.
 */
package com.caltelin.driverapp.common.models;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.bookings.utils.DirectionListener;

/**
 * Hands route data to the one screen that shows a route (the ride screen). The screen registers
 * itself while it lives and removes itself when destroyed, so the singleton holds no dead screen.
 */
public class CustomDirection {

    private static CustomDirection INSTANCE;

    private DirectionListener listener;

    private CustomDirection() {
    }

    public static synchronized CustomDirection getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CustomDirection();
        }
        return INSTANCE;
    }

    /**
     * A later listener replaces the earlier one.
     */
    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears whatever listener is set, even one a different screen registered after the caller.
     */
    public void removeListener() {
        this.listener = null;
    }

    /**
     * Passes the newest route data to the registered screen. With no screen registered it is
     * dropped.
     */
    public void setDirectionsData(DirectionUtils directionUtils) {
        // Nothing is buffered, so data sent before a screen registers never reaches it.
        if (listener != null) {
            listener.onDirectionsData(directionUtils);
        }
    }
}
