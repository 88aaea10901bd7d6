package com.caltelin.driverapp.bookings.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.excel.cab9.driversapp.R;

/**
 * Stops of the ride in progress, opened from the ride menu's add-stop and amend-stop cards. The
 * "type" extra is R.string.label_add or R.string.label_amend and picks the title. Nothing else is
 * passed: the ride is the one the application holds, and its stops are listed pickup first.
 */
public class AmendBookingStopsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_booking_stops);
        String type = getIntent().getStringExtra("type");
        setTitle(getString(R.string.label_add).equals(type) ? R.string.amend_stops_title_add : R.string.amend_stops_title_amend);
    }

    /**
     * Read on every resume, like the ride menu, because the ride held by the application can be
     * replaced while this screen is away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
        StringBuilder stops = new StringBuilder();
        if (rideFlowDetails != null && rideFlowDetails.getBookingStops() != null) {
            int number = 1;
            for (BookingStop stop : rideFlowDetails.getBookingStops()) {
                if (stops.length() > 0) {
                    stops.append('\n');
                }
                stops.append(number++).append(". ").append(stop.getStopSummary());
            }
        }
        TextView txtStops = findViewById(R.id.txt_amend_stops_list);
        txtStops.setText(stops.length() > 0 ? stops.toString() : getString(R.string.amend_stops_no_stops));
    }
}
