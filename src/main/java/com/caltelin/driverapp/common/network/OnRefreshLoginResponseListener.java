/*
 * Has one method, so callers can pass a lambda; an implementation must treat null as a failed
 * refresh.
 */
package com.caltelin.driverapp.common.network;

import androidx.annotation.Nullable;

import com.caltelin.driverapp.auth.models.LoginResponse;

/**
 * Told of a renewed login. The response is null when the login could not be renewed.
 */
public interface OnRefreshLoginResponseListener {

    void onRefreshLoginResponse(@Nullable LoginResponse response);
}
