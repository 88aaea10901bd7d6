package com.caltelin.driverapp.bookings.models.maps;

/**
 * A place handed to a PlaceListener. No field of it is read.
 */
public class Place {
}
