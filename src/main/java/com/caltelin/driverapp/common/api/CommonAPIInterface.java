/*
 * Retrofit interface for the driver endpoints. Each one takes its authorization header as an
 * argument on every call, and callers execute or enqueue the returned Call themselves.
 */
package com.caltelin.driverapp.common.api;

import com.caltelin.driverapp.common.models.MobileState;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Platform API calls shared by the whole app: the driver's state and the push token of this
 * device. The authorization value is "Bearer " + access token.
 */
public interface CommonAPIInterface {

    /**
     * Returns the driver's MobileState parsed from the response body. The path is relative, so it
     * resolves against the Retrofit base URL.
     */
    @GET("driver/mobilestate")
    Call<MobileState> getMobileState(@Header("Authorization") String authorization);

    /**
     * Body {"DeviceToken": fcm token, "DeviceType": "Android"}.
     */
    @POST("driver/updatedevicetoken")
    Call<Void> updateDeviceToken(@Header("Authorization") String authorization, @Body Map<String, String> body);

    /**
     * Body {"DeviceToken": fcm token}.
     */
    @POST("driver/removedevicetoken")
    Call<Void> removeDeviceToken(@Header("Authorization") String authorization, @Body Map<String, String> body);
}
