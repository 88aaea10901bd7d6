/*
 * Builds RideFlowActivity from intents made by startRide or by hand, and drives it with swipes of
 * its action button, taps and location fixes. Each step is checked against the server's request
 * log, toasts and the activities the screen starts. Several singletons are shared between the
 * tests and the screen: SessionManager holds the navigation mode, BookingWaitTimeManager the
 * waiting counter, and ApplicationClass the current location and ride. Each test sets these before
 * building the screen. Time moves on two clocks: the main looper is idled forward to run scheduled
 * work, while the counter's last update time is pushed back on the wall clock.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.fix;
import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.timesLogged;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.push;
import static com.caltelin.AppTestSupport.startRide;
import static com.caltelin.AppTestSupport.swipe;
import static com.caltelin.AppTestSupport.swipeUntilLogged;
import static com.caltelin.AppTestSupport.swipeUntilSent;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;


import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A ride swiped from the pickup to its end, against the stand-in, and what its screen opens. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void swipesTakeTheRideFromPickupToCompletion() throws Exception {
        Intent opened = startRide("second@example.com", "Other456", "5004");
        // visible() attaches the window, so taps and swipes reach the views.
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        View button = ride.findViewById(R.id.btn_ride_action);

        // The navigation, the call and the menu: what the screen's buttons open.
        tap(ride.findViewById(R.id.lbl_emergency));
        // Each check takes the intent just started off the queue, keeping the queue in step with
        // the taps.
        assertEquals(EmergencyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SessionManager.getInstance(app).setNavigationMode(NavigationMode.WAZE);
        tap(ride.findViewById(R.id.btnNavigation));
        assertEquals(NavigationMode.WAZE.packageName, shadowOf(app).getNextStartedActivity().getPackage());
        // Without Waze on the phone, its store page opens.
        shadowOf(app).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        tap(ride.findViewById(R.id.btnNavigation));
        assertEquals("market://details?id=" + NavigationMode.WAZE.packageName, shadowOf(app).getNextStartedActivity().getDataString());
        // Checks are switched off again, so later intents need no resolving activity.
        shadowOf(app).checkActivities(false);
        tap(ride.findViewById(R.id.imgMenu));
        assertEquals(RideFlowMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Arrived, passenger on board, then the end of the ride; each step is what the server records.
        swipeUntilSent(button, "Arrived");
        swipeUntilSent(button, "InProgress");
        // Between the passenger boarding and completion, one swipe moves the ride on to stop 2,
        // which is logged as a next-stop request.
        swipeUntilLogged(button, "5004/next-stop body={\"nextStop\":2}");
        swipeUntilSent(button, "Completed");
        // Peeking leaves the intent on the queue, so the wait does not use up the intent read on
        // the next line.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent completion = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessRideFlowActivity.class.getName(), completion.getComponent().getClassName());
        assertEquals("signature", completion.getStringExtra("intent"));

        // The same ride opened again from its stale copy: the server refuses the step.
        RideFlowActivity stale = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        swipe(stale.findViewById(R.id.btn_ride_action));
        idleUntil(() -> "Incorrect booking state".equals(lastToast()));
    }

    @Test
    public void waitingTimeIsCountedStopsWhenTheCarMovesOffAndShowsInTheCashBreakdown() throws Exception {
        ApplicationClass application = (ApplicationClass) app;
        Intent opened = startRide("fifth@example.com", "Fifth345", "5012");
        // The fix is set before the screen is built, so the screen starts from this position.
        application.setLocation(fix(51.5413, -0.1466));
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        // A mock map that answers every call with further mocks lets onMapReady run its map work
        // in the test.
        ride.onMapReady(mock(GoogleMap.class, RETURNS_MOCKS));
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "Arrived");
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "InProgress");
        TextView wait = ride.findViewById(R.id.btnStartWaiting);
        // The button shows once the server's answer to the step is in.
        idleUntil(() -> wait.getVisibility() == View.VISIBLE);

        tap(wait);
        // Two and a half minutes pass (the clock the counter reads is the phone's wall clock): the next count sends 2.
        BookingWaitTimeManager waiting = BookingWaitTimeManager.getInstance(app);
        // Setting the last update 150,000 ms (2.5 minutes) back makes the next count find two
        // whole minutes. Idling the looper by 60 s runs that scheduled count.
        waiting.setLastUpdateTime(System.currentTimeMillis() - 150_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idleUntil(() -> standInLog().contains("waiting-time body={\"waitingTime\":\"2\"}"));
        idleUntil(() -> "(2 mins)".contentEquals(((TextView) ride.findViewById(R.id.txt_waiting_time)).getText()));

        // 40 s later the car drives 300 m off: waiting stops by itself and the minute begun is sent.
        waiting.setLastUpdateTime(System.currentTimeMillis() - 40_000);
        application.setLocation(fix(51.5440, -0.1466));
        // Three seconds of looper time let the screen act on the new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The 40 s of the minute just begun count as 1, so 2 + 1 = 3 minutes are sent in all,
        // shown as a £1.50 waiting cost (0.50 a minute).
        idleUntil(() -> standInLog().contains("waiting-time body={\"waitingTime\":\"1\"}"));
        idleUntil(() -> "£1.50".contentEquals(((TextView) ride.findViewById(R.id.txt_waiting_cost)).getText()));
        // When waiting stops on its own, the button reads "start" again and the manager's flag is
        // cleared.
        assertEquals(ride.getString(R.string.button_start_waiting), wait.getText().toString());
        assertFalse(waiting.isWaitTimeStarted());

        // The cash breakdown from the booking the server answered: 20.00 fare, a 2.00 extra (a zero one is left out),
        // a 1.00 adjustment and 3 minutes of waiting.
        View breakdown = ride.findViewById(R.id.cost_breakup_view);
        // 20.00 fare + 2.00 extra + 1.00 adjustment + 1.50 waiting = £24.50.
        assertEquals("£24.50", ((TextView) ride.findViewById(R.id.txt_total)).getText().toString());
        assertEquals("£20.00", ((TextView) ride.findViewById(R.id.txt_cost_breakup_actual_cost)).getText().toString());
        assertEquals("£1.50", ((TextView) ride.findViewById(R.id.txt_waiting_cost_in_cost_breakup)).getText().toString());
        // Only the non-zero extra is listed, and the adjustment list holds its single entry.
        assertEquals(1, ((RecyclerView) ride.findViewById(R.id.extras_break_up_list_recyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) ride.findViewById(R.id.cost_break_up_list_recyclerView)).getAdapter().getItemCount());
        tap(breakdown);
        // Tapping the breakdown hides it.
        assertEquals(View.GONE, breakdown.getVisibility());
    }

    @Test
    public void aStreetHailEndedWhileWaitingIsCompletedOnceWithItsDropEvenIfTheLastMinutesAreRefused() throws Exception {
        // A cash street hail to a destination the driver typed, waiting counted since its start.
        ApplicationClass application = (ApplicationClass) app;
        openHome("flagdown@example.com", "Hail107");
        application.setLocation(fix(51.5154, -0.1755));
        // The hail is read through FlagDownBookingCompleteActivityTest.details and stored on the
        // application as the current ride; the same object also goes into the intent.
        RideFlowDetails hail = new RideFlowDetails(FlagDownBookingCompleteActivityTest.details(application, "5025"));
        application.setRideFlowDetails(hail);
        BookingWaitTimeManager waiting = BookingWaitTimeManager.getInstance(app);
        // The manager is reset, then pointed at 5025 with waiting running, as if the count had
        // been left on.
        waiting.reset();
        waiting.setBookingId("5025");
        waiting.setWaitTimeStarted(true);
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, new Intent(app, RideFlowActivity.class).putExtra("bookings", hail)).setup().visible().get();
        ride.onMapReady(mock(GoogleMap.class, RETURNS_MOCKS));
        // The count was left running since yesterday: the platform refuses a day's minutes.
        waiting.setLastUpdateTime(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        swipeUntilLogged(ride.findViewById(R.id.btn_ride_action), "5025/waiting-time body={\"waitingTime\":\"1500\"}");
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The refused minutes do not block completion: the flag-down completion screen still
        // opens.
        assertEquals(FlagDownBookingCompleteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The real-time sleep lets work on other threads run, and the looper is then drained, so a
        // second completion request would already be logged before the count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, timesLogged("5025/flag-down/complete"));
        // The hail is completed only through its flag-down endpoint, with no status update sent.
        assertFalse(standInLog().contains("5025/status"));
    }

    @Test
    public void asDirectedFareIsAskedForAgainAfterTheCarMoves() throws Exception {
        Intent opened = startRide("sixth@example.com", "Sixth678", "5013");
        // The phone's tracking service: its fixes go to the application and to the server's socket.
        long connects = timesLogged("socket connect 106");
        // The service is started with the "start_service" action, flags 0 and start id 1.
        ApplicationService tracker = Robolectric.buildService(ApplicationService.class, new Intent().setAction("start_service")).create().startCommand(0, 1).get();
        idleUntil(() -> timesLogged("socket connect 106") > connects);
        // The fix goes straight to the service's listener, as a location update would; this is the
        // position the ride starts from.
        tracker.onLocationChanged(fix(51.5152, -0.1418));
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "Arrived");
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "InProgress");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // 1 km north of the pickup: 3.00 flag fall and 2.00 a km.
        tracker.onLocationChanged(fix(51.5242, -0.1418));
        // The fare is checked only after the new fix has reached the socket as SEND_LOCATION.
        idleUntil(() -> standInLog().contains("socket 106 SEND_LOCATION {\"DriverId\":\"106\",\"Latitude\":51.5242"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 3.00 flag fall + 2.00 × 1 km = £5.00.
        idleUntil(() -> "£5.00".contentEquals(((TextView) ride.findViewById(R.id.txt_actual_cost)).getText()));
    }

    @Test
    public void unallocatedPushClosesTheRideAndBackReturnsToHome() throws Exception {
        ActivityController<RideFlowActivity> ride = Robolectric.buildActivity(RideFlowActivity.class, startRide("sixth@example.com", "Sixth678", "5018")).setup().visible();
        List<String> heard = new ArrayList<>();
        // This receiver, on the app's local broadcast action, records each broadcast's
        // "broadcast_intent" extra in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { heard.add(intent.getStringExtra("broadcast_intent")); }
        }, new IntentFilter("com.hertsexecutive.androidApp.driverapp.broadcast"));
        // A BOOKING_UNALLOCATED message whose payload names the open booking, 5018.
        push(Map.of("type", "BOOKING_UNALLOCATED", "title", "Booking unallocated", "payload", "{\"BookingId\":\"5018\"}"));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.message_booking_unallocated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The ride screen drops the booking and tells the rest of the app, which asks the platform again.
        assertTrue(heard.contains("booking_cancelled"));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the dialog finishes the ride screen.
        assertTrue(ride.get().isFinishing());

        // Back from another ride: the home screen is told to refresh.
        RideFlowActivity other = Robolectric.buildActivity(RideFlowActivity.class, startRide("sixth@example.com", "Sixth678", "5014")).setup().get();
        // The list is cleared after the second ride is built, so only broadcasts caused by the
        // close tap are compared.
        heard.clear();
        tap(other.findViewById(R.id.imgCloseCurrentActivity));
        assertTrue(other.isFinishing());
        // Closing sends exactly one broadcast, main_activity_refresh.
        assertEquals(List.of("main_activity_refresh"), heard);
    }

    @Test
    public void aPickupTheRouterCannotReachSaysSo() throws Exception {
        // The screen is only built: it asks for the route by itself during setup.
        Robolectric.buildActivity(RideFlowActivity.class, startRide("sixth@example.com", "Sixth678", "5017")).setup().visible();
        idleUntil(() -> "Problem in finding route, Please try again.".equals(lastToast()));
        // The route request the router could not answer is in the log.
        assertTrue(standInLog().contains("routing GET /route?point=48.8809,2.3553&point=48.8809,2.3553"));
    }

    @Test
    public void arrivingAfterThePickupTimeStartsWaitingAtOnce() throws Exception {
        // Only the Arrived swipe follows. The manager's flag turning on shows that waiting started
        // without a tap.
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, startRide("fifth@example.com", "Fifth345", "5016")).setup().visible().get();
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "Arrived");
        idleUntil(() -> BookingWaitTimeManager.getInstance(app).isWaitTimeStarted());
        assertEquals(ride.getString(R.string.button_stop_waiting), ((TextView) ride.findViewById(R.id.btnStartWaiting)).getText().toString());
    }
}
