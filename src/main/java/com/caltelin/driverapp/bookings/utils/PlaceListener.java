/*
 * A single-method interface, so a lambda can implement it.
 */
package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.Place;

/**
 * Receives a place chosen or looked up elsewhere.
 */
public interface PlaceListener {
    void onPlace(Place place);
}
