package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.laidOut;
import static com.caltelin.AppTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J46: the upcoming bookings, opened from Home's Bookings tab; a row starts its ride or shows its details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBookingsListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upcomingRowsStartTheRideOrOpenTheirDetails() throws Exception {
        openHome("driver@example.com", "Secret123").findViewById(R.id.tab_bookings).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("upcoming", opened.getStringExtra("type"));
        HistoryBookingsListActivity list = Robolectric.buildActivity(HistoryBookingsListActivity.class, opened).setup().get();
        RecyclerView rows = list.findViewById(R.id.history_bookings_recyclerView);
        idleUntil(() -> laidOut(rows).getChildCount() > 0);

        View first = rows.getChildAt(0);
        first.findViewById(R.id.upcoming_booking_card_view).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        String bookingId = ((RideFlowDetails) details.getSerializableExtra("bookings")).getId();

        first.findViewById(R.id.btn_startRide).performClick();
        Intent ride = shadowOf(app).getNextStartedActivity();
        assertEquals(RideFlowActivity.class.getName(), ride.getComponent().getClassName());
        RideFlowDetails started = (RideFlowDetails) ride.getSerializableExtra("bookings");
        assertEquals(bookingId, started.getId());
        assertEquals("OnRoute", started.getBookingStatus());
    }
}
