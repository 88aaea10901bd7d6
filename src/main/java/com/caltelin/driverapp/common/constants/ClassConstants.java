/*
 * Shared integer constants, so the class that creates a PendingIntent and the class that looks it
 * up use one request code.
 */
package com.caltelin.driverapp.common.constants;

/**
 * Values that several classes must agree on.
 */
public class ClassConstants {

    /**
     * Request code of the broadcast PendingIntent behind the "location service running" alarm.
     * Utils.createServiceRunningCheckAlarmPendingIntent creates it with this code, and
     * ApplicationService looks it up with the same code to tell whether the alarm is already set.
     */
    public static final int ALARM_INTENT_REQUEST_CODE = 9001;

    /**
     * Private, so the class is never instantiated.
     */
    private ClassConstants() {
    }
}
