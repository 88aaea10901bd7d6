/*
 * Walks the end-of-ride screen for a cash booking from its payment summary, through the signature
 * sheet and the card reader request, to the passenger rating, which finishes the screen. The
 * screen gets the same extras RideFlowActivity sends, with the booking read through details(app,
 * "5021"). The summary step, and after Proceed the rating step, are both found in
 * R.id.fragment_container. Results are read back from the server's booking, the request log,
 * toasts and Robolectric's started-activity queue.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.tap;
import static com.caltelin.driverapp.bookings.activities.FlagDownBookingCompleteActivityTest.details;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.fragments.RatePassengerFragment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.excel.cab9.driversapp.R;
import com.fenvevo.merchant.reader.api.CardReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end of a ride: what to collect, the passenger's signature, then the rating. */
@RunWith(RobolectricTestRunner.class)
public class ProcessRideFlowActivityTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    @Test
    public void theSignatureIsUploadedAndShownThenTheRatingEndsTheFlow() throws Exception {
        openHome("signature@example.com", "Sign108");
        BookingDetails booking = details(app, "5021");
        // What RideFlowActivity passes when a cash ride is completed.
        Intent completed = new Intent(app, ProcessRideFlowActivity.class).putExtra("bookings", new RideFlowDetails(booking))
                .putExtra("intent", "signature").putExtra("actualCost", booking.getActualCost());
        ProcessRideFlowActivity screen = Robolectric.buildActivity(ProcessRideFlowActivity.class, completed).setup().visible().get();
        Fragment step = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View summary = step.requireView();
        assertEquals("Please Collect", ((TextView) summary.findViewById(R.id.lbl_payment_mode)).getText().toString());
        // Its one extra has no amount set: it adds nothing.
        assertEquals("\u00a324.00", ((TextView) summary.findViewById(R.id.txt_payment_mode)).getText().toString());

        tap(summary.findViewById(R.id.add_sign_layout));
        // The signature sheet is a child fragment of the summary step, found by its tag.
        DialogFragment sheet = (DialogFragment) step.getChildFragmentManager().findFragmentByTag("SignatureBottomSheet");
        View pad = sheet.requireDialog().findViewById(R.id.signature_view);
        View save = sheet.requireDialog().findViewById(R.id.btn_save_signature);
        sign(pad);
        // Clearing the first stroke leaves the pad empty. The save that follows is therefore
        // refused with a toast, and the sheet stays open for the second stroke.
        tap(sheet.requireDialog().findViewById(R.id.btn_clear_signature));
        tap(save);
        assertEquals("Please sign first.", lastToast());
        sign(pad);
        tap(save);
        ImageView signature = summary.findViewById(R.id.signature_view_img);
        // The image is set only after the upload's answer arrives, so the test waits for the
        // drawable before checking that the layouts have swapped.
        idleUntil(() -> signature.getDrawable() != null);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.signature_img_layout).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.txt_add_signature).getVisibility());
        // Fetching the booking again shows that the uploaded signature's URL is now recorded on
        // it.
        assertEquals("https://nodejs-api.taxiplatform.example/v1.1/bookings/5021/signature.png", details(app, "5021").getPassengerSignatureImageUrl());
        // The company's card reader is asked for the payment, although the extra has no amount.
        tap(summary.findViewById(R.id.lbl_request_payment));
        // This loop takes intents off the queue until the card reader's intent comes up,
        // discarding any other started intents on the way, so the queue is left empty.
        idleUntil(() -> {
            Intent asked = shadowOf(app).getNextStartedActivity();
            return asked != null && asked.getComponent().getClassName().equals(CardReaderActivity.class.getName());
        });

        tap(summary.findViewById(R.id.btnProceed));
        Fragment rating = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Proceed replaces the summary in the same container with the rating step.
        assertTrue(rating instanceof RatePassengerFragment);
        ((RatingBar) rating.requireView().findViewById(R.id.rating_bar_passenger)).setRating(4);
        tap(rating.requireView().findViewById(R.id.btn_submit_rating));
        idleUntil(screen::isFinishing);
        // The rating bar's value of 4 is sent as a whole number in the request body.
        assertTrue(standInLog().contains("POST /v1.1/bookings/5021/rating body={\"rating\":4}"));
        // Nothing else opens: the driver is back on MainActivity, under the ride's screens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A stroke across the signature pad. */
    private static void sign(View pad) {
        // One down, move and up sequence 50 ms apart, going from (20,40) through (120,90) to
        // (220,60). All three events share the down time, so the pad reads them as a single
        // stroke.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 220, 60, 0));
    }
}
