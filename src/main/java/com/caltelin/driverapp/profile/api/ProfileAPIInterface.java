/*
 * Retrofit endpoints that ProfileAPIPresenter enqueues: two GETs for the profile and the vehicle
 * list, and a POST that switches the current vehicle. Each takes the full authorization header
 * value.
 */
package com.caltelin.driverapp.profile.api;

import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Platform API calls about the driver's profile and vehicles. The authorization value is
 * "Bearer " + access token.
 */
public interface ProfileAPIInterface {

    /**
     * Replies with one JSON object mapped into DriverProfile.
     */
    @GET("driver/profile")
    Call<DriverProfile> getDriverProfile(@Header("Authorization") String authorization);

    /**
     * Replies with a JSON array; each element becomes a DriverVehicle.
     */
    @GET("driver/vehicles")
    Call<List<DriverVehicle>> getDriverVehicles(@Header("Authorization") String authorization);

    /**
     * Body {"VehicleId": id}: the one of the driver's vehicles driven from now on.
     */
    @POST("driver/vehicle")
    Call<GenericBooleanResponse> setDriverVehicle(@Header("Authorization") String authorization, @Body Map<String, String> body);
}
