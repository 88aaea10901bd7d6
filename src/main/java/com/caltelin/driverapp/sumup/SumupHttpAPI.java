/*
 * Declares the single form-encoded POST that Retrofit turns into the token request. The caller
 * chooses the grant by which credential fields it passes non-null, and the JSON reply is read into
 * a SumupToken.
 */
package com.caltelin.driverapp.sumup;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * SumUp's OAuth token endpoint, relative to the base URL of SumUpWebService. Retrofit drops
 * fields whose value is null, so the password grant sends no refresh_token and the refresh grant
 * sends no username or password.
 */
interface SumupHttpAPI {

    @FormUrlEncoded
    @POST("token")
    Call<SumupToken> token(@Field("grant_type") String grantType,
                           @Field("client_id") String clientId,
                           @Field("client_secret") String clientSecret,
                           @Field("username") String username,
                           @Field("password") String password,
                           @Field("refresh_token") String refreshToken);

}
