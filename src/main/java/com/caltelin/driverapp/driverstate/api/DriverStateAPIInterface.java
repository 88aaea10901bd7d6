/*
 * Declares the Retrofit endpoints DriverStatePresenter calls: two POSTs whose JSON bodies are
 * one-key maps, and a GET returning the payments list. Every method takes the full authorization
 * header value and returns an unstarted Call that the presenter enqueues.
 */
package com.caltelin.driverapp.driverstate.api;

import com.caltelin.driverapp.driverstate.models.DriverPayment;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Platform API calls about the driver's state and payments. The authorization value is
 * "Bearer " + access token.
 */
public interface DriverStateAPIInterface {

    /**
     * Body {"Status": new status}, e.g. "Available" to go online.
     */
    @POST("driver/status")
    Call<Void> changeDriverStatus(@Header("Authorization") String authorization, @Body Map<String, String> body);

    /**
     * Body {"ShiftEnd": ISO-8601 instant}: when the driver means to end the current shift.
     */
    @POST("driver/shift-end")
    Call<Void> setShiftEndTime(@Header("Authorization") String authorization, @Body Map<String, String> body);

    /**
     * Replies with a JSON array that Gson maps into DriverPayment objects by their serialized
     * names.
     */
    @GET("driver/payments")
    Call<List<DriverPayment>> getDriverPayments(@Header("Authorization") String authorization);
}
