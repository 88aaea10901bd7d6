/*
 * Drives the real app the way a driver would inside Robolectric, against local HTTP servers run by
 * StubServers. A test usually waits for those servers, then signs in, which also resets the
 * process-wide broadcast manager and prepares WorkManager and the media player. It then opens the
 * home screen and taps or swipes. Retrofit replies arrive on OkHttp's thread and run only when the
 * main looper is idled. So the test waits with idleUntil, or by counting lines in the servers'
 * request log, before it asserts.
 */
package com.caltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.bookings.activities.HistoryBookingsListActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.FireBaseMessagingService;
import com.excel.cab9.driversapp.R;
import com.excel.cab9.driversapp.stub.StubServers;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in servers, signing in, and running the main looper until a reply has arrived. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static void awaitStandIns() throws Exception {
        // Passes a 60,000 ms limit to StubServers.awaitUp before any test sends a request.
        StubServers.awaitUp(60_000);
    }

    /** What the stand-ins have received so far, one line each ("" while they cannot be reached). */
    public static String standInLog() {
        try {
            return StubServers.fetchLog();
        } catch (IOException e) {
            // An empty log makes timesLogged return 0, so the swipe loops keep waiting rather than
            // failing here.
            return "";
        }
    }

    /** How many times the text stands in the stand-ins' log. */
    public static long timesLogged(String what) {
        String log = standInLog();
        // Counts non-overlapping matches by how much the log shrinks when they are removed: a log
        // "abXab" and text "ab" give (5 - 1) / 2 = 2.
        return (log.length() - log.replace(what, "").length()) / what.length();
    }

    /** Runs the main looper until the condition holds (a Retrofit reply is posted to it from OkHttp's thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise the test fails 20 seconds on.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the callbacks posted so far; the 20 ms sleep gives OkHttp's thread time
            // to post the next one.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in through LoginActivity, as a driver does, and answers the intent that opens MainActivity. */
    public static Intent signIn(String user, String password) throws Exception {
        awaitStandIns();
        // Must run before LoginActivity is built, so that the screens created here register with a
        // manager for this application.
        forgetEarlierTestsReceivers();
        // What the phone has before the app's first screen: WorkManager, and a media player.
        startWorkManager();
        playsSounds();
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, as on a phone.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edt_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the start queued, so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The login screen has finished itself; it goes as on a phone.
        controller.pause().stop().destroy();
        // getNextStartedActivity also removes the start from the queue, so later checks see only
        // newer starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The local broadcast manager is a static of the test process, and screens left open by earlier
     * tests stay registered there: they would hear this test's broadcasts and answer them with
     * their own driver's calls. A phone runs one app, so each test's app gets its own manager.
     */
    private static void forgetEarlierTestsReceivers() throws Exception {
        // Both fields are private statics of the androidx class and are reached by reflection.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Field context = LocalBroadcastManager.class.getDeclaredField("mAppContext");
        context.setAccessible(true);
        Object manager = instance.get(null);
        // The manager is cleared only when it belongs to another application, so repeated calls
        // within one test keep the same one.
        if (manager != null && context.get(manager) != RuntimeEnvironment.getApplication()) {
            // With the static null, the next getInstance call builds a manager for the current
            // application.
            instance.set(null, null);
        }
    }

    /**
     * A phone ready for the home screen (location allowed and on, overlays allowed), signed in as
     * the given driver, with MainActivity open.
     */
    public static MainActivity openHome(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, location and overlay state are set before signIn, so they are in place when
        // MainActivity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        // MainActivity is built from the intent the login screen started, so it receives whatever
        // extras login put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(user, password)).setup().get();
        // MainActivity asks for the driver's state as it opens.
        idleUntil(() -> ((ApplicationClass) app).getMobileState() != null);
        return main;
    }

    /** The intent of the driver's ride screen for a booking, started as a driver does: Bookings tab, then the row's Start. */
    public static Intent startRide(String user, String password, String bookingId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        tap(openHome(user, password).findViewById(R.id.tab_bookings));
        // The Bookings tab queues the list screen's intent, and the list is built from it.
        HistoryBookingsListActivity list = Robolectric.buildActivity(HistoryBookingsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.history_bookings_recyclerView);
        // Rows exist only after layout, so each poll lays the list out again before counting its
        // children.
        idleUntil(() -> laidOut(rows).getChildCount() > 0);
        // Each Start click queues one intent, which is taken at once, so every row is checked on
        // its own. Only rows that fit in the 1920-pixel layout are tried, so a booking further
        // down ends in the AssertionError below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.btn_startRide).performClick();
            Intent ride = shadowOf(app).getNextStartedActivity();
            if (((RideFlowDetails) ride.getSerializableExtra("bookings")).getId().equals(bookingId)) return ride;
        }
        throw new AssertionError("Booking " + bookingId + " is not listed");
    }

    /** A swipe across the button, from its left edge to near its right end. */
    public static void swipe(View button) {
        // A fixed 1000 × 150 size makes the gesture independent of the test screen: the width is
        // 1000 and y is 75.
        button.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 1000, 150);
        long t = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        // Down at x 5, move to x 500 after 50 ms and up at x 950 after 100 ms, all at the same y.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, button.getWidth() * 0.5f, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, button.getWidth() * 0.95f, y, 0));
    }

    /** Swipes until the server has the step: a swipe made while the screen is still being built is ignored, and the driver swipes again. */
    public static void swipeUntilSent(View button, String step) throws InterruptedException {
        // A step S becomes the text "status":"S", looked for in the request bodies the servers
        // logged.
        swipeUntilLogged(button, "\"status\":\"" + step + "\"");
    }

    /** Swipes until the stand-ins' log has the text once more. */
    public static void swipeUntilLogged(View button, String sent) throws InterruptedException {
        // At most 4 swipes, each followed by up to 50 waits of 100 ms (5 seconds); both loops stop
        // as soon as the count rises.
        long before = timesLogged(sent);
        for (int attempt = 0; attempt < 4 && timesLogged(sent) == before; attempt++) {
            swipe(button);
            for (int i = 0; i < 50 && timesLogged(sent) == before; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        // Exactly one more: if two swipes were both sent, the test fails here.
        assertEquals(before + 1, timesLogged(sent));
        // The server's answer reaches the screen a moment after the server has the step.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the view and lets the main looper run, as it does after a tap on a phone: ButterKnife
     * ignores taps until a message it posts has run, and a test that ends before it would leave
     * the next test's taps ignored.
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out as a screen would, so that a list's rows exist and a button has its width. */
    public static <V extends View> V laidOut(V view) {
        // The width is exactly 1080 and the height is whatever the content needs, up to 1920;
        // layout then uses that measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** How the system ranks the app's process (foreground, cached, ...); it outlives a test here. */
    public static void processImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        // setProcesses replaces the whole list, so this single process, with pid 1, is all the
        // activity manager reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** The phone's media player plays the app's sounds (the offer alert, the notification tone). */
    public static void playsSounds() {
        // Any data source the app sets is given a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * WorkManager with the library's test host in place of the system's job scheduler, which does
     * not run jobs here: enqueued work runs at once, on the calling thread.
     */
    public static void startWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Hands FireBaseMessagingService a push message with this data, as the FCM host would. */
    public static void push(Map<String, String> data) {
        // The builder's argument is the recipient, and each map entry becomes one data pair.
        RemoteMessage.Builder message = new RemoteMessage.Builder("driver-app@fcm.example");
        data.forEach(message::addData);
        // A new service is created for each push, and onMessageReceived is called directly on the
        // test thread.
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /** The platform offers the booking to the driver: answers the push message's data. */
    public static Map<String, String> offer(int driverId, String bookingId, long seconds) throws IOException {
        // Sends the driver, booking and offer length in seconds as query parameters to the control
        // port; the JSON object in the reply is the data a test hands to push.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServers.CONTROL_PORT
                + "/__offer?driver=" + driverId + "&booking=" + bookingId + "&seconds=" + seconds).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as a string-to-string map, and try-with-resources closes the
            // stream.
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        }
    }

    /** A fix as the fused location provider hands it. */
    public static Location fix(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
