package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

/**
 * One tag of a booking, an element of "BookingTags". Screens only test whether a booking has
 * tags, so no tag field is read. Serializable because it travels inside the booking extras.
 */
public class BookingTags implements Serializable {
}
