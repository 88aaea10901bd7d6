/*
 * The argument carries the route time that DirectionsJSONParser.parse reads, as a string of
 * milliseconds.
 */
package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;

/**
 * Receives the summary of the latest route found, registered through CustomDirection.
 */
public interface DirectionListener {
    void onDirectionsData(DirectionUtils directionUtils);
}
