/*
 * Tests the screen that closes a street hail. Each test signs in, ends the hail through the
 * bookings API and opens the screen with that result. It then saves the fare or takes a card
 * payment. The card path runs the reader's sign-in activity and then its checkout activity,
 * feeding each result back to the screen. The test then polls the booking until the backend has
 * recorded the outcome. Static reader state is reset around every test so that one test's approval
 * or token does not leak into the next.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.tap;
import static com.caltelin.AppTestSupport.timesLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.excel.cab9.driversapp.R;
import com.fenvevo.merchant.reader.api.CardReaderActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;

/** The fare of a street hail at its end, and taking it by card on the card reader. */
@RunWith(RobolectricTestRunner.class)
public class FlagDownBookingCompleteActivityTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    /** The process starts afresh: no reader session, no token client kept from an earlier test's application. */
    @Before
    public void freshCardReader() throws Exception {
        SumUpAPI.logout();
        // Reflection writes the static field whatever its visibility; clearing it lets payByCard
        // expect exactly one new password-grant request in every test.
        Field client = Class.forName("com.caltelin.driverapp.sumup.SumUpWebService").getDeclaredField("INSTANCE");
        client.setAccessible(true);
        client.set(null, null);
    }

    @After
    public void readerDeclinesAgain() {
        // Approval is static reader state, so it is set back to declining after each test; the
        // declined-checkout test relies on that default.
        SumUpAPI.setCheckoutApprovedForTest(false);
    }

    /**
     * Fetches the booking synchronously with the current token; the IOException is rethrown
     * unchecked so this can be called inside idleUntil's lambda.
     */
    static BookingDetails details(ApplicationClass app, String bookingId) {
        try {
            return app.getRetrofitInstance(BookingsAPIInterface.class)
                    .getBookingDetails("Bearer " + app.getAccessToken(), Map.of("bookingId", bookingId)).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The ride screen ends the street hail at the stand-in and opens this screen with what it passes. */
    private FlagDownBookingCompleteActivity complete(String user, String password, String bookingId) throws Exception {
        // Signing in first supplies the access token used by the API calls below.
        openHome(user, password);
        FlagDownBookingParams drop = new FlagDownBookingParams();
        drop.setDropLatitude("51.5007");
        drop.setDropLongitude("-0.1246");
        // The hail is ended directly through the API with a fixed drop point, and the reply is
        // passed on unchanged as an extra.
        FlagDownBookingComplete done = app.getRetrofitInstance(BookingsAPIInterface.class)
                .completeFlagDownBooking("Bearer " + app.getAccessToken(), bookingId, drop).execute().body();
        Intent opened = new Intent(app, FlagDownBookingCompleteActivity.class)
                .putExtra("bookings", new RideFlowDetails(details(app, bookingId))).putExtra("flag_down_complete", done);
        return Robolectric.buildActivity(FlagDownBookingCompleteActivity.class, opened).setup().get();
    }

    /** The card reader's screen answers the app's request as on a phone; answers the request. */
    private static IntentForResult readerAnswers(Activity screen) throws Exception {
        // A one-element array lets the lambda keep the request it matched; starts of other
        // activities are taken from the queue and skipped while polling.
        IntentForResult[] asked = new IntentForResult[1];
        idleUntil(() -> (asked[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && asked[0].intent.getComponent().getClassName().equals(CardReaderActivity.class.getName()));
        // Only create is run; the reader activity's result code and intent are then handed to the
        // screen through receiveResult.
        Activity reader = Robolectric.buildActivity(CardReaderActivity.class, asked[0].intent).create().get();
        shadowOf(screen).receiveResult(asked[0].intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        return asked[0];
    }

    /** Asks for a card payment of the amount typed: the reader signs in (token from the stand-in), then charges; answers the total charged. */
    private static String payByCard(FlagDownBookingCompleteActivity screen, String amount) throws Exception {
        // The exact logged line of the password grant for this driver's reader account.
        String grant = "fenvevo POST /token body=grant_type=password&client_id=client-109&client_secret=secret-109&username=max%40sumup.example";
        // Counted beforehand, so the check below proves that exactly one grant was sent during
        // this payment.
        long tokens = timesLogged(grant);
        ((EditText) screen.findViewById(R.id.edit_ride_amount)).setText(amount);
        tap(screen.findViewById(R.id.lbl_request_payment));
        assertEquals(2002, readerAnswers(screen).requestCode); // sign-in, with the token fetched
        assertEquals(tokens + 1, timesLogged(grant));
        IntentForResult checkout = readerAnswers(screen);
        assertEquals(1001, checkout.requestCode);
        // The total comes back as the reader formats it, so "12.10" typed returns "12.1".
        return checkout.intent.getStringExtra("stand-in-total");
    }

    @Test
    public void theFareTypedIsStoredAndTheRideSummaryOpens() throws Exception {
        FlagDownBookingCompleteActivity screen = complete("flagdown@example.com", "Hail107", "5020");
        EditText amount = screen.findViewById(R.id.edit_ride_amount);
        assertEquals("7.02", amount.getText().toString()); // the stand-in's fare for the 1.7 km driven

        tap(screen.findViewById(R.id.fl_ride_summary));
        // The summary is built from the intent the tap started.
        Activity summary = Robolectric.buildActivity(BookingDetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) summary.findViewById(R.id.txt_booking_fare)).getText().toString().contains("7.02"));

        amount.setText("18.40");
        tap(screen.findViewById(R.id.btnSubmit));
        idleUntil(screen::isFinishing);
        assertEquals("Fare saved.", lastToast());
        // The fare is sent as the string typed, "18.40", in the PUT body.
        assertTrue(standInLog().contains("PUT /v1.1/bookings/5020/flag-down/cost body={\"actualCost\":\"18.40\"}"));
        // Read back from the backend as a number, 18.4, and compared with no tolerance.
        assertEquals(18.4, details(app, "5020").getActualCost(), 0);
    }

    @Test
    public void amountsTheReaderCannotTakeAreRefused() throws Exception {
        FlagDownBookingCompleteActivity screen = complete("cardpay@example.com", "Pay109", "5024");
        // Counted before the refusals; none of them reaches the reader sign-in, so the count must
        // not change.
        long tokens = timesLogged("fenvevo POST /token");
        // Empty and zero fail the validity check, and 0.50 fails the 1.0 minimum.
        for (String[] refusal : new String[][] {{"", "Please enter valid amount!"}, {"0", "Please enter valid amount!"},
                {"0.50", "Minimum amount should be \u00a31.0"}}) {
            ((EditText) screen.findViewById(R.id.edit_ride_amount)).setText(refusal[0]);
            tap(screen.findViewById(R.id.lbl_request_payment));
            assertEquals(refusal[1], lastToast());
        }
        assertEquals(tokens, timesLogged("fenvevo POST /token"));
    }

    @Test
    public void aDeclinedCheckoutIsPostedToTheFailurePath() throws Exception {
        FlagDownBookingCompleteActivity screen = complete("cardpay@example.com", "Pay109", "5022");
        assertEquals("12.1", payByCard(screen, "12.10"));
        // The backend's status is polled until the failure post has been stored.
        idleUntil(() -> "Failed".equals(details(app, "5022").getCardPaymentStatus()));
        assertEquals("Payment failed!", lastToast());
        // The keys appear in the order of the request's fields: Status, Amount, BookingId,
        // DriverId.
        assertTrue(standInLog().contains("sumup/failure body={\"Status\":\"FAILED\",\"Amount\":\"12.1\",\"BookingId\":\"5022\",\"DriverId\":\"109\""));
        // After a decline the request button stays visible and the amount editable, so the driver
        // can try again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lbl_request_payment).getVisibility());
        assertTrue(screen.findViewById(R.id.edit_ride_amount).isEnabled());
    }

    @Test
    public void anApprovedCheckoutIsPostedToTheSuccessPathAndLocksTheAmount() throws Exception {
        FlagDownBookingCompleteActivity screen = complete("cardpay@example.com", "Pay109", "5023");
        // Must be set before payByCard, so that the checkout started inside it is approved.
        SumUpAPI.setCheckoutApprovedForTest(true);
        payByCard(screen, "15.50");
        idleUntil(() -> "Success".equals(details(app, "5023").getCardPaymentStatus()));
        assertEquals("Payment success", lastToast());
        assertTrue(standInLog().contains("sumup/success body={\"Status\":\"SUCCESSFUL\",\"Amount\":\"15.5\",\"BookingId\":\"5023\""));
        assertFalse(screen.findViewById(R.id.edit_ride_amount).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_request_payment).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lbl_payment_collected).getVisibility());

        // The phone turns: the screen is made again from its saved state, and the charged sum stays locked.
        Bundle saved = new Bundle();
        // The state is saved from the live screen and handed to a new instance built from the same
        // intent.
        screen.onSaveInstanceState(saved);
        FlagDownBookingCompleteActivity turned = Robolectric.buildActivity(FlagDownBookingCompleteActivity.class, screen.getIntent()).setup(saved).get();
        // The text survives exactly as typed, "15.50", while the amount posted to the backend was
        // "15.5".
        assertEquals("15.50", ((EditText) turned.findViewById(R.id.edit_ride_amount)).getText().toString());
        assertFalse(turned.findViewById(R.id.edit_ride_amount).isEnabled());
    }
}
