/*
 * Runs Home's behaviour through MainActivity and HomeFragment: the shift from start through a
 * break to offline, flag-down rides, the avatar, location fixes moving the car marker, and the
 * heat map. Helpers read the driver status from the app's mobile state, drain started-service
 * intents into short class-and-action strings, and create a fresh ApplicationService to see
 * whether it schedules its watchdog alarm. Map tests give Home a mocked GoogleMap through
 * onMapReady. They also mock the static icon and camera factories only for the length of a try
 * block, so Home's calls to them never reach the real factories.
 */
package com.caltelin.driverapp.common.fragments;

import static com.caltelin.AppTestSupport.fix;
import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.services.OfflineLocationTrackerService;
import com.excel.cab9.driversapp.R;
import com.excel.cab9.driversapp.stub.StubServers;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** Home's jobs through MainActivity and HomeFragment against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the alarm manager, used to see whether the watchdog alarm is set or cleared.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home_fragment");
    }

    private String status() {
        return app.getMobileState().getDriverStatus();
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Each call removes one intent, so this also clears everything started earlier. Class
        // names are cut to the simple name, so ApplicationService started with action
        // start_service becomes "ApplicationService start_service".
        for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getAction());
        }
        return started;
    }

    /** The service as the system creates it on start; it sets its watchdog alarm. */
    private ShadowAlarmManager.ScheduledAlarm watchdogOfNewService() {
        // Creating the service is expected to set the watchdog. The alarm is then peeked rather
        // than consumed, so later checks still see it.
        Robolectric.buildService(ApplicationService.class).create().destroy();
        return alarms.peekNextScheduledAlarm();
    }

    /** Opens the shift sheet from the timer and taps the button. */
    private void tapInShiftSheet(HomeFragment home, int buttonId) {
        tap(home.chronometerLayout);
        // After the timer is tapped, the shift sheet is the latest dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    @Test
    public void shiftRunsFromStartThroughBreakAndShiftEndToOffline() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        HomeFragment home = home(main);
        assertEquals("Offline", status());
        // Drained here so the check after Start sees only the services Start launched.
        startedServices();

        // Start puts the driver online; the timer counts from the server's shift start.
        tap(home.textViewStart);
        // Start completes after the server answers, so the running flag is awaited.
        idleUntil(() -> home.isChronometerRunning);
        assertEquals("Available", status());
        // The base is the shift start parsed as an Instant in epoch milliseconds, so elapsed time
        // counts from the server's start rather than from the tap.
        assertEquals(Instant.parse(app.getMobileState().getCurrentShift().getShiftStart()).toEpochMilli(), home.chronometer.getBase());
        assertTrue(startedServices().contains("ApplicationService start_service"));
        assertNotNull(watchdogOfNewService());
        assertEquals(View.VISIBLE, home.btnFlagDown.getVisibility());

        // After the first Start the shift end is asked for; the server keeps it and the sheet shows it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time chosen here must come back in the sheet's shift-end text, formatted as 23:59.
        picker.updateTime(23, 59);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> standInLog().contains("POST /v1.1/driver/shift-end"));
        tap(home.chronometerLayout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The end time fills into the sheet after it opens, so its view is awaited.
        idleUntil(() -> sheet.findViewById(R.id.txt_shift_end_time).isShown());
        assertEquals(main.getString(R.string.main_shift_end_time, "23:59"), ((TextView) sheet.findViewById(R.id.txt_shift_end_time)).getText().toString());

        // A break, then back online, from the sheet.
        tap(sheet.findViewById(R.id.btn_take_break));
        idleUntil(() -> "OnBreak".equals(status()));
        tap(home.chronometerLayout);
        // The same dialog object is read after reopening, so the sheet is expected to be reused
        // rather than rebuilt.
        assertEquals(main.getString(R.string.main_shift_on_break), ((TextView) sheet.findViewById(R.id.txt_shift_status)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_resume_shift).getVisibility());
        tap(sheet.findViewById(R.id.btn_resume_shift));
        idleUntil(() -> "Available".equals(status()));

        // Ending the shift stops the online service and hands tracking to the offline one.
        startedServices();
        tapInShiftSheet(home, R.id.btn_end_shift);
        idleUntil(() -> "Offline".equals(status()));
        List<String> started = startedServices();
        assertTrue(started.contains("ApplicationService stop_service"));
        assertTrue(started.contains("OfflineLocationTrackerService start_service"));
        assertTrue(home.textViewStart.isShown());
        assertFalse(home.isChronometerRunning);
        // Ending the shift must leave no watchdog alarm pending.
        assertNull(alarms.peekNextScheduledAlarm());

        // Online again: the next service sets the watchdog again.
        tap(home.textViewStart);
        idleUntil(() -> "Available".equals(status()));
        // Each new ApplicationService must set the watchdog again after the shift is restarted.
        assertNotNull(watchdogOfNewService());
        tapInShiftSheet(home, R.id.btn_end_shift);
        idleUntil(() -> "Offline".equals(status()));

        // A state fetch the server refuses shows the error and leaves Start to try again.
        home.commonContract.getInitialState("not-a-token");
        idleUntil(() -> main.getString(R.string.common_error_message).equals(lastToast()));
        // After the failure Start must stay enabled, so the driver can try again.
        assertTrue(home.textViewStart.isEnabled());
    }

    @Test
    public void flagDownOpensTheRideOfTheNewStreetHail() throws Exception {
        // This account's data leads to a flag-down ride and a refused break.
        MainActivity main = openHome("third@example.com", "Third789");
        HomeFragment home = home(main);
        tap(home.textViewStart);
        idleUntil(() -> "Available".equals(status()) && home.btnFlagDown.isShown());
        // Clears earlier intents, so the wait below fires only on the flag-down's ride screen.
        shadowOf((Application) app).clearNextStartedActivities();

        tap(home.btnFlagDown);
        idleUntil(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        Intent ride = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(RideFlowActivity.class.getName(), ride.getComponent().getClassName());
        // The ride reaches the screen as a serializable extra, and its flag-down flag must be set.
        RideFlowDetails details = (RideFlowDetails) ride.getSerializableExtra("bookings");
        assertTrue(details.getFlagDown());

        // On a job the server refuses a break, and Home says why.
        tapInShiftSheet(home, R.id.btn_take_break);
        // Waits for the refusal toast by its prefix, then checks the whole message, including the
        // server's reason.
        idleUntil(() -> lastToast() != null && lastToast().startsWith("Error updating driver status to OnBreak"));
        assertEquals("Error updating driver status to OnBreak: The driver is on a job.", lastToast());

        // Back in the foreground the app asks for the state again; Home, resumed during the job, shows no flag-down.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.hertsexecutive.androidApp.driverapp.broadcast")
                .putExtra("broadcast_intent", "refresh_mobile_state"));
        idleUntil(() -> "OnJob".equals(status()));
        // Lowering the fragment's max lifecycle to STARTED and then raising it to RESUMED pauses
        // and resumes Home, as returning to the foreground would.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow();
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.RESUMED).commitNow();
        // With the status OnJob, the flag-down button must stay hidden.
        assertFalse(home.btnFlagDown.isShown());
    }

    @Test
    public void avatarShowsTheInitialOrThePhotoAndOpensTheMenu() throws Exception {
        HomeFragment home = home(openHome("driver@example.com", "Secret123"));
        // The initial is filled in from the profile, so the view is awaited until it is shown and
        // non-empty. "A" is the expected first letter.
        idleUntil(() -> home.textProfileImage.isShown() && home.textProfileImage.getText().length() > 0);
        assertEquals("A", home.textProfileImage.getText().toString());
        tap(home.textProfileImage);
        assertEquals(ActionMenuActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());

        // Clearing the cached profile makes the second sign-in load its own profile. That profile
        // has a photo, so the image replaces the initial.
        app.setDriverProfile(null);
        HomeFragment photoHome = home(openHome("second@example.com", "Other456"));
        idleUntil(() -> photoHome.profileImg.isShown());
        assertFalse(photoHome.textProfileImage.isShown());
    }

    /** A map as Google Play services would hand it; the static factories need the same host. */
    private GoogleMap readyMap(HomeFragment home) {
        GoogleMap map = mock(GoogleMap.class);
        // getUiSettings and addMarker are stubbed to return mocks because Home uses their results.
        // Unstubbed, Mockito would return null.
        when(map.getUiSettings()).thenReturn(mock(UiSettings.class));
        when(map.addMarker(any())).thenReturn(mock(Marker.class));
        home.onMapReady(map);
        return map;
    }

    @Test
    public void offlineFixesMoveTheCarMarkerAndRecentreFollowsIt() throws Exception {
        app.getSharedPrefsInstance().setStringValue("app_theme", "light"); // as the splash screen seeds it
        HomeFragment home = home(openHome("driver@example.com", "Secret123"));
        try (MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class);
             MockedStatic<CameraUpdateFactory> cameras = mockStatic(CameraUpdateFactory.class)) {
            GoogleMap map = readyMap(home);
            // The offline tracker's fix reaches Home's receiver.
            Robolectric.buildService(OfflineLocationTrackerService.class).create().get().onLocationChanged(fix(51.5074, -0.1278));
            // The fix reaches Home through the main looper, so the looper is drained before the
            // map is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The car marker is placed there and the camera follows; recentre moves it back.
            verify(map).addMarker(any());
            verify(map).moveCamera(any());
            tap(home.getView().findViewById(R.id.img_recenter));
            // Recentre adds a second camera move to the one the fix made, and times(2) counts
            // both.
            verify(map, times(2)).moveCamera(any());
        }
    }

    @Test
    public void anOnlineFixBeforeTheMapLoadsStillLetsTheNextPlaceTheCar() throws Exception {
        app.getSharedPrefsInstance().setStringValue("app_theme", "light");
        HomeFragment home = home(openHome("driver@example.com", "Secret123"));
        try (MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class);
             MockedStatic<CameraUpdateFactory> cameras = mockStatic(CameraUpdateFactory.class)) {
            // The online service's fixes reach Home; the first comes before the map has loaded.
            ApplicationService service = Robolectric.buildService(ApplicationService.class).create().get();
            // This first fix arrives while Home has no map yet.
            service.onLocationChanged(fix(51.5074, -0.1278));
            shadowOf(Looper.getMainLooper()).idle();
            // The map becomes ready only after that first fix.
            GoogleMap map = readyMap(home);
            service.onLocationChanged(fix(51.5080, -0.1270));
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one marker is added, from the second fix. So the early fix must not have
            // left Home unable to place the car.
            verify(map).addMarker(any());
            // The built service is destroyed by hand at the end of the test.
            service.onDestroy();
        }
    }

    @Test
    public void heatMapDrawsTheChosenIntervalOrSaysThereIsNoData() throws Exception {
        HomeFragment home = home(openHome("driver@example.com", "Secret123"));
        try (MockedStatic<CameraUpdateFactory> cameras = mockStatic(CameraUpdateFactory.class)) {
            GoogleMap map = readyMap(home);
            // The card opens on 15 minutes, a quarter of an hour with no bookings.
            tap(home.getView().findViewById(R.id.img_toggle_heatmap));
            idleUntil(() -> "No data found!".equals(lastToast()));
            tap(home.getView().findViewById(R.id.lbl_interval_2_hrs));
            // verify throws until the overlay has been added, so the error is caught and the wait
            // keeps polling.
            idleUntil(() -> {
                try { verify(map).addTileOverlay(any()); return true; } catch (AssertionError e) { return false; }
            });
            // Choosing the two-hour interval must request 120 minutes, which is checked against
            // StubServers.fetchLog.
            assertTrue(StubServers.fetchLog().contains("GET /v1.1/heatmap?minutes=120"));
        }
    }
}
