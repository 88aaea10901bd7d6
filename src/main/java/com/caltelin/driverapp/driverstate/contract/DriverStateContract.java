package com.caltelin.driverapp.driverstate.contract;

/**
 * Calls DriverStatePresenter offers to screens.
 */
public interface DriverStateContract {

    void makeDriverStatusOnline(String accessToken);

    void getDriverPayments(String accessToken);
}
