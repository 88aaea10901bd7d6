/*
 * BroadcastReceiver for the self-rescheduling location-service check. Each run decides from the
 * login data and the driver status whether the chain should go on. If not, it cancels the alarm
 * and its PendingIntent. If so, it restarts ApplicationService when the service is not running
 * and, on API 23 and later, sets the next one-shot alarm with the same PendingIntent.
 */
package com.caltelin.driverapp.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.Utils;

import timber.log.Timber;

/**
 * Receives the keep-alive alarm that ApplicationService sets when it is created, 15 minutes
 * ahead. The system may kill the location service while the driver is on shift; this restarts it
 * and sets the next check, so a killed service is back within 15 minutes.
 * The alarm is cancelled when the driver goes offline (HomeFragment.stopLocationService). If it
 * still fires for a driver who is logged out or offline, the chain stops here and the alarm's
 * PendingIntent is dropped, so the next ApplicationService finds no alarm and sets a new one.
 */
public class ServiceRunningCheckReceiver extends BroadcastReceiver {

    /**
     * Same period as the first alarm set by ApplicationService.
     */
    private static final long CHECK_INTERVAL_MILLIS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("Location service check alarm received");
        // The application context is cast to ApplicationClass, so that class must be the app's
        // Application.
        ApplicationClass applicationClass = (ApplicationClass) context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilt with the shared request code so it matches the alarm that fired; the cancel
        // calls and the next setAlarmClock all use it.
        PendingIntent operation = Utils.createServiceRunningCheckAlarmPendingIntent(context);

        if (!shouldServiceRun(applicationClass)) {
            Timber.i("Driver is logged out or offline, stopping the service check");
            // Stops any pending trigger for this PendingIntent before the PendingIntent itself is
            // cancelled.
            alarmManager.cancel(operation);
            operation.cancel();
            return;
        }

        try {
            // When the check reports the service as running, nothing is started in this round.
            if (!FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, context)) {
                Timber.i("Location service is not running, restarting it");
                Intent serviceIntent = new Intent(context, ApplicationService.class);
                serviceIntent.setAction("start_service");
                // Once started this way, the service has to call startForeground within a few
                // seconds, or the system stops it with an error.
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        } catch (Exception e) {
            // e.g. the system refusing a foreground service start from the background; the next
            // check tries again.
            Timber.w(e);
        }

        // setAlarmClock fires once, so the next check is set here. Before API 23 the service set a
        // repeating alarm, which needs nothing more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wall-clock time, as setAlarmClock expects: for example, a run at 10:00:00 sets the
            // next check for 10:15:00, 900000 ms later.
            long nextCheck = System.currentTimeMillis() + CHECK_INTERVAL_MILLIS;
            try {
                // The same PendingIntent serves as both the show intent and the operation, so
                // tapping the system's alarm-clock entry also sends this broadcast.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextCheck, operation), operation);
            } catch (SecurityException e) {
                Timber.w(e, "Exact alarms are not allowed, no further service check");
            }
        }
    }

    /**
     * The service should run for a logged-in driver who is not Offline. The alarm exists only
     * while the driver is online, so an unknown state (the process was restarted and has not
     * fetched the mobile state yet) counts as online.
     */
    private boolean shouldServiceRun(ApplicationClass applicationClass) {
        // Needs both the saved login flag and the in-memory login response; a null login response
        // ends the chain even when the flag is set.
        if (!applicationClass.getSharedPrefsInstance().getBooleanValue("is_logged_in")
                || applicationClass.getLoginResponseData() == null) {
            return false;
        }
        MobileState mobileState = applicationClass.getMobileState();
        // For example, a status of "OnBreak", "OnJob" or null gives true, and only the exact
        // string "Offline" gives false.
        return mobileState == null || !"Offline".equals(mobileState.getDriverStatus());
    }
}
