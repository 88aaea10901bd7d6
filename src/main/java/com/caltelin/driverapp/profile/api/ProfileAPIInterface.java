package com.caltelin.driverapp.profile.api;

import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Platform API calls about the driver's profile and vehicles. The authorization value is
 * "Bearer " + access token.
 */
public interface ProfileAPIInterface {

    @GET("driver/profile")
    Call<DriverProfile> getDriverProfile(@Header("Authorization") String authorization);

    @GET("driver/vehicles")
    Call<List<DriverVehicle>> getDriverVehicles(@Header("Authorization") String authorization);
}
