/*
 * Retrofit interface with two POST endpoints that report an in-car payment's outcome, one for
 * success and one for failure; each sends an Authorization header and an UpdateSumUpPaymentRequest
 * body and returns the raw response body.
 */
package com.caltelin.driverapp.sumup;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Cab9SumUpAPI {

     @POST("/v1.4/tp-api/incar-payments/sumup/success")
     Call<ResponseBody> updateSumUpPaymentSuccess(@Header("Authorization") String authorization, @Body UpdateSumUpPaymentRequest updatePaymentRequest);

    @POST("/v1.4/tp-api/incar-payments/sumup/failure")
    Call<ResponseBody> updateSumUpPaymentFailed(@Header("Authorization") String authorization, @Body UpdateSumUpPaymentRequest updatePaymentRequest);

}
