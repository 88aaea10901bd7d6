/*
 * Lets the driver confirm or edit the fare of a flag-down ride, send it to the bookings presenter
 * and, where SumUp is available, take a card payment first. onCreate reads the booking from the
 * intent extras, restores the collected flag, then runs init and enableSumUpPaymentService in that
 * order, so the presenter and fields exist before any click. The isPaymentCollected flag is shared
 * by the SumUp result handler, the visibility logic and the saved state. Submitting shows a
 * progress view that only the presenter's update or failure callback hides, and only a successful
 * update closes the screen.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.sumup.AsyncUpdateSumUpPaymentStatus;
import com.caltelin.driverapp.sumup.SumUpPaymentService;
import com.caltelin.driverapp.sumup.UpdateSumUpPaymentRequest;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FlagDownBookingCompleteActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract {

    @BindView(R.id.label_header)
    TextView labelHeader;

    @BindView(R.id.lbl_collect_cash)
    TextView lblCollectCash;

    @BindView(R.id.edit_ride_amount)
    EditText editRideAmount;

    @BindView(R.id.img_currency)
    TextView txtImgCurrency;

    @BindView(R.id.txt_note)
    TextView txtNote;

    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @BindView(R.id.lbl_ride_summary)
    TextView btnRideSummary;

    @BindView(R.id.lbl_request_payment)
    TextView lblRequestPayment;

    @BindView(R.id.lbl_payment_collected)
    TextView lblPaymentCollected;

    @BindView(R.id.request_payment_divider)
    View dividerRequestPayment;

    @BindView(R.id.img_ride_summary_icon)
    ImageView imgRideSummary;

    Typeface mediumTypeFace;
    Typeface semiBoldTypeFace;
    Typeface boldTypeFace;

    /**
     * Created in init; submit clicks before init has run would find it null and land in the catch.
     */
    BookingsAPIContract bookingsAPIContract;

    /**
     * Either this or rideFlowDetails supplies the booking id and starting fare; this one wins when
     * both are present.
     */
    FlagDownBookingComplete flagDownBookingComplete;
    RideFlowDetails rideFlowDetails;

    private Unbinder unbinder;
    private SumUpPaymentService mSumUpPaymentService;
    /**
     * Becomes true once a SumUp result is SUCCESSFUL or PENDING, which locks the amount field and
     * swaps the request option for the collected label.
     */
    private boolean isPaymentCollected = false;

    private static final String BUNDLE_KEY_PAYMENT_COLLECTED = "key_payment_collected";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_flag_down_booking);

        unbinder = ButterKnife.bind(this);

        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle intent_extras = getIntent().getExtras();

        if(intent_extras!=null) {
            rideFlowDetails = (RideFlowDetails) intent_extras.getSerializable("bookings");
            flagDownBookingComplete = (FlagDownBookingComplete) intent_extras.getSerializable("flag_down_complete");
        }

        // Restored before enableSumUpPaymentService so that a recreated screen comes back with the
        // collected state and a locked amount instead of offering payment again.
        if (savedInstanceState != null) {
            isPaymentCollected = savedInstanceState.getBoolean(BUNDLE_KEY_PAYMENT_COLLECTED, false);
        }
        init();
        enableSumUpPaymentService();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Kept across recreation so that a card payment already taken is not requested twice.
        outState.putBoolean(BUNDLE_KEY_PAYMENT_COLLECTED, isPaymentCollected);
    }

    @Override
    protected void onDestroy() {
        // ButterKnife's unbind nulls the bound view fields and detaches their click listeners.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onAPISuccess() {

    }


    @Override
    public void onBookingOfferActionSuccess(String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) {

    }

    @Override
    public void onFailureAPICall(String message) {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onBookingStatusFailure(String message) {

    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenses) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onAddExpense(String success_message) {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String success_message) {

    }

    @Override
    public void onDriverAcknowledge(String success_message) {

    }

    @Override
    public void onRatingPassenger(boolean success) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @OnClick(R.id.btnSubmit)
    void updateBookingActualCost() {
        // Sends the typed text unparsed, so the server sees exactly what is in the field. The
        // progress view stays up until onFlagDownBookingUpdate or onFlagDownBookingFailure hides
        // it.
        try {
            UIStyleUtils.getInstance().showProgressingView(this);

            if (flagDownBookingComplete!=null)
                bookingsAPIContract.updateFlagDownBookingCost(getApplicationInstance().getAccessToken(), flagDownBookingComplete.getId(), editRideAmount.getText().toString());
            else

                bookingsAPIContract.updateFlagDownBookingCost(getApplicationInstance().getAccessToken(), rideFlowDetails.getId(), editRideAmount.getText().toString());
        } catch (Exception exception) {
            Timber.i(exception);
        }
    }

    @OnClick(R.id.fl_ride_summary)
    void viewRideSummary() {
        try {

            // Opens the booking details screen for the ride-flow booking; the position and type
            // extras are passed to that screen unchanged.
            Intent intent = new Intent(this, BookingDetailsActivity.class);
            intent.putExtra("bookings", rideFlowDetails);
            intent.putExtra("position", 1);
            intent.putExtra("type", "ride_flow");
            startActivity(intent);
        } catch (Exception exception) {
            Timber.i(exception);
        }
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    /**
     * Parses the fare field into a number, giving null for blank or unparsable text. Example:
     * "12.50" gives 12.5, while "" or "abc" gives null, and the latter also logs a warning.
     */
    private Double getBookingAmount() {
        String amount = editRideAmount.getText().toString().trim();
        if (!amount.isEmpty()) {
            try {
                return Double.parseDouble(amount);
            } catch (Exception e) {
                Timber.w(e);
            }
        }
        return null;
    }


    @OnClick(R.id.lbl_request_payment)
    void requestPayment() {
        // Zero, negative or unparsable amounts are refused with a banner before SumUp is called.
        Double amount = getBookingAmount();
        if (amount!=null && amount > 0) {
            try {
                // The checkout is keyed by the ride's local id rather than the server booking id.
                String localId = rideFlowDetails.getLocalId().toString();
                mSumUpPaymentService.checkout(localId, amount);
            } catch (Exception e) {
                Timber.e(e);
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
            }
        } else {
            UIStyleUtils.showBannerToast(getApplicationContext(), "Please enter valid amount!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the SumUp service can handle the login and checkout screens
        // it started; before initialization there is nothing to forward to.
        if (mSumUpPaymentService != null) {
            mSumUpPaymentService.onActivityResult(requestCode, data);
        }
    }

    void init() {
        try {
            bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());

            mediumTypeFace = UIStyleUtils.setMediumFontType(this);
            boldTypeFace = UIStyleUtils.setBoldFontType(this);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);

            //set typeface
            editRideAmount.setTypeface(boldTypeFace);
            lblCollectCash.setTypeface(mediumTypeFace);
            labelHeader.setTypeface(semiBoldTypeFace);
            btnRideSummary.setTypeface(mediumTypeFace);
            btnSubmit.setTypeface(mediumTypeFace);
            txtImgCurrency.setTypeface(boldTypeFace);
            txtNote.setTypeface(mediumTypeFace);

            //set data
            txtImgCurrency.setText(getString(R.string.pound_symbol));
            // Prefills the fare formatted to two decimal places, taken from the same booking
            // object the submit button uses.
            if (flagDownBookingComplete!=null)
                editRideAmount.setText("" + FunctionUtils.getInstance().convertToTwoDecimalDigits(flagDownBookingComplete.getActualCost()));
            else
                editRideAmount.setText("" + FunctionUtils.getInstance().convertToTwoDecimalDigits(rideFlowDetails.getActualCost()));

        } catch (Exception exception) {
            Timber.i(exception);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the check below applies to whatever field was being
        // edited when the touch began.
        View view = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View focusedViewLayout = getCurrentFocus();
            int[] location = new int[2];
            focusedViewLayout.getLocationOnScreen(location);
            // Turns the raw screen position into the field's parent coordinates so it can be
            // compared with getLeft/getTop. Example: field on screen at (100, 500), left 20, top
            // 40, touch at raw (90, 520) gives x = 90+20-100 = 10, which is below left 20, so the
            // touch is outside.
            float x = ev.getRawX() + focusedViewLayout.getLeft() - location[0];
            float y = ev.getRawY() + focusedViewLayout.getTop() - location[1];

            // Only a finger lift outside the focused field hides the keyboard; touches inside it
            // leave the keyboard open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < focusedViewLayout.getLeft() || x >= focusedViewLayout.getRight()
                    || y < focusedViewLayout.getTop() || y > focusedViewLayout.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    @Override
    public void onFlagDownBookingUpdate(String success_message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), success_message);
        // The screen closes only here, since onBackPressed does nothing.
        finish();
    }

    @Override
    public void onFlagDownBookingFailure(String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), message);
    }

    /**
     * Omitting super disables the back button, so the driver cannot leave without a successful
     * cost update.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * There are three states: SumUp unavailable hides both payment views; collected shows only the
     * "collected" label and keeps the charged amount locked; otherwise only the request option is
     * shown.
     */
    private void enableSumUpPaymentService() {
        if (SumUpPaymentService.isAvailable(getApplicationInstance())) {
            initializeSumUpPaymentService();
            if (isPaymentCollected) {
                setRequestPaymentBtnVisibility(View.GONE);
                lblPaymentCollected.setVisibility(View.VISIBLE);
                editRideAmount.setEnabled(false);
            } else {
                setRequestPaymentBtnVisibility(View.VISIBLE);
                lblPaymentCollected.setVisibility(View.GONE);
            }
        } else {
            setRequestPaymentBtnVisibility(View.GONE);
            lblPaymentCollected.setVisibility(View.GONE);
        }
    }

    private void initializeSumUpPaymentService() {
        // Guarded so repeated calls keep the single service instance and its lifecycle
        // registration.
        if (mSumUpPaymentService != null) return;
        mSumUpPaymentService = new SumUpPaymentService(this, this.getLifecycle()) {
            @Override
            public void onTransactionFailed(int errorCode, String errorMessage) {
                UIStyleUtils.showBannerToast(getApplicationContext(), errorMessage);
            }

            @Override
            public void onSumUpLoginComplete(boolean isSuccess) {
                // After a successful SumUp login the checkout is retried with the amount currently
                // typed.
                if (isSuccess)
                    requestPayment();
            }

            @Override
            public void onTransactionComplete(int resultCode, String message, TransactionInfo transactionInfo) {
                updateSumUpPaymentStatus(transactionInfo.getStatus(), transactionInfo);
            }
        };
    }

    private void updateSumUpPaymentStatus(String paymentStatus, TransactionInfo transactionInfo) {
        String paymentStatusMessage;
        try {
            // Every outcome, including FAILED and CANCELLED, is reported to the backend
            // asynchronously together with the amount, the booking, driver and local ids, and the
            // transaction serialized to JSON by Gson.
            UpdateSumUpPaymentRequest updateStatusRequest = new UpdateSumUpPaymentRequest(paymentStatus);

            updateStatusRequest.amount = getBookingAmount().toString();
            updateStatusRequest.bookingId = rideFlowDetails.getId();
            updateStatusRequest.driverId = getApplicationInstance().getDriverId();
            if (rideFlowDetails.getLocalId()!=null)
                updateStatusRequest.localId = rideFlowDetails.getLocalId().toString();
            if (transactionInfo != null) {
                updateStatusRequest.transactionInfo = new Gson().toJson(transactionInfo);
            }

            new AsyncUpdateSumUpPaymentStatus(getApplicationInstance(), null).execute(updateStatusRequest);
            // PENDING counts as collected as well as SUCCESSFUL, so both lock the amount and hide
            // the request option.
            isPaymentCollected = paymentStatus.equals("SUCCESSFUL") || paymentStatus.equals("PENDING");

            switch (paymentStatus) {
                case "FAILED":
                    paymentStatusMessage = "Payment failed!";
                    break;
                case "PENDING":
                case "SUCCESSFUL":
                    paymentStatusMessage = "Payment success";
                    if (isPaymentCollected) {
                        onSuccessfulPayment();
                    }
                    break;
                case "CANCELLED":
                    paymentStatusMessage = "Payment cancelled!";
                    break;
                // Unrecognised statuses are still sent to the backend but show no banner.
                default:
                    paymentStatusMessage = null;
                    break;
            }
            if (paymentStatusMessage != null)
                UIStyleUtils.showBannerToast(getApplicationContext(), paymentStatusMessage);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void onSuccessfulPayment() {
        setRequestPaymentBtnVisibility(View.GONE);
        lblPaymentCollected.setVisibility(View.VISIBLE);
        editRideAmount.setEnabled(false);
    }

    /**
     * The ride-summary icon is always shown opposite to the request option and its divider, so
     * exactly one of them is visible.
     */
    private void setRequestPaymentBtnVisibility(int visibility) {
        lblRequestPayment.setVisibility(visibility);
        dividerRequestPayment.setVisibility(visibility);

        if (visibility == View.GONE) {
            imgRideSummary.setVisibility(View.VISIBLE);
        } else {
            imgRideSummary.setVisibility(View.GONE);
        }
    }
}
