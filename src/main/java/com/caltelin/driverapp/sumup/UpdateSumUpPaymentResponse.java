/*
 * Immutable pair built only inside this package, by the status task; responseString is null when
 * the 200 reply had no body.
 */
package com.caltelin.driverapp.sumup;

/**
 * Outcome of AsyncUpdateSumUpPaymentStatus once the backend has stored a payment status: the
 * status that was reported and the raw text of the backend's reply.
 */
public class UpdateSumUpPaymentResponse {

    public final String status;
    public final String responseString;

    UpdateSumUpPaymentResponse(String status, String responseString) {
        this.status = status;
        this.responseString = responseString;
    }

}
