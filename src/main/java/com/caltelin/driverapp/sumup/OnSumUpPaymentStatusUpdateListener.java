/*
 * Callback that returns the status task's result to the caller.
 */
package com.caltelin.driverapp.sumup;

/**
 * Receives the result of AsyncUpdateSumUpPaymentStatus on the main thread. The response is null
 * when the backend did not store the status.
 */
public interface OnSumUpPaymentStatusUpdateListener {

    void onSumUpPaymentStatusUpdate(UpdateSumUpPaymentResponse updateSumUpPaymentResponse);

}
