/*
 * App-wide static helpers with no state of their own. The build flavour checks compare the
 * BuildConfig flavour with fixed names. Two methods build the keep-alive alarm's broadcast, and
 * only the PendingIntent one is handed to AlarmManager. Both use the same component and action, so
 * setting and cancelling the alarm target the same pending intent. The remaining methods start
 * outside activities, format money or cancel an AsyncTask.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.services.ServiceRunningCheckReceiver;
import com.excel.cab9.driversapp.BuildConfig;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * App-level helpers: build flavour checks, the keep-alive alarm of the location service, and
 * intents that leave the app (store page, feedback mail).
 */
public class Utils {

    /**
     * Flavour names of the builds with their own behaviour. The in-house test build shows the
     * socket and location diagnostics on the home screen; the 247 build has no choice of
     * navigation app.
     */
    private static final String FLAVOR_CAB9_DEV = "cab9dev";
    /**
     * Like FLAVOR_CAB9_DEV, matched against BuildConfig.FLAVOR ignoring case.
     */
    private static final String FLAVOR_247 = "app247";

    /**
     * Action of the keep-alive alarm broadcast. A fixed action keeps the intent equal between the
     * call that sets the alarm and the calls that look it up or cancel it.
     */
    private static final String ACTION_SERVICE_RUNNING_CHECK = "com.caltelin.driverapp.action.SERVICE_RUNNING_CHECK";

    /**
     * Private, so the class only serves its static methods.
     */
    private Utils() {
    }

    public static boolean isCab9DevApp() {
        // The constant is on the left, so the comparison never calls a method on FLAVOR.
        return FLAVOR_CAB9_DEV.equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    public static boolean is247App() {
        return FLAVOR_247.equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    /**
     * True when the app's process is the one the user is looking at.
     */
    public static boolean isAppOnForeground(Context context) {
        // A missing service or a null process list is treated as the app being in the background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts; app processes under any
            // other name are never matched.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the mail app with a feedback mail addressed to the operator, its subject naming the
     * driver and the app version. Throws ActivityNotFoundException when no mail app is installed.
     */
    public static void openMailForFeedback(Activity activity, String user) {
        // ACTION_SENDTO with a bare "mailto:" limits the choice to mail apps, and the recipient
        // goes in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email_address)});
        // For a user "Sam" this reads "Driver app feedback from Sam (v" then the version name and
        // ")".
        intent.putExtra(Intent.EXTRA_SUBJECT, "Driver app feedback from " + user + " (v" + BuildConfig.VERSION_NAME + ")");
        activity.startActivity(intent);
    }

    /**
     * The broadcast the keep-alive alarm sends to ServiceRunningCheckReceiver.
     */
    public static Intent createServiceRunningAlarmIntent(Context context) {
        // An explicit component plus a fixed action, so the intent matches on every call.
        Intent intent = new Intent(context, ServiceRunningCheckReceiver.class);
        intent.setAction(ACTION_SERVICE_RUNNING_CHECK);
        return intent;
    }

    /**
     * The alarm's PendingIntent, under ClassConstants.ALARM_INTENT_REQUEST_CODE. Every call gives
     * the same PendingIntent, so the one passed to AlarmManager.cancel is the one the alarm was set
     * with.
     */
    public static PendingIntent createServiceRunningCheckAlarmPendingIntent(Context context) {
        // FLAG_UPDATE_CURRENT reuses the existing pending intent, and FLAG_IMMUTABLE stops
        // receivers from changing it.
        return PendingIntent.getBroadcast(context, ClassConstants.ALARM_INTENT_REQUEST_CODE,
                createServiceRunningAlarmIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens the store page of an app, in the Play Store app when there is one and in the browser
     * otherwise.
     */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A start from a service or application context needs NEW_TASK, because there is no task
        // to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused, with its flags, and only its data is changed; if this
            // start fails too, the exception reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * The amount with the currency symbol and two decimals, e.g. "£12.50".
     */
    public static String prefixCurrencySymbol(Context context, Double amount) {
        // Formats with the default locale, so 12.5 gives "12.50" in English but "12,50" in locales
        // that use a decimal comma.
        return context.getString(R.string.pound_symbol) + String.format("%.2f", amount);
    }

    /**
     * Cancels a task that has not finished yet. A null or finished task is left alone.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt the worker thread, and the task then runs onCancelled
            // instead of onPostExecute.
            task.cancel(true);
        }
    }
}
