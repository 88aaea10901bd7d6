/*
 * Calls FCMDataReceiverService's onHandleIntent directly, with a message's fields as string
 * extras, and checks where each message ends up. Which path it takes follows the process
 * importance set through processImportance: in the foreground an offer opens the MainActivity
 * sheet tagged "modal_booking_offer" and a changed booking refreshes the held ride; in the cached
 * state messages become notifications that open SplashScreenActivity. Offers pass through the
 * BookingOfferInterfaceModel singleton, which lives as long as the process, so @After clears it,
 * and animations are sped up for the sheet's countdown and then restored.
 */
package com.caltelin.driverapp.common.services;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.offer;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.processImportance;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.models.BookingOfferInterfaceModel;
import com.excel.cab9.driversapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The older push service, and the modal offer sheet it hands offers to. */
@RunWith(RobolectricTestRunner.class)
public class FCMDataReceiverServiceTest {
    /**
     * Kept as a plain Application; the tests cast it to ApplicationClass where they need the
     * driver's state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The older push service handed a message's extras, as its worker thread is. */
    private void receive(Map<String, String> message) {
        Intent intent = new Intent(app, FCMDataReceiverService.class);
        // Every field goes in through putExtra(String, String), so the service reads each one as a
        // string extra.
        message.forEach(intent::putExtra);
        // Only create() runs; onHandleIntent is called on the test thread instead of going through
        // startService.
        Robolectric.buildService(FCMDataReceiverService.class, intent).create().get().onHandleIntent(intent);
    }

    private static Fragment modalOn(MainActivity main) throws InterruptedException {
        // Both the fragment and its view must exist, because findFragmentByTag can find the
        // fragment before its view is created and the taps need the view.
        idleUntil(() -> {
            Fragment modal = main.getSupportFragmentManager().findFragmentByTag("modal_booking_offer");
            return modal != null && modal.getView() != null;
        });
        // Looked up again, because the fragment found inside the lambda cannot leave it.
        return main.getSupportFragmentManager().findFragmentByTag("modal_booking_offer");
    }

    @Before
    public void animationsOff() {
        // The sheet animates its countdown bar over the offer's whole life, and the looper here
        // runs every frame of an animation at once: the phone's animator duration scale is 0.
        ValueAnimator.setDurationScale(0);
    }

    @After
    public void forgetTheOffer() {
        // The model keeps its last offer for the process, as LiveData does; the looper runs the
        // post, or the model would wait for it in the next test.
        BookingOfferInterfaceModel.getInstance().openBookingOfferBottomSheet(null);
        // Runs the posted clearing now, so the null offer is applied within this test.
        shadowOf(Looper.getMainLooper()).idle();
        // The scale is static for the whole process, so it is set back to 1 for the test classes
        // that run later.
        ValueAnimator.setDurationScale(1);
    }

    @Test
    public void offerThroughTheModelIsAcceptedLaterOrRejected() throws Exception {
        MainActivity main = openHome("fourth@example.com", "Fourth012");
        // Set to foreground before the offer arrives, so the offer goes to the open screen and not
        // to a notification, as it does in the cached state of the last test.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        tap(main.findViewById(R.id.textView_start));
        // Waits for both the status request body in the log and the local driver status leaving
        // "Offline".
        idleUntil(() -> standInLog().contains("body={\"Status\":\"Available\"}") && !"Offline".equals(
                ((com.caltelin.ApplicationClass) app).getMobileState().getDriverStatus()));

        receive(offer(104, "5011", 60));
        Fragment modal = modalOn(main);
        tap(modal.getView().findViewById(R.id.btnAccept));
        // After accept, the sheet shows the start-later button; tapping it closes the sheet, and
        // the tag lookup then finds nothing.
        idleUntil(() -> modal.getView().findViewById(R.id.btnStartRideLater).isShown());
        tap(modal.getView().findViewById(R.id.btnStartRideLater));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("modal_booking_offer") == null);

        receive(offer(104, "5009", 60));
        Fragment second = modalOn(main);
        // Rejecting takes two taps: the first only turns the label into title_confirm, and the
        // second sends the reject POST that the log must show.
        tap(second.getView().findViewById(R.id.btnReject));
        assertEquals(main.getString(R.string.title_confirm), ((TextView) second.getView().findViewById(R.id.lbl_reject_booking_offer)).getText().toString());
        tap(second.getView().findViewById(R.id.btnReject));
        idleUntil(() -> standInLog().contains("POST /v1.1/booking-offers/reject"));
    }

    @Test
    public void aChangedBookingInTheForegroundReplacesTheRideHeldForIt() throws Exception {
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Signed in with no screen opened, so only the process importance marks the app as
        // foreground.
        com.caltelin.AppTestSupport.signIn("driver@example.com", "Secret123");
        RideFlowDetails held = new RideFlowDetails();
        held.setId("5001");
        // The held ride has the same id, 5001, as the message's BookingId; its notes count as
        // replaced once they read "Meet at the taxi rank".
        held.setDriverNotes("Old notes");
        ((ApplicationClass) app).setRideFlowDetails(held);
        receive(Map.of("type", "BOOKING_CHANGED", "title", "Booking", "body", "Your booking changed", "payload", "{\"BookingId\":\"5001\"}"));
        idleUntil(() -> "Meet at the taxi rank".equals(((ApplicationClass) app).getRideFlowDetails().getDriverNotes()));
    }

    @Test
    public void inTheBackgroundMessagesBecomeNotificationsThatOpenTheSplash() throws Exception {
        // With no screen in the foreground.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        com.caltelin.AppTestSupport.signIn("driver@example.com", "Secret123");
        receive(Map.of("type", "NEW_BOOKING", "title", "Booking", "body", "A booking is yours", "payload", "{\"BookingId\":\"5001\"}"));
        receive(Map.of("type", "NEW_CHAT_MESSAGE", "title", "Chat", "body", "Where are you?", "payload", "{\"Message\":\"Where are you?\"}"));
        // The wait is for exactly two, one notification for each message.
        idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() == 2);

        // Each notification opens the splash with its own type and payload.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The shadow of the PendingIntent gives back the intent that a tap on the notification
            // would start.
            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashScreenActivity.class.getName(), tapped.getComponent().getClassName());
            // The two messages differ in title, and the loop tells them apart by it.
            boolean booking = "Booking".equals(notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(booking ? "NEW_BOOKING" : "NEW_CHAT_MESSAGE", tapped.getStringExtra("type"));
            assertTrue(tapped.getStringExtra("payload").contains(booking ? "5001" : "Where are you?"));
        }
        assertTrue(standInLog().contains("apim POST /token"));
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }
}
