package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

/**
 * An expense the driver recorded against a booking, as handed to
 * BookingsAPIPresenter.ViewInteract.onSuccessBookingExpenses. No field of it is read.
 */
public class BookingExpenses implements Serializable {
}
