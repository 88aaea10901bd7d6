/*
 * Lets the driver rate the passenger at the end of a ride. On view creation it reads the
 * RideFlowDetails argument, shows the booking's local id when there is one, and builds a
 * BookingsAPIPresenter that answers on this fragment. submitRating checks the stars, blocks
 * further taps and a second request, and shows a progress view. onRatingPassenger and
 * onFailureAPICall both remove the progress view. Success closes the activity, and any failure
 * re-enables the button with a message. The other ViewInteract callbacks do nothing here.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the ride flow, after the signature: the driver gives the passenger one to five
 * stars. It gets the signature step's arguments unchanged and uses "bookings" (RideFlowDetails).
 * Once the server has taken the rating the completion screen closes.
 */
public class RatePassengerFragment extends BaseFragment implements BookingsAPIPresenter.ViewInteract {

    /**
     * Built in onCreateView, so ratePassenger can be called only after the view exists.
     */
    private BookingsAPIContract bookingsAPIContract;
    private RideFlowDetails rideFlowDetails;
    private RatingBar ratingBar;
    private Button btnSubmitRating;

    public RatePassengerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_passenger, container, false);
        // "bookings" must be present, because both the id for the request and the local id shown
        // below are read from it.
        rideFlowDetails = (RideFlowDetails) requireArguments().getSerializable("bookings");
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
        TextView txtBooking = view.findViewById(R.id.txt_rate_passenger_booking);
        // With no local id, the booking line is hidden rather than showing an empty number.
        if (rideFlowDetails.getLocalId() != null) {
            txtBooking.setText(getString(R.string.rate_passenger_booking, String.valueOf(rideFlowDetails.getLocalId())));
        } else {
            txtBooking.setVisibility(View.GONE);
        }
        ratingBar = view.findViewById(R.id.rating_bar_passenger);
        btnSubmitRating = view.findViewById(R.id.btn_submit_rating);
        btnSubmitRating.setOnClickListener(v -> submitRating());
        return view;
    }

    /**
     * At least one star is needed. The button stays disabled until the server answers.
     */
    void submitRating() {
        // The cast drops the fraction, so 3.5 stars sends 3 and 0.5 becomes 0, which the check
        // below rejects.
        int rating = (int) ratingBar.getRating();
        if (rating < 1) {
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.rate_passenger_choose_rating));
            return;
        }
        // The button and the progress view are both undone in every reply path below.
        btnSubmitRating.setEnabled(false);
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // The booking is identified by getId, not by the local id shown on screen.
        bookingsAPIContract.ratePassenger(getApplicationInstance().getAccessToken(), rideFlowDetails.getId(), rating);
    }

    @Override
    public void onRatingPassenger(boolean isSuccess) {
        // A reply that arrives after the screen was left has nothing left to update.
        if (!isAdded()) {
            return;
        }
        // Hidden before either branch so the progress view never stays up after a reply.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        if (isSuccess) {
            // Closes the whole hosting activity, not only this step.
            requireActivity().finish();
        } else {
            // The chosen stars stay on the bar, so the driver can resend with one tap.
            btnSubmitRating.setEnabled(true);
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
        }
    }

    @Override
    public void onFailureAPICall(String message) {
        // Same guard as onRatingPassenger, because a network failure can also arrive after the
        // screen is gone.
        if (!isAdded()) {
            return;
        }
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        btnSubmitRating.setEnabled(true);
        // A null or empty message falls back to the generic error text, as on a rejected rating.
        UIStyleUtils.showBannerToast(requireContext(), message == null || message.isEmpty() ? getString(R.string.common_error_message) : message);
    }

    // This step only sends the rating; the other booking replies are not asked for here.

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
    }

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
