/*
 * Lets the driver add or amend a stop on the ride in progress. Save sends the typed address and
 * the held ride's id to the presenter. On success the ride's details are fetched again, stored
 * back in the application and announced by a local broadcast, and then the screen closes. A
 * failure at either step shows a banner and leaves the screen open for another try. The stop list
 * is rebuilt from the application's ride on every resume.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops of the ride in progress, opened from the ride menu's add-stop and amend-stop cards. The
 * "type" extra is R.string.label_add or R.string.label_amend and picks the title and what the
 * address typed does: it becomes a stop before the drop-off, or replaces the drop-off. Nothing
 * else is passed: the ride is the one the application holds, and its stops are listed pickup
 * first. Once the platform has the change, the ride is fetched again, handed to the application
 * and the ride screen is told through the "amendment" broadcast.
 */
public class AmendBookingStopsActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract {

    /**
     * Kept because the success callbacks send the follow-up details request through it.
     */
    private BookingsAPIContract bookingsAPIContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_booking_stops);
        // Any other value of "type", or none, means amend.
        boolean isAdd = getString(R.string.label_add).equals(getIntent().getStringExtra("type"));
        setTitle(isAdd ? R.string.amend_stops_title_add : R.string.amend_stops_title_amend);
        bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
        Button btnSave = findViewById(R.id.btn_amend_stop_save);
        btnSave.setText(isAdd ? R.string.ui_add_stop : R.string.ui_amend_stop);
        btnSave.setOnClickListener(view -> {
            // Read when Save is tapped, not at creation, so the request goes to the ride the
            // application holds now.
            RideFlowDetails ride = getApplicationInstance().getRideFlowDetails();
            // Sent exactly as typed, without trimming.
            String stop = ((EditText) findViewById(R.id.edt_amend_stop)).getText().toString();
            if (isAdd) {
                bookingsAPIContract.addBookingStop(getApplicationInstance().getAccessToken(), ride.getId(), stop);
            } else {
                // size() - 1 is the last stop's position counting from 0, which is the drop-off
                // since stops are listed pickup first: a pickup, one via and a drop-off give 3 - 1
                // = 2.
                bookingsAPIContract.amendBookingStop(getApplicationInstance().getAccessToken(), ride.getId(), ride.getBookingStops().size() - 1, stop);
            }
        });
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
        // With no ride or no stops, the placeholder text is shown instead of an empty list.
        if (rideFlowDetails != null && rideFlowDetails.getBookingStops() != null) {
            int number = 1;
            for (BookingStop stop : rideFlowDetails.getBookingStops()) {
                // A line break goes only between entries, so two stops read "1. " and the first
                // summary, a break, then "2. " and the second.
                if (stops.length() > 0) {
                    stops.append('\n');
                }
                stops.append(number++).append(". ").append(stop.getStopSummary());
            }
        }
        TextView txtStops = findViewById(R.id.txt_amend_stops_list);
        txtStops.setText(stops.length() > 0 ? stops.toString() : getString(R.string.amend_stops_no_stops));
    }

    @Override
    public void onAddStopSuccess() {
        // The change is confirmed, but the application's ride still has the old stops, so the full
        // booking is fetched by the same id before anything is told.
        bookingsAPIContract.fetchBookingDetails(getApplicationInstance().getAccessToken(), getApplicationInstance().getRideFlowDetails().getId());
    }

    @Override
    public void onAmendStopSuccess() {
        // An amended drop-off needs the same refresh as an added stop.
        onAddStopSuccess();
    }

    @Override
    public void onEditStopFailure() {
        // Nothing is refreshed or closed, so the typed address stays for another try.
        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        // Stored before the broadcast, so a receiver that reads the application's ride already
        // sees the new stops.
        getApplicationInstance().setRideFlowDetails(new RideFlowDetails(bookingDetails));
        Intent amendment = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
        amendment.putExtra("intent", "refresh_activity");
        amendment.putExtra("booking_status", "amendment");
        amendment.putExtra("bookingId", bookingDetails.getId());
        // LocalBroadcastManager delivers only within this app's process; the extras name the
        // refresh, the "amendment" status and the booking.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(amendment);
        // Closed only after a successful refresh; a failed details fetch reaches onFailureAPICall
        // and keeps the screen open.
        finish();
    }

    @Override
    public void onFailureAPICall(String message) {
        // A null or empty message falls back to the common error text.
        UIStyleUtils.showBannerToast(getApplicationContext(), message == null || message.isEmpty() ? getString(R.string.common_error_message) : message);
    }

    // Only stop changes and the ride's details are asked for here; the other booking replies do not come.

    @Override
    public void onAPISuccess() {
    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> resultList) {
    }

    @Override
    public void onAddExpense(String message) {
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseListData) {
    }

    @Override
    public void onBookingOfferActionSuccess(String action) {
    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingCompleteResponse) {
    }

    @Override
    public void onFlagDownBookingFailure(String error) {
    }

    @Override
    public void onFlagDownBookingUpdate(String message) {
    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {
    }

    @Override
    public void onSignatureUpload(String message) {
    }

    @Override
    public void onRatingPassenger(boolean isSuccess) {
    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {
    }

    @Override
    public void onDriverAcknowledge(String message) {
    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {
    }

    @Override
    public void onBookingStatusFailure(String error) {
    }

    @Override
    public void onCanDriverStart(boolean driverStatus) {
    }

    @Override
    public void onCanDriverStartError() {
    }
}
