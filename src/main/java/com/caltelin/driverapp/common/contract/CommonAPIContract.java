/*
 * Both calls take the bare access token; CommonPresenter adds the "Bearer " prefix itself.
 */
package com.caltelin.driverapp.common.contract;

/**
 * Calls CommonPresenter offers to screens.
 */
public interface CommonAPIContract {

    void getInitialState(String accessToken);

    void removeDeviceToken(String fcmToken, String accessToken);
}
