/*
 * Holds one extra charge's amount and tax amount, as Gson reads them from the booking JSON.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One extra charge of a booking, an element of "Extras". Serializable because it travels inside
 * the booking extras.
 */
public class BookingExtras implements Serializable {

    /**
     * Null when the JSON lacks Amount; unboxing it without a check throws a NullPointerException.
     */
    @SerializedName("Amount")
    @Expose
    private Double amount;
    @SerializedName("TaxAmount")
    @Expose
    private Double taxAmount;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }
}
