package com.caltelin.driverapp.auth.api;

import com.caltelin.driverapp.auth.models.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Calls to the driver (login) API.
 */
public interface AuthAPIInterface {

    /**
     * OAuth password grant. The app's access key goes in the "AccessKey" header, the credentials
     * and the grant type ("password") as form fields.
     */
    @FormUrlEncoded
    @POST("token")
    Call<LoginResponse> login(@Header("AccessKey") String accessKey,
                              @Field("username") String userName,
                              @Field("password") String password,
                              @Field("grant_type") String grantType);

    /**
     * Asks the server to send the driver a password reset. The reply has no body worth reading.
     */
    @FormUrlEncoded
    @POST("driver/forgotpassword")
    Call<Void> forgotPassword(@Field("username") String userName);
}
