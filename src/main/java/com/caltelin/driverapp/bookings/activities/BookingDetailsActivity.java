/*
 * Fills a fixed set of labelled text rows and two lists from one RideFlowDetails taken from the
 * intent. Each row goes through showLine, which formats the label resource with the value or hides
 * the row. Every value is therefore first reduced to a string or null: amounts by formatAmount,
 * the pickup time by formatBookedDateTime and stops by stopsText. Extras and adjustments go to
 * their own RecyclerViews, keeping only non-zero amounts and hiding label and list when none
 * remain.
 */
package com.caltelin.driverapp.bookings.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.excel.cab9.driversapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Read-only details of one booking, passed as the "bookings" extra (RideFlowDetails). The "type"
 * extra names the list it was opened from: "ride_flow" (the ride in progress or just completed)
 * titles the screen as a ride summary, any other list as booking details. Rows with no value are
 * hidden.
 */
public class BookingDetailsActivity extends BaseActivity {

    /**
     * Set once in onCreate; every show method reads it and needs it to be non-null.
     */
    private RideFlowDetails rideFlowDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        // A missing extra gives null, and then no row is filled, so the layout shows as inflated.
        rideFlowDetails = (RideFlowDetails) getIntent().getSerializableExtra("bookings");
        String type = getIntent().getStringExtra("type");
        // Any type other than "ride_flow", including none, gives the booking details title.
        setTitle("ride_flow".equals(type) ? R.string.booking_details_title_ride_summary : R.string.booking_details_title);
        if (rideFlowDetails != null) {
            showDetails();
        }
    }

    void showDetails() {
        showLine(R.id.txt_booking_reference, R.string.booking_details_reference, rideFlowDetails.getLocalId());
        showLine(R.id.txt_booking_status, R.string.booking_details_status, rideFlowDetails.getBookingStatus());
        showLine(R.id.txt_booking_pickup_time, R.string.booking_details_pickup_time, formatBookedDateTime(rideFlowDetails.getBookedDateTime()));
        showLine(R.id.txt_booking_stops, R.string.booking_details_stops, stopsText());
        // A booking with no flight info leaves the flight row hidden rather than failing.
        showLine(R.id.txt_booking_flight, R.string.booking_details_flight,
                rideFlowDetails.getFlightInfo() != null ? rideFlowDetails.getFlightInfo().getFlightNumber() : null);
        showLine(R.id.txt_booking_driver_notes, R.string.booking_details_driver_notes, rideFlowDetails.getDriverNotes());
        showLine(R.id.txt_booking_payment_method, R.string.booking_details_payment_method, rideFlowDetails.getPaymentMethod());
        // An actual cost of 0 is still shown, as "0.00" after pound_symbol, since only null hides
        // the row.
        showLine(R.id.txt_booking_fare, R.string.booking_details_fare, formatAmount(rideFlowDetails.getActualCost()));
        Double waitingTotal = rideFlowDetails.getWaitingTotal();
        // Zero becomes null here because formatAmount(0.0) would give a non-empty "0.00" text that
        // showLine would show.
        showLine(R.id.txt_booking_waiting_total, R.string.booking_details_waiting_total,
                waitingTotal != null && waitingTotal != 0 ? formatAmount(waitingTotal) : null);
        showExtras();
        showAdjustments();
        // The total adds every tax, and fails when the booking carries no tax figures (as for
        // rows of the bookings lists); the row is then left hidden.
        String total = null;
        try {
            total = formatAmount(rideFlowDetails.getTotalAmountWithTaxes());
        } catch (Exception e) {
            Timber.i(e);
        }
        showLine(R.id.txt_booking_total, R.string.booking_details_total, total);
    }

    /**
     * Shows the label with its value, or hides the row when the value is null or empty.
     */
    private void showLine(int viewId, int formatResId, Object value) {
        TextView textView = findViewById(viewId);
        // String.valueOf turns any value into row text; the trim then also hides whitespace-only
        // text, such as a blank note.
        String text = value == null ? "" : String.valueOf(value);
        if (text.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // The label resource receives the text as its format argument.
            textView.setText(getString(formatResId, text));
        }
    }

    /**
     * One numbered line per stop, pickup first. An as-directed booking has no set drop-off, which
     * the last line says.
     */
    private String stopsText() {
        StringBuilder stops = new StringBuilder();
        if (rideFlowDetails.getBookingStops() != null) {
            int number = 1;
            for (BookingStop stop : rideFlowDetails.getBookingStops()) {
                // Every line, the first too, begins with a break, so a pickup and a drop-off give
                // a break, "1. " and the pickup, then another break, "2. " and the drop-off.
                stops.append('\n').append(number++).append(". ").append(stop.getStopSummary());
            }
        }
        // Boolean.TRUE.equals treats a null flag as false.
        if (Boolean.TRUE.equals(rideFlowDetails.getAsDirected())) {
            stops.append('\n').append(getString(R.string.label_as_directed));
        }
        return stops.toString();
    }

    private void showExtras() {
        List<BookingExtras> extrasList = new ArrayList<>();
        if (rideFlowDetails.getExtras() != null) {
            for (BookingExtras extras : rideFlowDetails.getExtras()) {
                // Null and zero amounts are dropped; negative ones stay.
                if (extras.getAmount() != null && extras.getAmount() != 0) {
                    extrasList.add(extras);
                }
            }
        }
        RecyclerView extrasRecyclerView = findViewById(R.id.booking_extras_recyclerView);
        findViewById(R.id.lbl_booking_extras).setVisibility(extrasList.isEmpty() ? View.GONE : View.VISIBLE);
        extrasRecyclerView.setVisibility(extrasList.isEmpty() ? View.GONE : View.VISIBLE);
        // The adapter is set even when the list is empty, with the views hidden.
        extrasRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        extrasRecyclerView.setAdapter(new BookingExtrasItemsRecyclerAdapter(this, extrasList, "booking_details"));
    }

    private void showAdjustments() {
        List<Adjustment> adjustmentList = new ArrayList<>();
        if (rideFlowDetails.getAdjustments() != null) {
            for (Adjustment adjustment : rideFlowDetails.getAdjustments()) {
                // Same filter as for the extras: only amounts other than null and 0 are kept.
                if (adjustment.getAmount() != null && adjustment.getAmount() != 0) {
                    adjustmentList.add(adjustment);
                }
            }
        }
        RecyclerView adjustmentsRecyclerView = findViewById(R.id.booking_adjustments_recyclerView);
        findViewById(R.id.lbl_booking_adjustments).setVisibility(adjustmentList.isEmpty() ? View.GONE : View.VISIBLE);
        adjustmentsRecyclerView.setVisibility(adjustmentList.isEmpty() ? View.GONE : View.VISIBLE);
        adjustmentsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adjustmentsRecyclerView.setAdapter(new AdjustmentBreakupItemsRecyclerAdapter(this, adjustmentList, "booking_details"));
    }

    private String formatAmount(Double amount) {
        // Two decimals: 12.5 gives pound_symbol followed by "12.50", and 7 gives "7.00"; null
        // stays null, so the row hides.
        return amount == null ? null : getString(R.string.pound_symbol) + String.format("%.2f", amount);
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
            // parse(String) reads from the start and ignores trailing text, so a value with
            // fractional seconds or a zone after the seconds still parses, with the extra part
            // dropped.
            return new SimpleDateFormat("dd.MM.yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(bookedDateTime));
        } catch (ParseException e) {
            // Shown as received rather than hiding the row.
            return bookedDateTime;
        }
    }
}
