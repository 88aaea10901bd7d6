package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.timesLogged;
import static com.caltelin.AppTestSupport.laidOut;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25 a ride swiped from the pickup to its end, against the stand-in; J26 and J30 from its screen. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A swipe across the button, from its left edge to near its right end. */
    private static void swipe(View button) {
        button.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 1000, 150);
        long t = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, button.getWidth() * 0.5f, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, button.getWidth() * 0.95f, y, 0));
    }

    @Test
    public void swipesTakeTheRideFromPickupToCompletion() throws Exception {
        tap(openHome("second@example.com", "Other456").findViewById(R.id.tab_bookings));
        HistoryBookingsListActivity list = Robolectric.buildActivity(HistoryBookingsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.history_bookings_recyclerView);
        idleUntil(() -> laidOut(rows).getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.btn_startRide).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        RideFlowActivity ride = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        View button = ride.findViewById(R.id.btn_ride_action);

        // J30, J26 and the menu: what the screen's buttons open.
        tap(ride.findViewById(R.id.lbl_emergency));
        assertEquals(EmergencyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SessionManager.getInstance(app).setNavigationMode(NavigationMode.WAZE);
        tap(ride.findViewById(R.id.btnNavigation));
        assertEquals(NavigationMode.WAZE.packageName, shadowOf(app).getNextStartedActivity().getPackage());
        tap(ride.findViewById(R.id.imgMenu));
        assertEquals(RideFlowMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Arrived, passenger on board, then the end of the ride; each step is what the server records.
        for (String step : new String[] {"\"status\":\"Arrived\"", "\"status\":\"InProgress\"", "\"status\":\"Completed\""}) {
            long before = timesLogged(step);
            // A swipe made while the screen is still being built is ignored: the driver swipes again.
            for (int attempt = 0; attempt < 4 && timesLogged(step) == before; attempt++) {
                swipe(button);
                for (int i = 0; i < 50 && timesLogged(step) == before; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
            }
            assertEquals(before + 1, timesLogged(step));
        }
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent completion = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessRideFlowActivity.class.getName(), completion.getComponent().getClassName());
        assertEquals("signature", completion.getStringExtra("intent"));

        // The same ride opened again from its stale copy: the server refuses the step.
        RideFlowActivity stale = Robolectric.buildActivity(RideFlowActivity.class, opened).setup().visible().get();
        swipe(stale.findViewById(R.id.btn_ride_action));
        idleUntil(() -> "Incorrect booking state".equals(lastToast()));
    }
}
