/*
 * Device checks (network, location, notifications, running services) are static and need only a
 * Context. Token expiry, date parsing and formatting, durations, reverse geocoding, amounts and
 * the error dialog are instance methods on a lazily created singleton. The singleton holds no
 * state of its own; each method reads only its arguments, the system services and the clock.
 * Failures are logged through Timber and turned into a fixed fallback value, except in
 * getDateAndTimeFromTimeStamp, which lets the ParseException through.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.location.LocationManagerCompat;

import com.excel.cab9.driversapp.R;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeParseException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * General helpers: connectivity, location and notification settings, service state, token
 * expiry, dates and amounts. The device checks are static; the rest is reached through
 * getInstance().
 */
public class FunctionUtils {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static FunctionUtils INSTANCE;

    private FunctionUtils() {
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot create two instances.
     */
    public static synchronized FunctionUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FunctionUtils();
        }
        return INSTANCE;
    }

    /**
     * True when the active network is connected. It says nothing about whether the servers can be
     * reached through it.
     */
    public static boolean isInternetConnected(Context context) {
        // A missing service is treated as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Null when no network is active, e.g. in flight mode.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True when the device's location setting is on (any provider).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Cancels a task that has not finished yet, interrupting its background work. A null or
     * finished task is left alone.
     */
    public static void stopTask(AsyncTask<?, ?, ?> task) {
        // cancel(true) interrupts the worker thread; onPostExecute is then not called, and
        // onCancelled runs instead.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * "Today" or "Tomorrow" when date falls on that calendar day in the device's time zone, and ""
     * for any other day.
     */
    public static String getTodayOrTomorrow(Date date) {
        // day holds the date given; today starts at the current time and is moved on one day for
        // the second check.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "Today";
        }
        // Rolls over the year where needed: on the last day of a year, the next day becomes day 1
        // of the next year, which isSameDay compares by both YEAR and DAY_OF_YEAR.
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(day, today)) {
            return "Tomorrow";
        }
        return "";
    }

    /**
     * Compares calendar days only; the time of day is ignored.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A token is valid until the expiry time the login server returned with it. expires is an
     * ISO-8601 date-time with a zone offset, e.g. "2024-05-01T10:15:30Z" or
     * "2024-05-01T11:15:30+01:00". A missing or unreadable expiry counts as expired, so the
     * caller logs in again.
     */
    public boolean isValidToken(String expires) {
        if (StringUtils.isNullOrEmpty(expires)) {
            return false;
        }
        try {
            // Compared as instants, so a "+01:00" expiry counts as one hour earlier than the same
            // clock time written with "Z".
            return OffsetDateTime.parse(expires).toInstant().isAfter(Instant.now());
        } catch (DateTimeParseException e) {
            Timber.w(e, "Unreadable token expiry: %s", expires);
            return false;
        }
    }

    /**
     * True when the device is in night mode.
     */
    public boolean isDarkModeOn(Context context) {
        // The mask keeps only the night bits of uiMode; the other bits describe the device type.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True while a service of this class is running in the app's process.
     */
    @SuppressWarnings("deprecation")
    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getRunningServices still lists the caller's own services on every API level.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by fully qualified class name, so two services with the same simple name in
            // different packages are not confused.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the driver that the screen could not be set up. With closeScreen the activity
     * finishes when the driver confirms; otherwise the driver stays on it.
     */
    public void showErrorScreen(Activity activity, boolean closeScreen) {
        // No dialog is opened on an activity that is missing or already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(activity.getString(R.string.common_error_message))
                .setCancelable(!closeScreen)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (closeScreen) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * False when the driver has turned the app's notifications off, or blocked any of its
     * notification channels; booking and shift alerts would then go unseen.
     */
    public boolean isNotificationChannelEnabled(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Channels exist only from Android O on; on older devices the app-wide switch above
        // decides alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                    // IMPORTANCE_NONE is what a channel blocked in the system settings reports.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Milliseconds from dateTime until now: negative while dateTime is still ahead, zero or more
     * once it has been reached. A pattern with a literal 'Z' is read as UTC. An unreadable
     * dateTime gives Long.MIN_VALUE, i.e. "not reached".
     */
    public long calculateTimeDifference(String dateTime, String pattern) {
        try {
            // A new formatter on every call, because SimpleDateFormat keeps parse state and cannot
            // be shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Only a quoted 'Z' switches to UTC; any other pattern is parsed in the device's time
            // zone.
            if (pattern.contains("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            Date date = format.parse(dateTime);
            // E.g. a time 90 seconds ahead gives -90000, and one 2 minutes past gives 120000.
            return System.currentTimeMillis() - date.getTime();
        } catch (ParseException e) {
            Timber.w(e, "Unreadable date time: %s", dateTime);
            // The most negative long, so callers that check for zero or more read it as still
            // ahead.
            return Long.MIN_VALUE;
        }
    }

    /**
     * Formats a duration in milliseconds as "HH:mm:ss"; hours do not wrap at 24.
     */
    public String convertMilliSecToHMS(long millis) {
        // Integer division drops the milliseconds: 3725999 ms gives 3725 s, i.e. "01:02:05";
        // 90000000 ms gives "25:00:00".
        long totalSeconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    /**
     * The postal address at the point, its lines joined with ", ". Returns "" when the geocoder
     * finds nothing or cannot be reached.
     */
    @SuppressWarnings("deprecation")
    public String getCompleteAddressString(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Performs a blocking lookup on the calling thread and asks for at most one result.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder summary = new StringBuilder();
                // getMaxAddressLineIndex is the last index, not a count, hence <=; it is -1 when
                // the address has no lines, so the loop is skipped and "" is returned.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        summary.append(", ");
                    }
                    summary.append(address.getAddressLine(i));
                }
                return summary.toString();
            }
        } catch (Exception e) {
            Timber.w(e, "Reverse geocoding failed");
        }
        return "";
    }

    /**
     * An amount with exactly two decimals, rounded half up, e.g. 12.5 gives "12.50". The decimal
     * point does not depend on the device's locale, so the text can be parsed back.
     */
    public String convertToTwoDecimalDigits(double amount) {
        // valueOf goes through Double.toString, so 2.675 becomes 2.675 and rounds to "2.68"
        // instead of following the binary value just below it; toPlainString never uses exponent
        // notation.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Reads a server timestamp ("yyyy-MM-dd'T'HH:mm:ss", device time zone, anything after the
     * seconds ignored) and gives the time of day "HH:mm", or with timeOnly false the date and time
     * "dd.MM.yy HH:mm". An unreadable timestamp throws.
     */
    public String getDateAndTimeFromTimeStamp(String timestamp, boolean timeOnly) throws ParseException {
        // parse(String) stops once the pattern is matched, so a trailing ".123Z" after the seconds
        // is ignored rather than rejected.
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(timestamp);
        return new SimpleDateFormat(timeOnly ? "HH:mm" : "dd.MM.yy HH:mm", Locale.US).format(date);
    }
}
