/*
 * Exercises the booking offer sheet from push to answer under Robolectric: each test signs a
 * driver in, pushes an offer message, waits for the sheet tagged "booking_offer_dialog" to get its
 * view, then taps its buttons and checks the request log, the last toast, started activities or
 * the sheet's removal. The last argument of offer is the offer's lifetime in seconds, as the
 * expiry tests use it. The sheet's countdown runs on the paused main looper clock, moved only by
 * idleFor, while the server judges expiry by wall time, which Thread.sleep moves.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.offer;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.push;
import static com.caltelin.AppTestSupport.signIn;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.FireBaseMessagingService;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** A booking offer pushed to the phone, shown on the open screen and answered there. */
@RunWith(RobolectricTestRunner.class)
public class BookingOfferBottomDialogFragmentTest {
    /**
     * Used through shadowOf to read which activity the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment sheetOn(MainActivity main) throws InterruptedException {
        idleUntil(() -> {
            Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog");
            // Both the fragment and its view are required, because a sheet found by tag before
            // onCreateView has run has no view, and the callers' findViewById would fail on it.
            return sheet != null && sheet.getView() != null;
        });
        // Looked up again after the wait, since the lambda cannot hand its local back.
        return main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog");
    }

    @Test
    public void acceptedOfferWaitsForLaterAndRejectTakesTwoTaps() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        Map<String, String> accepted = offer(101, "5006", 60);
        push(accepted);
        Fragment sheet = sheetOn(main);
        // The sheet reports the offer as read when it shows; waiting here keeps that request ahead
        // of the accept.
        idleUntil(() -> standInLog().contains("POST /v1.1/booking-offers/read"));

        tap(sheet.getView().findViewById(R.id.btnAccept));
        // The "later" button only appears once the accept has been answered, so the tap must wait
        // for it.
        idleUntil(() -> sheet.getView().findViewById(R.id.btnStartRideLater).isShown());
        tap(sheet.getView().findViewById(R.id.btnStartRideLater));
        // Choosing "later" removes the sheet by the time the tap returns.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog"));

        push(offer(101, "5009", 60));
        Fragment second = sheetOn(main);
        tap(second.getView().findViewById(R.id.btnReject));
        // The first reject tap sends nothing: it only relabels the prompt to title_confirm.
        assertEquals(main.getString(R.string.title_confirm), ((android.widget.TextView) second.getView().findViewById(R.id.lbl_reject_booking_offer)).getText().toString());
        tap(second.getView().findViewById(R.id.btnReject));
        // Only the second tap posts the rejection, after which the sheet is removed.
        idleUntil(() -> standInLog().contains("POST /v1.1/booking-offers/reject"));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog") == null);
    }

    @Test
    public void commissionAndDropOffShowWhereTheTenantAllowsThem() throws Exception {
        MainActivity main = openHome("fifth@example.com", "Fifth345");
        push(offer(105, "5009", 60));
        View sheet = sheetOn(main).getView();
        assertTrue(sheet.findViewById(R.id.txt_commission).isShown());
        // The commission is shown with a pound sign and two decimals.
        assertEquals("£15.00", ((TextView) sheet.findViewById(R.id.txt_commission)).getText().toString());
        assertTrue(sheet.findViewById(R.id.txt_drop_location).isShown());
        assertEquals("Notting Hill Gate", ((TextView) sheet.findViewById(R.id.txt_drop_location)).getText().toString());
    }

    @Test
    public void offerOfABookingUnderWayOpensItsRide() throws Exception {
        MainActivity main = openHome("second@example.com", "Other456");
        push(offer(102, "5008", 60));
        // This driver's tenant shows neither the commission nor the drop-off.
        View sheet = sheetOn(main).getView();
        assertFalse(sheet.findViewById(R.id.txt_commission).isShown());
        assertFalse(sheet.findViewById(R.id.txt_drop_location).isShown());
        tap(sheet.findViewById(R.id.btnAccept));
        // Accepting an offer for a booking already under way starts the ride screen instead of
        // showing the "later" button; the start follows the server's reply, hence the wait.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ride = shadowOf(app).getNextStartedActivity();
        assertEquals(RideFlowActivity.class.getName(), ride.getComponent().getClassName());
    }

    @Test
    public void refusedAcceptsShowTheServersReason() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        // Two separate maps for the same booking, so the second push is a fresh offer of a booking
        // the first one will take.
        Map<String, String> first = offer(101, "5007", 60), second = offer(101, "5007", 60);

        // Expired on the server by the time it is accepted (the sheet's own countdown runs on the
        // looper's clock, which stands still meanwhile).
        push(offer(101, "5010", 6));
        Fragment expired = sheetOn(main);
        // 6100 ms of wall time passes the 6-second lifetime on the server, while the looper clock
        // stays put and the sheet stays open for the tap.
        Thread.sleep(6100);
        tap(expired.getView().findViewById(R.id.btnAccept));
        idleUntil(() -> "This offer has expired.".equals(lastToast()));

        // Taken: the booking of the second offer went with the first.
        push(first);
        Fragment taken = sheetOn(main);
        tap(taken.getView().findViewById(R.id.btnAccept));
        idleUntil(() -> taken.getView().findViewById(R.id.btnStartRideLater).isShown());
        tap(taken.getView().findViewById(R.id.btnStartRideLater));
        push(second);
        tap(sheetOn(main).getView().findViewById(R.id.btnAccept));
        idleUntil(() -> "This booking has already been taken.".equals(lastToast()));

        // An offer the platform does not know fails without a reason.
        push(Map.of("type", "NEW_BOOKING_OFFER", "payload", first.get("payload").replaceAll("\"OfferId\":\"\\d+\"", "\"OfferId\":\"0\"")));
        tap(sheetOn(main).getView().findViewById(R.id.btnAccept));
        idleUntil(() -> "Something went wrong!".equals(lastToast()));
    }

    @Test
    public void countdownClosesTheOfferWhenItExpires() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        push(offer(101, "5010", 5));
        sheetOn(main);
        // Moving the looper clock by exactly the 5-second lifetime fires the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Booking Offer has been expired", lastToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog"));

        // An offer that came without its expiry is taken as expired at once.
        ShadowToast.reset();
        // The pattern takes the Expires field together with its leading comma, leaving the rest of
        // the payload intact.
        push(Map.of("type", "NEW_BOOKING_OFFER", "payload", offer(101, "5010", 60).get("payload").replaceAll(",?\"Expires\":\"[^\"]*\"", "")));
        idleUntil(() -> "Booking Offer has been expired".equals(lastToast()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("booking_offer_dialog"));
    }

    @Test
    public void offerPushedInTheBackgroundShowsAtTheNextScreenUnlessExpired() throws Exception {
        // signIn returns the intent that later opens MainActivity as a signed-in driver.
        Intent home = signIn("driver@example.com", "Secret123");
        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        // The push reaches the service with no screen open; its lifetime of -5 makes it already
        // expired.
        service.handleIntent(new Intent().putExtra("type", "NEW_BOOKING_OFFER").putExtra("payload", offer(101, "5010", -5).get("payload")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("booking_offer_dialog"));

        // Pausing and stopping puts the screen in the background, so the next offer arrives while
        // nothing shows it; start brings it back and the sheet appears then.
        main.pause().stop();
        service.handleIntent(new Intent().putExtra("type", "NEW_BOOKING_OFFER").putExtra("payload", offer(101, "5010", 60).get("payload")));
        main.start();
        assertTrue(sheetOn(main.get()).isAdded());
    }
}
