/*
 * Names the settings-menu entries as fixed strings, so lint can check that
 * Cab9Analytics.logSettingsMenuSelectedEvent receives only these values, which it records as the
 * menu_item_name parameter. The annotation is used for source checks only. PAYMENTS sends
 * "Payment", not its constant name, so analytics data must be searched by the string.
 */
package com.caltelin.driverapp.common.analytics;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({SettingsItemName.PERSONAL_INFO, SettingsItemName.ACCOUNT_INFO,
        SettingsItemName.PAYMENTS, SettingsItemName.PROFILE,
        SettingsItemName.HISTORY, SettingsItemName.VEHICLE, SettingsItemName.NAVIGATION,
        SettingsItemName.SETTINGS, SettingsItemName.ABOUT, SettingsItemName.LOGOUT,
        SettingsItemName.FEEDBACK, SettingsItemName.DISPLAY, SettingsItemName.BIOMETRIC,
        SettingsItemName.PAYMENT_CARDS})
@Retention(RetentionPolicy.SOURCE)
public @interface SettingsItemName {
    String SETTINGS = "Settings";
    String PROFILE = "Profile";
    String PERSONAL_INFO = "PersonalInfo";
    String ACCOUNT_INFO = "AccountInfo";
    String ABOUT = "About";
    String LOGOUT = "Logout";
    String PAYMENTS = "Payment";
    String HISTORY = "History";
    String VEHICLE = "Vehicle";
    String NAVIGATION = "Navigation";
    String FEEDBACK = "Feedback";
    String DISPLAY = "Display";
    String BIOMETRIC = "Biometric";
    String PAYMENT_CARDS = "PaymentCards";
}
