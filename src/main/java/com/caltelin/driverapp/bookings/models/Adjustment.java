/*
 * Holds the amount and tax amount of one fare adjustment, as Gson maps them from the booking JSON.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One fare adjustment of a booking, an element of "Adjustments". It travels inside the
 * Serializable booking extras, so it must be Serializable too.
 */
public class Adjustment implements Serializable {

    /**
     * Boxed Double, so a missing Amount stays null rather than 0; unboxing it unchecked throws.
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
