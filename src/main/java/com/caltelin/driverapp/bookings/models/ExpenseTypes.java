package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

/**
 * A type of driver expense, as handed to BookingsAPIPresenter.ViewInteract.onSuccessExpenseTypes.
 * No field of it is read.
 */
public class ExpenseTypes implements Serializable {
}
