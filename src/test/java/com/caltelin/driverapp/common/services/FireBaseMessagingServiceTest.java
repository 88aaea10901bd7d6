/*
 * Checks that FireBaseMessagingService sends a new push token only when a driver is signed in, and
 * what each push type does once pushed. Each type goes through pushed(), which clears the record
 * of started activities, pushes the message, runs the main looper and then takes the next started
 * activity. Alert types must open AlertDialogActivity with their title, while banner types open
 * nothing and show a toast. Their further effects are read from ApplicationClass state, the prefs,
 * the home screen's views and the log.
 */
package com.caltelin.driverapp.common.services;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.push;
import static com.caltelin.AppTestSupport.signIn;
import static com.caltelin.AppTestSupport.startWorkManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.AlertDialogActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The push token, and what each push message type does, through FCMDataHandlerWorker. */
@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    /** Pushes the message; answers the alert screen it opened, or null. */
    private Intent pushed(String type, String payload) throws InterruptedException {
        // Clears the record first, so a screen started by an earlier push is not taken for this
        // one.
        shadowOf(app).clearNextStartedActivities();
        push(Map.of("type", type, "title", type + " title", "payload", payload));
        // Runs what is waiting on the main looper before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null means the message started no screen, as the banner types expect.
        if (next == null) return null;
        assertEquals(AlertDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type + " title", next.getStringExtra("title"));
        return next;
    }

    @Test
    public void newTokenIsSentOnlyWhenSignedIn() throws Exception {
        startWorkManager();
        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        service.onNewToken("token-signed-out");
        signIn("driver@example.com", "Secret123");
        service.onNewToken("token-signed-in");
        // The signed-in token must appear in a DeviceToken field, and the signed-out one must
        // never appear in the log at all.
        idleUntil(() -> standInLog().contains("\"DeviceToken\":\"token-signed-in\""));
        assertFalse(standInLog().contains("token-signed-out"));
    }

    @Test
    public void eachMessageTypeDoesWhatItsHandlerSetsOut() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        // Alerts: shift timeout, unallocated booking, changed booking (its details fetched), forced break, others.
        assertTrue(pushed("SHIFT_TIMEOUT_ALERT", "{}") != null);
        assertTrue(pushed("BOOKING_UNALLOCATED", "{\"BookingId\":\"5001\"}") != null);
        RideFlowDetails held = new RideFlowDetails();
        held.setId("5002");
        held.setDriverNotes("Old notes");
        // The held ride's id, 5002, matches the BookingId of the message that follows.
        app.setRideFlowDetails(held);
        assertTrue(pushed("BOOKING_CHANGED", "{\"BookingId\":\"5002\"}") != null);
        idleUntil(() -> standInLog().contains("POST /v1.1/bookings/details body={\"bookingId\":\"5002\"}"));
        idleUntil(() -> "".equals(app.getRideFlowDetails().getDriverNotes())); // the ride held for it takes the new details
        assertTrue(pushed("DRIVER_FORCED_BREAK", "{}") != null);
        assertTrue(pushed("SOMETHING_NEW", "{}") != null);

        // The shift closed: Offline, here and for Home.
        assertTrue(pushed("SHIFT_CLOSED_ALERT", "{}") != null);
        // Offline both in memory and under the prefs key "driver_status".
        assertEquals("Offline", app.getMobileState().getDriverStatus());
        assertEquals("Offline", app.getSharedPrefsInstance().getStringValue("driver_status"));

        // Banners, and the open home screen refreshed or counting.
        int stateFetches = standInLog().split("GET /v1.1/driver/mobilestate").length;
        assertEquals(null, pushed("NEW_BOOKING", "{}"));
        assertEquals(main.getString(R.string.title_booking_allocated), lastToast());
        // With the home screen open, NEW_BOOKING also fetches the mobile state again.
        idleUntil(() -> standInLog().split("GET /v1.1/driver/mobilestate").length > stateFetches);
        assertEquals(null, pushed("NEW_BIDDING", "{}"));
        assertEquals(main.getString(R.string.title_bidding_allocated), lastToast());
        // CANCEL_BIDDING opens no screen, and no toast is checked for it.
        assertEquals(null, pushed("CANCEL_BIDDING", "{\"BookingId\":\"5001\"}"));
        assertEquals(null, pushed("NEW_CHAT_MESSAGE", "{}"));
        assertEquals(main.getString(R.string.notification_new_chat_message), lastToast());
        assertTrue(main.findViewById(R.id.badge_chat).isShown());
    }

    @Test
    public void newBookingWithoutHomeStoresTheUpcomingCount() throws Exception {
        signIn("driver@example.com", "Secret123");
        // Only the prefs are checked, so the result of pushed is not used.
        pushed("NEW_BOOKING", "{}");
        idleUntil(() -> app.getSharedPrefsInstance().getIntValue("upcoming_booking_count") > 0);
    }
}
