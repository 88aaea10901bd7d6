/*
 * Profile and vehicle requests a screen may start; each answers later through
 * ProfileAPIPresenter.ViewInteract.
 */
package com.caltelin.driverapp.profile.contract;

/**
 * Calls ProfileAPIPresenter offers to screens.
 */
public interface ProfileAPIContract {

    void getDriverProfile(String accessToken);

    void getDriverVehicles(String accessToken);

    void setDriverVehicle(String accessToken, String vehicleId);
}
