/*
 * Gson turns this object into the JSON body, with each field under the capitalised key named in
 * its annotation. The endpoint is chosen once, from the status, before the body is sent.
 */
package com.caltelin.driverapp.sumup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the Cab9SumUpAPI success and failure calls. The status is the SDK's transaction status
 * (SUCCESSFUL, PENDING, FAILED or CANCELLED) and also picks the endpoint. Callers fill the other
 * fields in place; transactionInfo is the SDK's TransactionInfo as Gson JSON.
 */
public class UpdateSumUpPaymentRequest implements Serializable {

    @SerializedName("Status")
    @Expose
    final String status;

    @SerializedName("Amount")
    @Expose
    public String amount;

    @SerializedName("BookingId")
    @Expose
    public String bookingId;

    @SerializedName("DriverId")
    @Expose
    public String driverId;

    @SerializedName("LocalId")
    @Expose
    public String localId;

    @SerializedName("TransactionInfo")
    @Expose
    public String transactionInfo;

    public UpdateSumUpPaymentRequest(String status) {
        this.status = status;
    }

}
