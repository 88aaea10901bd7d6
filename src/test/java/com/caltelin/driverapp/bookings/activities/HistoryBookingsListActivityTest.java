/*
 * Drives Home's Bookings tab into the upcoming bookings list, checks where a row's card and start
 * button lead, then binds one adapter holder three times to check what a reused row keeps. The
 * first half reads started activities from Robolectric's queue. Each getNextStartedActivity call
 * removes the intent it returns, so the tab, the card and the button must each be clicked before
 * the matching read. The second half builds its own BookingsRecyclerAdapter over bookings parsed
 * from JSON, so binds can be driven directly on one holder.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.laidOut;
import static com.caltelin.AppTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.adapters.BookingsRecyclerAdapter;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.google.gson.Gson;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The upcoming bookings, opened from Home's Bookings tab; a row starts its ride or shows its details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBookingsListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upcomingRowsStartTheRideOrOpenTheirDetails() throws Exception {
        openHome("driver@example.com", "Secret123").findViewById(R.id.tab_bookings).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The tab's intent carries "upcoming" in its "type" extra, and the list screen is built
        // from that same intent.
        assertEquals("upcoming", opened.getStringExtra("type"));
        HistoryBookingsListActivity list = Robolectric.buildActivity(HistoryBookingsListActivity.class, opened).setup().get();
        RecyclerView rows = list.findViewById(R.id.history_bookings_recyclerView);
        // Rows appear only after the list's data has loaded, so the test polls the laid-out list
        // until it has a child before touching row 0.
        idleUntil(() -> laidOut(rows).getChildCount() > 0);

        View first = rows.getChildAt(0);
        first.findViewById(R.id.upcoming_booking_card_view).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id shown in the details intent is kept to prove that the start button acts on the
        // same row's booking.
        String bookingId = ((RideFlowDetails) details.getSerializableExtra("bookings")).getId();

        first.findViewById(R.id.btn_startRide).performClick();
        Intent ride = shadowOf(app).getNextStartedActivity();
        assertEquals(RideFlowActivity.class.getName(), ride.getComponent().getClassName());
        RideFlowDetails started = (RideFlowDetails) ride.getSerializableExtra("bookings");
        assertEquals(bookingId, started.getId());
        // Starting the ride hands over the booking with its status already moved to OnRoute.
        assertEquals("OnRoute", started.getBookingStatus());

        // A row's holder bound again as the list recycles it: a booking with three stops, then one with a
        // single stop, then one whose stop list is empty.
        Gson gson = new Gson();
        // Shared JSON fragment, so the three bookings differ only in Id and BookingStops.
        String time = "\"BookedDateTime\":\"2030-01-01T10:00:00\",\"AsDirected\":false,";
        List<BookingsResponse> bookings = new ArrayList<>();
        bookings.add(gson.fromJson("{\"Id\":\"9101\"," + time + "\"BookingStops\":[{\"StopSummary\":\"Euston\",\"Postcode\":\"NW1 2RT\"},"
                + "{\"StopSummary\":\"Soho\"},{\"StopSummary\":\"Heathrow\",\"Postcode\":\"TW6 2GA\"}]}", BookingsResponse.class));
        bookings.add(gson.fromJson("{\"Id\":\"9102\"," + time + "\"BookingStops\":[{\"StopSummary\":\"Camden\",\"Postcode\":\"NW1 8AF\"}]}", BookingsResponse.class));
        bookings.add(gson.fromJson("{\"Id\":\"9103\"," + time + "\"BookingStops\":[]}", BookingsResponse.class));
        BookingsRecyclerAdapter adapter = new BookingsRecyclerAdapter((ApplicationClass) app, bookings, list, "upcoming");
        // The shown list is only the parent for inflation, with view type 0. The one holder is
        // then bound to positions 0, 1 and 2, as a recycled row would be.
        BookingsRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Once the single-stop booking is bound over the three-stop one, the stop count and
        // destination postcode set by the first bind must be hidden again.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txt_stops_count).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txt_upcoming_booking_destination_postcode).getVisibility());
        // The empty stop list stops the bind: the row's buttons no longer act on the booking shown before.
        adapter.onBindViewHolder(holder, 2);
        holder.itemView.findViewById(R.id.btn_startRide).performClick();
        holder.itemView.findViewById(R.id.upcoming_booking_card_view).performClick();
        // Neither click starts an activity, and the queue was emptied by the earlier reads, so
        // nothing is there.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
