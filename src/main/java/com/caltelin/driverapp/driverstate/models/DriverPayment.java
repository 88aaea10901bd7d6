/*
 * Gson-mapped model for one element of the driver/payments reply, handed unchanged to
 * onGetDriverPaymentSuccess. Gson fills the fields directly; the setters serve other code.
 */
package com.caltelin.driverapp.driverstate.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One payment made to the driver, as the payments list shows it.
 */
public class DriverPayment implements Serializable {

    /**
     * Local date-time without a zone, e.g. "2024-05-01T14:30:00".
     */
    @SerializedName("PaymentDate")
    @Expose
    private String paymentDate;
    /**
     * Boxed, so it stays null when the reply omits Amount; a reader must check for null before
     * unboxing.
     */
    @SerializedName("Amount")
    @Expose
    private Double amount;

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
