/*
 * The driver-state operations a screen may start; each takes the raw access token and answers
 * later through DriverStatePresenter.viewInteract.
 */
package com.caltelin.driverapp.driverstate.contract;

/**
 * Calls DriverStatePresenter offers to screens.
 */
public interface DriverStateContract {

    void makeDriverStatusOnline(String accessToken);

    void changeDriverStatus(String accessToken, String status);

    void setShiftEndTime(String accessToken, String shiftEnd);

    void getDriverPayments(String accessToken);
}
