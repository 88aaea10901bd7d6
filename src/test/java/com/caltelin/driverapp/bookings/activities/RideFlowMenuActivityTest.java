/*
 * Opens RideFlowMenuActivity from a ride's intent and drives its cards: booking details, a
 * passenger callback or call and text, adding and amending stops, a no-show and handing the
 * booking back. The menu is built either from startRide's intent or from the intent
 * RideFlowActivity starts when its menu icon is tapped, so it receives the ride as the ride screen
 * passes it. Confirmations go through the latest AlertDialog. Results are read from the request
 * log, toasts, the started-activity queue and the ride held on ApplicationClass.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.startRide;
import static com.caltelin.AppTestSupport.swipeUntilSent;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ride menu: booking details, a passenger callback, stops added and amended, a no-show and handing the booking back. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the positive button of the dialog Robolectric saw last, so a call must come right
     * after the tap that opens that dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void menuShowsDetailsRequestsACallbackAndHandsTheBookingBack() throws Exception {
        // The ride of driver 101's latest upcoming booking, as its ride screen hands it to the menu.
        String bookingId = "5003";
        Intent ride = startRide("driver@example.com", "Secret123", bookingId);
        // The tenant lets drivers ask for a callback but not mark a no-show.
        ((ApplicationClass) app).getMobileState().setCanDriverCOA(false);
        RideFlowMenuActivity menu = Robolectric.buildActivity(RideFlowMenuActivity.class, ride).setup().get();

        tap(menu.findViewById(R.id.ride_details_card));
        assertEquals(BookingDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(menu.findViewById(R.id.call_passenger_card));
        confirm();
        // The toast appears only once the callback request has been answered, hence the wait.
        idleUntil(() -> "Callback Requested".equals(lastToast()));

        tap(menu.findViewById(R.id.hand_back_layout));
        confirm();
        idleUntil(() -> standInLog().contains("POST /v1.1/bookings/" + bookingId + "/hand-back"));
        // After the hand-back request is logged, three seconds of looper time let the delayed
        // return to MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noShowAtThePickupCancelsTheBookingAndReturnsHome() throws Exception {
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, startRide("sixth@example.com", "Sixth678", "5014")).setup().visible().get();
        // The driver reaches Arrived first, so the no-show is marked at the pickup.
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "Arrived");
        tap(ride.findViewById(R.id.imgMenu));
        // The menu is built from the intent the ride screen has just started, so it gets the same
        // extras.
        RideFlowMenuActivity menu = Robolectric.buildActivity(RideFlowMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Waiting has been started and no minute has been registered yet: there is nothing to send first.
        BookingWaitTimeManager waiting = BookingWaitTimeManager.getInstance(app);
        // The manager is pointed at 5014 with waiting on but no minutes recorded, so the no-show
        // goes straight to the coa request.
        waiting.reset();
        waiting.setBookingId("5014");
        waiting.setWaitTimeStarted(true);
        tap(menu.findViewById(R.id.btn_COA));
        confirm();
        idleUntil(() -> standInLog().contains("POST /v1.1/bookings/5014/coa"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // As with the hand-back, three seconds of looper time pass before MainActivity is opened.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the place on the stops screen the menu card opens and saves it. */
    private AmendBookingStopsActivity editStops(RideFlowMenuActivity menu, int card, String place) {
        tap(menu.findViewById(card));
        // The card starts the stops screen, which is built from that intent.
        AmendBookingStopsActivity stops = Robolectric.buildActivity(AmendBookingStopsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) stops.findViewById(R.id.edt_amend_stop)).setText(place);
        // Save sends the place, and the screen finishes once the server answers; the stops screen
        // is returned so the caller can wait for that.
        tap(stops.findViewById(R.id.btn_amend_stop_save));
        return stops;
    }

    @Test
    public void passengerIsCalledOrTextedAndStopsAreAddedAndAmended() throws Exception {
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, startRide("fifth@example.com", "Fifth345", "5015")).setup().visible().get();
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "Arrived");
        swipeUntilSent(ride.findViewById(R.id.btn_ride_action), "InProgress");
        tap(ride.findViewById(R.id.imgMenu));
        // The controller is kept so the menu can later be paused and resumed.
        ActivityController<RideFlowMenuActivity> controller = Robolectric.buildActivity(RideFlowMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RideFlowMenuActivity menu = controller.get();
        // The bookings list gives no passenger number: the driver is told so.
        tap(menu.findViewById(R.id.call_passenger_card));
        // Confirming when the ride has no number only shows a toast.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(menu.getString(R.string.passenger_number_not_available), lastToast());

        AmendBookingStopsActivity added = editStops(menu, R.id.add_stop_card, "Tower of London");
        idleUntil(added::isFinishing);
        AmendBookingStopsActivity amended = editStops(menu, R.id.amend_stop_card, "SE1 9SP");
        idleUntil(amended::isFinishing);
        List<String> stops = new ArrayList<>();
        // The stops are read back from the ride on the application, which both saves updated: four
        // stops, with the added one third.
        for (BookingStop stop : ((ApplicationClass) app).getRideFlowDetails().getBookingStops()) stops.add(stop.getStopSummary());
        assertEquals(List.of("St Paul's Cathedral", "Borough Market", "Tower of London", "London Bridge Station"), stops);

        // The ride fetched again carries the number: a call once the phone permission is given, or a text.
        controller.pause().resume();
        tap(menu.findViewById(R.id.call_passenger_card));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Without CALL_PHONE, the first confirmed call starts nothing, so the permission is
        // granted and the call repeated.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(menu.findViewById(R.id.call_passenger_card));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("tel:+447700900123", shadowOf(app).getNextStartedActivity().getDataString());
        tap(menu.findViewById(R.id.call_passenger_card));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        // The positive button dials with a tel: URI; the neutral button texts with an sms: URI
        // whose number has no leading plus.
        assertEquals("sms:447700900123", shadowOf(app).getNextStartedActivity().getDataString());

        // A place the platform doesn't know changes nothing.
        editStops(menu, R.id.add_stop_card, "Atlantis");
        // The stops screen is not waited on here; the common error toast is the only result
        // checked.
        idleUntil(() -> ride.getString(R.string.common_error_message).equals(lastToast()));
    }
}
