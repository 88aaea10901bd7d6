/*
 * Shows one job pool booking on a read-only screen of label rows. onCreate takes the booking from
 * the intent and keeps it in a field. showDetails derives each row's text from that field and
 * passes it to showLine, which either fills the row or hides it. The stops and time helpers read
 * the same field, so they rely on it being set first.
 */
package com.caltelin.driverapp.bookings.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.excel.cab9.driversapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Read-only details of one job-pool booking, passed as the "job_detail" extra (JobPoolBidding)
 * from a job pool row. Rows with no value are hidden.
 */
public class JobPoolDetailsActivity extends BaseActivity {

    private JobPoolBidding jobPoolBidding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_pool_details);
        // A missing extra leaves the field null, so showDetails is skipped and every row keeps the
        // visibility and text set in the layout.
        jobPoolBidding = (JobPoolBidding) getIntent().getSerializableExtra("job_detail");
        if (jobPoolBidding != null) {
            showDetails();
        }
    }

    void showDetails() {
        showLine(R.id.txt_job_pickup_time, R.string.job_details_pickup_time, formatBookedDateTime(jobPoolBidding.getBookedDateTime()));
        // The same precedence as the job pool row: the amount, then the calculated price.
        Double price = jobPoolBidding.getAmount() != null ? jobPoolBidding.getAmount() : jobPoolBidding.getCalculatedPrice();
        // An amount of 12.5 shows as the pound symbol then 12.50. When the amount and the
        // calculated price are both null, the value is null and the row is hidden.
        showLine(R.id.txt_job_price, R.string.job_details_price,
                price == null ? null : getString(R.string.pound_symbol) + String.format("%.2f", price));
        showLine(R.id.txt_job_vehicle_type, R.string.job_details_vehicle_type, jobPoolBidding.getVehicleType());
        showLine(R.id.txt_job_stops, R.string.job_details_stops, stopsText());
        // The flight row needs both a flight info id and a flight number; a number alone is
        // hidden.
        showLine(R.id.txt_job_flight, R.string.job_details_flight,
                jobPoolBidding.getFlightInfoId() != null && jobPoolBidding.getFlightNumber() != null ? jobPoolBidding.getFlightNumber().toString() : null);
        showLine(R.id.txt_job_driver_notes, R.string.job_details_driver_notes, jobPoolBidding.getDriverNotes());
    }

    /**
     * Shows the label with its value, or hides the row when the value is null or empty.
     */
    private void showLine(int viewId, int formatResId, Object value) {
        TextView textView = findViewById(viewId);
        String text = value == null ? "" : String.valueOf(value);
        if (text.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // The value is the single format argument of the label resource, so each label string
            // needs one placeholder for it.
            textView.setText(getString(formatResId, text));
        }
    }

    /**
     * One numbered line per stop, pickup first. An as-directed booking has no set drop-off, which
     * the last line says.
     */
    private String stopsText() {
        StringBuilder stops = new StringBuilder();
        if (jobPoolBidding.getBookingStops() != null) {
            int number = 1;
            for (BookingStop stop : jobPoolBidding.getBookingStops()) {
                // Each stop starts with a line break, so the stops begin on the line under the
                // label, numbered from 1 in list order.
                stops.append('\n').append(number++).append(". ").append(stop.getStopSummary());
            }
        }
        // A null flag counts as not as-directed. With no stops and no flag the text is empty, and
        // the row is hidden.
        if (Boolean.TRUE.equals(jobPoolBidding.getAsDirected())) {
            stops.append('\n').append(getString(R.string.label_as_directed));
        }
        return stops.toString();
    }

    /**
     * "2024-05-01T14:30:00" (no zone, read in the device's zone) gives "01.05.24 14:30". A value
     * that does not parse is shown as it is.
     */
    private String formatBookedDateTime(String bookedDateTime) {
        if (bookedDateTime == null) {
            return null;
        }
        try {
            // Both formats use the device's default locale and zone. parse reads from the start
            // and ignores anything after the seconds, so fractional seconds or a zone suffix give
            // the same text as a value without them.
            return new SimpleDateFormat("dd.MM.yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(bookedDateTime));
        } catch (ParseException e) {
            return bookedDateTime;
        }
    }
}
