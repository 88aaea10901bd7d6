/*
 * Requests the login screen sends; replies come back through its ViewInteract callbacks.
 */
package com.caltelin.driverapp.auth.contract;

/**
 * Calls AuthPresenter offers to the login screen.
 */
public interface AuthContract {

    void loginUser(String user_name, String password, String accessKey);

    void forgotPwd(String user_name);
}
