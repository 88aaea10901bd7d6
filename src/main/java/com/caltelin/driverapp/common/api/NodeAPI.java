package com.caltelin.driverapp.common.api;

import com.caltelin.driverapp.common.models.HeatMapData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Calls to the node server. The authorization value is sent as given ("Bearer " + token).
 */
public interface NodeAPI {

    /**
     * Demand points of the last given number of minutes.
     */
    @GET("heatmap")
    Call<List<HeatMapData>> getHeatMapData(@Header("Authorization") String authorization, @Query("minutes") int minutes);
}
