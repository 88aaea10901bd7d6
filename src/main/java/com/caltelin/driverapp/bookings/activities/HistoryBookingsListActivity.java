/*
 * Loads one list of the driver's bookings and shows it. onCreate picks the list from the "type"
 * extra, shows the progress bar and sends one request. The reply arrives in onSuccessBookingsList
 * or onFailureAPICall, which hide the progress bar and show the empty text when no rows are held.
 * Rows report back through the adapter's eventListener: a tap opens BookingDetailsActivity, and an
 * upcoming row's start button opens the ride screen and closes this one.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.adapters.BookingsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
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
 * The driver's past bookings, opened from the action menu with no extras, or the upcoming ones,
 * opened from the home screen's Bookings tab with "type" = "upcoming". The list is fetched once on
 * opening and shown with the bookings list rows of that type (history rows have no start
 * button); a row opens its details.
 */
public class HistoryBookingsListActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract, BookingsRecyclerAdapter.eventListener {

    /**
     * The adapter holds this same list, so rows change only by editing it in place and then
     * notifying the adapter.
     */
    private final List<BookingsResponse> historyBookingsList = new ArrayList<>();
    private BookingsRecyclerAdapter bookingsRecyclerAdapter;
    private ProgressBar progressBar;
    private TextView txtEmpty;
    private String listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bookings_list);
        progressBar = findViewById(R.id.progress_history_bookings);
        txtEmpty = findViewById(R.id.txt_history_bookings_empty);
        // Vertical and not reversed, so rows appear in the list's own order.
        RecyclerView recyclerView = findViewById(R.id.history_bookings_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // With no extra the list is "history"; the value goes to the adapter and to every details
        // screen opened from here.
        listType = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "history";
        bookingsRecyclerAdapter = new BookingsRecyclerAdapter(getApplicationInstance(), historyBookingsList, this, listType);
        recyclerView.setAdapter(bookingsRecyclerAdapter);

        // A local, since the presenter is needed only for the single request below.
        BookingsAPIContract bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
        // Shown until either reply hides it; nothing retries after a failure.
        progressBar.setVisibility(View.VISIBLE);
        if ("upcoming".equals(listType)) {
            // Only the upcoming list changes the title and the empty text; the history list keeps
            // the screen's own.
            setTitle(R.string.main_tab_bookings);
            txtEmpty.setText(R.string.upcoming_bookings_empty);
            bookingsAPIContract.fetchUpcomingBookings(getApplicationInstance().getAccessToken());
        } else {
            bookingsAPIContract.fetchBookingHistory(getApplicationInstance().getAccessToken());
        }
    }

    /**
     * Both list types reply here, whichever request was sent.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> resultList) {
        progressBar.setVisibility(View.GONE);
        // Cleared first so that a reply replaces the rows instead of adding to them; a null list
        // leaves the screen empty.
        historyBookingsList.clear();
        if (resultList != null) {
            historyBookingsList.addAll(resultList);
        }
        bookingsRecyclerAdapter.notifyDataSetChanged();
        // The empty text follows the list now held, not the reply alone.
        txtEmpty.setVisibility(historyBookingsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailureAPICall(String message) {
        progressBar.setVisibility(View.GONE);
        // Rows already shown stay; the empty text appears only when there are none.
        txtEmpty.setVisibility(historyBookingsList.isEmpty() ? View.VISIBLE : View.GONE);
        // A null or empty message falls back to the common error text.
        UIStyleUtils.showBannerToast(getApplicationContext(), message == null || message.isEmpty() ? getString(R.string.common_error_message) : message);
    }

    /**
     * Opens the booking with the same extras as the other details callers, carrying this list's
     * type and the row's position.
     */
    @Override
    public void onShowBookingDetail(RideFlowDetails ride, int latestPosition, String listType) {
        // Each tap opens a new details screen on top of this one, which stays open.
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.putExtra("bookings", ride);
        // The details screen titles itself from this value: neither "history" nor "upcoming" is
        // "ride_flow", so both open as booking details, not as a ride summary.
        intent.putExtra("type", listType);
        intent.putExtra("position", latestPosition);
        startActivity(intent);
    }

    /**
     * Only upcoming rows have a start button. The row has stored its ride details with the status
     * "OnRoute"; the ride screen takes them as MainActivity's openRideFlowScreen passes them.
     */
    @Override
    public void onStartButtonClick(String rideID, RideFlowDetails rideFlowDetails) {
        startActivity(new Intent(this, RideFlowActivity.class).putExtra("bookings", rideFlowDetails));
        // Finished so that Back from the ride screen does not return to this list.
        finish();
    }

    // Only the history list is asked for here; the other booking replies do not come.

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
    }

    @Override
    public void onAPISuccess() {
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
    public void onAddStopSuccess() {
    }

    @Override
    public void onAmendStopSuccess() {
    }

    @Override
    public void onEditStopFailure() {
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
