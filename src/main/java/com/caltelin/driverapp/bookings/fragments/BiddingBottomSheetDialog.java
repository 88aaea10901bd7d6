/*
 * Shows a bottom sheet where the driver bids on one job pool booking. On view creation it reads
 * its arguments, builds its own BiddingsAPIPresenter with itself as the callback, and pre-fills
 * the bid field with the listed price. submitBid checks the amount, disables the button and starts
 * one request. The reply either closes the sheet, and optionally the opener, or re-enables the
 * button with a message. Of the many ViewInteract callbacks, only the bid and generic failure
 * replies do anything here. onDismiss fires on every close path and tells the opener to reload.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;
import java.util.Locale;
/**
 * Bid sheet for an auction booking: the driver enters a price and submits it as a bid offer on
 * the booking. Arguments: "data" (JobPoolBidding), "token" (the raw access token) and
 * "finishCurrentActivity" (also close the screen that opened the sheet once the bid is placed).
 * However the sheet closes, the opener is told through updateJobsList, because the job pool has
 * already taken the row off its list when the sheet opens.
 */
public class BiddingBottomSheetDialog extends BottomSheetDialogFragment implements BiddingsAPIPresenter.ViewInteract {

    /**
     * Told when the sheet closes, so the opener reloads its list.
     */
    public interface updateJobsList {
        void updateJobList();
    }

    /**
     * Stays null when the fragment manager recreates the sheet through the empty constructor, so
     * onDismiss then tells nobody.
     */
    private updateJobsList updateInterface;
    private BiddingsAPIContract biddingsAPIContract;
    private JobPoolBidding jobPoolBidding;
    private String accessToken;
    /**
     * Defaults to false when the argument is absent.
     */
    private boolean finishCurrentActivity;
    private EditText edtBidAmount;
    private Button btnSubmitBid;

    /**
     * Used by the fragment manager when it recreates the sheet; the opener is then not told.
     */
    public BiddingBottomSheetDialog() {
    }

    public BiddingBottomSheetDialog(updateJobsList updateInterface) {
        this.updateInterface = updateInterface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidding_bottom_sheet, container, false);
        // Throws IllegalStateException if the sheet was shown without arguments, and "data" must
        // be present because its price is read just below.
        Bundle bundle = requireArguments();
        jobPoolBidding = (JobPoolBidding) bundle.getSerializable("data");
        accessToken = bundle.getString("token");
        finishCurrentActivity = bundle.getBoolean("finishCurrentActivity", false);
        // A new presenter is built each time the view is created, and it answers on this sheet.
        biddingsAPIContract = new BiddingsAPIPresenter(getActivity(), this, (ApplicationClass) requireActivity().getApplication());

        TextView txtListedPrice = view.findViewById(R.id.txt_bid_listed_price);
        edtBidAmount = view.findViewById(R.id.edt_bid_amount);
        btnSubmitBid = view.findViewById(R.id.btn_submit_bid);
        // The price the job pool shows (amount, else calculated price) is offered as the start
        // value; written with a dot so it parses back whatever the device's locale.
        Double listedPrice = jobPoolBidding.getAmount() != null ? jobPoolBidding.getAmount() : jobPoolBidding.getCalculatedPrice();
        if (listedPrice != null) {
            String price = String.format(Locale.UK, "%.2f", listedPrice);
            txtListedPrice.setText(getString(R.string.bid_sheet_listed_price, getString(R.string.pound_symbol) + price));
            edtBidAmount.setText(price);
        } else {
            // With no price, the label is hidden and the field is left empty for the driver to
            // fill.
            txtListedPrice.setVisibility(View.GONE);
        }
        btnSubmitBid.setOnClickListener(v -> submitBid());
        return view;
    }

    /**
     * Only a positive number is sent. The button stays disabled until the server answers, so one
     * bid is in flight at a time.
     */
    void submitBid() {
        double amount;
        try {
            // Empty or non-numeric text throws and becomes 0. That 0, like any negative number, is
            // caught by the check below.
            amount = Double.parseDouble(edtBidAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            edtBidAmount.setError(getString(R.string.bid_sheet_invalid_amount));
            return;
        }
        // Disabled before the request starts, so a second tap cannot send a duplicate bid.
        btnSubmitBid.setEnabled(false);
        biddingsAPIContract.setBidOfferOnBooking(accessToken, amount, jobPoolBidding.getId());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs after the dismiss() in onSuccessBidOffer as well as on swipe or back, so the opener
        // reloads in every case.
        super.onDismiss(dialog);
        if (updateInterface != null) {
            updateInterface.updateJobList();
        }
    }

    @Override
    public void onSuccessBidOffer() {
        // A reply that arrives after the sheet was closed has nothing left to update.
        if (!isAdded()) {
            return;
        }
        // The activity and the toast's context are taken before dismiss(), so finishing the opener
        // does not depend on the sheet still being attached.
        Activity opener = requireActivity();
        UIStyleUtils.showBannerToast(requireContext(), getString(R.string.bid_sheet_bid_placed));
        dismiss();
        if (finishCurrentActivity) {
            // Finished after the sheet is dismissed, so onDismiss has already been triggered for
            // the opener.
            opener.finish();
        }
    }

    @Override
    public void onFailureBidOffer(String errorMessage) {
        showFailure(errorMessage);
    }

    @Override
    public void onFailureAPICall(String errorMessage) {
        showFailure(errorMessage);
    }

    /**
     * The sheet stays open with the amount, so the driver can try again.
     */
    private void showFailure(String errorMessage) {
        if (!isAdded()) {
            return;
        }
        // Re-enabled only on failure, because success closes the sheet.
        btnSubmitBid.setEnabled(true);
        // A null or empty server message falls back to the generic error text.
        UIStyleUtils.showBannerToast(requireContext(), errorMessage == null || errorMessage.isEmpty() ? getString(R.string.common_error_message) : errorMessage);
    }

    // The sheet only places a bid; the list, archive and price replies belong to the job pool.

    @Override
    public void onSuccessNewBiddingsList(List<JobPoolBidding> newJobBiddingsList) {
    }

    @Override
    public void onSuccessBiddingsList(List<JobPoolBidding> submittedJobBiddingsList) {
    }

    @Override
    public void onSuccessArchivedList(List<JobPoolBidding> archivedJobBiddingsList) {
    }

    @Override
    public void onSuccessRecentBiddingList(List<JobPoolBidding> recentJobBiddingsList) {
    }

    @Override
    public void onSuccessNearByJobs(List<JobPoolBidding> nearJobBiddingsList) {
    }

    @Override
    public void onSuccessBookingArchived() {
    }

    @Override
    public void onFailureBookingArchive(String message) {
    }

    @Override
    public void onSuccessBookingAvailableToBid(boolean isAvailableToBid) {
    }

    @Override
    public void onFailureBookingAvailableToBid(String errorMessage) {
    }

    @Override
    public void onSuccessBiddingPrice(@NonNull Double price, @NonNull Integer position, @NonNull JobPoolCategory jobPoolCategory) {
    }

    @Override
    public void onFailureBiddingPrice(@NonNull String errorMessage, @NonNull Integer position, @NonNull JobPoolCategory jobPoolCategory) {
    }
}
