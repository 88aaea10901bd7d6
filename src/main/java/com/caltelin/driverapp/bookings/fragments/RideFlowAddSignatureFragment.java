/*
 * Shows the end-of-ride payment and signature screen and then hands the driver on to passenger
 * rating. onCreateView restores the payment-collected flag, reads the ride from the fragment
 * arguments and calls init. init picks the payment label, computes the cash breakdown for cash
 * rides and sets up the passenger signature area. Card checkout runs through a lazily created
 * SumUpPaymentService whose callbacks end in updateSumUpPaymentStatus, and isPaymentCollected is
 * saved across recreation. A signature drawn in the bottom sheet comes back through
 * uploadSignature, is sent by the presenter, and is shown in onSignatureUpload using the bytes
 * kept in savedSignatureImage.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.adapters.VerticalSpaceItemDecoration;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.sumup.AsyncUpdateSumUpPaymentStatus;
import com.caltelin.driverapp.sumup.SumUpPaymentService;
import com.caltelin.driverapp.sumup.UpdateSumUpPaymentRequest;
import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts both as the presenter's view, receiving booking API results, and as the signature sheet's
 * callback, receiving the drawn image bytes.
 */
public class RideFlowAddSignatureFragment extends BaseFragment implements  BookingsAPIPresenter.ViewInteract, SignatureView.FragmentCallback {
    Typeface mediumTypeface;
    Typeface boldTypeface;
    Typeface regularTypeFace;
    /**
     * Created in onCreateView with this fragment as its view, so presenter results such as
     * onSignatureUpload and onSuccessBookingDetails are delivered to this class.
     */
    BookingsAPIContract bookingsAPIContract;
    @BindView(R.id.waitingTotal_View) LinearLayout waitingTotalView;
    @BindView(R.id.cost_breakup_view) LinearLayout costBreakupView;
    @BindView(R.id.img_progressBar) ProgressBar imgProgressBar;
    @BindView(R.id.img_ride_summary_icon) ImageView imgRideSummary;
    @BindView(R.id.btnProceed) Button btnProceed;
    @BindView(R.id.lbl_ride_summary) TextView btnRideSummary;
    @BindView(R.id.lbl_payment_mode) TextView lblPaymentMode;
    @BindView(R.id.lbl_sign_here) TextView lblSignHere;
    @BindView(R.id.lbl_terms) TextView lblTerms;
    @BindView(R.id.lbl_customer_sign) TextView lblCustomerSign;
    @BindView(R.id.lbl_cost) TextView lblCost;
    @BindView(R.id.lbl_actual_cost) TextView lblActualCost;
    @BindView(R.id.lbl_total) TextView lblTotal;
    @BindView(R.id.lbl_waiting_total) TextView lblWaitingTotal;
    @BindView(R.id.lbl_request_payment) TextView lblRequestPayment;
    @BindView(R.id.request_payment_divider) View dividerRequestPayment;
    @BindView(R.id.lbl_payment_collected) TextView lblPaymentCollected;
    @BindView(R.id.signature_view_img) ImageView signatureViewImg;
    @BindView(R.id.signature_img_layout) RelativeLayout signatureImgLayout;
    @BindView(R.id.signature_info_layout) LinearLayout signatureInfoLayout;
    @BindView(R.id.signature_view_layout) LinearLayout signatureViewLayout;
    @BindView(R.id.add_sign_layout) LinearLayout addSignLayout;
    @BindView(R.id.txt_actual_cost) TextView txtActualCost;
    @BindView(R.id.txt_total) TextView txtTotal;
    @BindView(R.id.txt_waiting_total) TextView txtWaitingTotal;
    @BindView(R.id.txt_payment_mode) TextView txtPaymentMode;
    @BindView(R.id.txt_add_signature) TextView txtAddSign;
    @BindView(R.id.txt_collective_cash) TextView txtCollectiveCash;
    @BindView(R.id.extras_break_up_list_recyclerView) RecyclerView extrasBreakUpListRecyclerView;
    @BindView(R.id.cost_break_up_list_recyclerView) RecyclerView costBreakUpListRecyclerView;
    @BindView(R.id.floating_btn_add_signature) FloatingActionButton btnAddSign;
    AdjustmentBreakupItemsRecyclerAdapter adjustmentBreakupItemsRecyclerAdapter;
    BookingExtrasItemsRecyclerAdapter extrasItemsRecyclerAdapter;
    SharedPreferencesRepository mPreferencesRepository;
    LoginResponse loginResponseData;
    Gson gson;
    /**
     * Read from the "bookings" argument; nearly every method reads it, so it must be set before
     * init runs.
     */
    RideFlowDetails rideFlowDetails;
    /**
     * Only read from the arguments for flag-down rides; it stays null otherwise and is only used
     * on the flag-down branch of init.
     */
    FlagDownBookingComplete flagDownBookingComplete;
    /**
     * Read from the "actualCost" argument and used as the base fare instead of
     * rideFlowDetails.getActualCost() whenever the ride is as-directed.
     */
    double asDirectedActualCost;
    /**
     * Taken from the stored login response in init and passed with each signature upload.
     */
    String accessToken;
    private Unbinder unbinder;
    /**
     * Created at most once per fragment by initializeSumUpPayment; stays null when that is never
     * called, which onActivityResult checks before forwarding.
     */
    private SumUpPaymentService sumUpPaymentService;
    /**
     * True once a checkout reports SUCCESSFUL or PENDING; it replaces the request-payment button
     * with the payment-collected label.
     */
    private boolean isPaymentCollected = false;

    private static final String BUNDLE_KEY_PAYMENT_COLLECTED = "key_payment_collected";

    public RideFlowAddSignatureFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before init runs, because toggleSumUpPaymentBtnVisibility reads this flag to
        // decide whether to offer payment again or show it as collected.
        if (savedInstanceState != null) {
            isPaymentCollected = savedInstanceState.getBoolean(BUNDLE_KEY_PAYMENT_COLLECTED,false);
        }
        View view = inflater.inflate(R.layout.fragment_ride_flow_add_signature, container, false);
        // Binds the @BindView fields and @OnClick handlers to this view; the returned Unbinder is
        // released in onDestroyView.
        unbinder=ButterKnife.bind(this, view);
        mediumTypeface= UIStyleUtils.setMediumFontType(getActivity());
        boldTypeface= UIStyleUtils.setBoldFontType(getActivity());
        regularTypeFace= UIStyleUtils.setRegularFontType(getActivity());
        txtPaymentMode.setTypeface(boldTypeface);
        lblSignHere.setTypeface(boldTypeface);
        lblTerms.setTypeface(regularTypeFace);
        btnProceed.setTypeface(mediumTypeface);
        btnRideSummary.setTypeface(mediumTypeface);
        lblPaymentMode.setTypeface(mediumTypeface);
        lblCustomerSign.setTypeface(mediumTypeface);
        txtAddSign.setTypeface(mediumTypeface);
        txtCollectiveCash.setTypeface(boldTypeface);
        lblCost.setTypeface(mediumTypeface);
        lblTotal.setTypeface(boldTypeface);
        txtTotal.setTypeface(boldTypeface);
        lblActualCost.setTypeface(mediumTypeface);
        txtActualCost.setTypeface(boldTypeface);
        lblWaitingTotal.setTypeface(mediumTypeface);
        txtWaitingTotal.setTypeface(boldTypeface);
        lblRequestPayment.setTypeface(mediumTypeface);
        lblPaymentCollected.setTypeface(mediumTypeface);
        // Any exception here, such as missing arguments, is only logged at info level, and the
        // view is still returned with whatever was filled in before the failure.
        try {
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            Bundle bundle = getArguments();
            rideFlowDetails = (RideFlowDetails) bundle.getSerializable("bookings");
            asDirectedActualCost = bundle.getDouble("actualCost");
            // Only flag-down rides carry a FlagDownBookingComplete argument; init reads its actual
            // cost in place of the cash breakdown.
            if (rideFlowDetails.getFlagDown()){
                flagDownBookingComplete = (FlagDownBookingComplete) bundle.getSerializable("flag_down_complete");
            }
            // Runs after the arguments are read, because init depends on rideFlowDetails,
            // asDirectedActualCost and flagDownBookingComplete.
            init();
            // Proceed hands the same argument bundle on to RatePassengerFragment, replacing this
            // fragment in fragment_container and adding the change to the back stack, so Back
            // returns here.
            btnProceed.setOnClickListener(v -> {
                Fragment ratePassengerFragment = new RatePassengerFragment();
                ratePassengerFragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ratePassengerFragment, ratePassengerFragment.getClass().getSimpleName()).addToBackStack(null).commit();
            });

        }catch (Exception exp){
            Timber.i(exp);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would offer the request-payment button again for a
        // ride that is already paid.
        outState.putBoolean(BUNDLE_KEY_PAYMENT_COLLECTED,isPaymentCollected);
    }

    /**
     * Fills the payment label and signature area from rideFlowDetails; any exception is logged and
     * leaves the rest of the screen as it was.
     */
    void init(){
        try {
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            gson = new Gson();
            // The login response is stored as a JSON string under "login_response" and parsed with
            // Gson only to get the access token.
            String jsonResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(jsonResponse, LoginResponse.class);
            accessToken = loginResponseData.getAccessToken();
            // Non-flag-down rides branch on the payment method string: "Cash" and "Card" are
            // matched case-sensitively and offer the request-payment button, "OnAccount" is
            // matched ignoring case and hides it.
            if(!rideFlowDetails.getFlagDown()){
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    lblPaymentMode.setText("Please Collect");
                    // Cash rides are the only case that computes the breakdown and total; the
                    // other methods show just the method name.
                    calculateTotalCashToBePaid();
                    //add sumup card payment support
                    toggleSumUpPaymentBtnVisibility(View.VISIBLE);
                } else  if (rideFlowDetails.getPaymentMethod().equals("Card")) {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("Card");
                    //add sumup card payment support
                    toggleSumUpPaymentBtnVisibility(View.VISIBLE);

                } else if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("OnAccount")) {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("OnAccount");
                    toggleSumUpPaymentBtnVisibility(View.GONE);
                } else {
                    // Any other payment method is shown as given, without a payment button.
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText(rideFlowDetails.getPaymentMethod());
                    toggleSumUpPaymentBtnVisibility(View.GONE);
                }
            }else{
                // Flag-down rides show their completed actual cost as the amount to collect, with
                // no breakdown, and always offer the request-payment button.
                lblPaymentMode.setText("Please Collect");
                txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(flagDownBookingComplete.getActualCost()));
                toggleSumUpPaymentBtnVisibility(View.VISIBLE);
            }
            // With a signature required and an image URL already on the ride, that image is loaded
            // and the add-signature control is hidden; with no URL, the add-signature control is
            // shown instead.
            if(rideFlowDetails.getSignatureRequired()) {
                signatureViewLayout.setVisibility(View.VISIBLE);
                if (rideFlowDetails.getPassengerSignatureImageUrl() != null && !rideFlowDetails.getPassengerSignatureImageUrl().equals("")) {
                    signatureImgLayout.setVisibility(View.VISIBLE);
                    // Both Picasso callbacks hide the spinner; on error a placeholder drawable is
                    // loaded into the same ImageView.
                    Picasso.with(getActivity()).load(rideFlowDetails.getPassengerSignatureImageUrl()).into(signatureViewImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            imgProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            imgProgressBar.setVisibility(View.GONE);
                            Picasso.with(getActivity()).load(R.drawable.ic_map_placeholder)
                                    .into(signatureViewImg);
                        }
                    });
                    addSignLayout.setVisibility(View.GONE);
                    lblCustomerSign.setVisibility(View.VISIBLE);
                } else {
                    signatureImgLayout.setVisibility(View.GONE);
                    addSignLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // Without a required signature, every part of the signature section is hidden.
                signatureViewLayout.setVisibility(View.GONE);
                addSignLayout.setVisibility(View.GONE);
                lblCustomerSign.setVisibility(View.GONE);
                signatureInfoLayout.setVisibility(View.GONE);
            }
        }catch (Exception exp){
            Timber.i(exp);
        }
    }

    /**
     * When SumUpPaymentService.isAvailable reports true, the service is set up and either the
     * collected label is shown, ignoring newStatus, or newStatus is applied to the request button.
     * Otherwise both are hidden whatever newStatus is. Example: a cash ride restored after
     * rotation with isPaymentCollected true hides the request button, shows the ride-summary icon
     * and shows "payment collected".
     */
    private void toggleSumUpPaymentBtnVisibility(int newStatus) {
        if (SumUpPaymentService.isAvailable(getApplicationInstance())) {
            initializeSumUpPayment();
            if (isPaymentCollected) {
                onSumUpPaymentSuccess();
            } else {
                setRequestPaymentBtnVisibility(newStatus);
                lblPaymentCollected.setVisibility(View.GONE);
            }
        } else {
            setRequestPaymentBtnVisibility(View.GONE);
            //if summup is not available hide payment collected
            lblPaymentCollected.setVisibility(View.GONE);
        }
    }

    /**
     * The null check keeps repeated calls from making a second service; the anonymous subclass
     * routes its results back into this fragment.
     */
    private void initializeSumUpPayment() {
        if (sumUpPaymentService != null) {
            return;
        }
        // The service is given the hosting activity cast to BaseActivity and the view's lifecycle,
        // so the host must be a BaseActivity.
        sumUpPaymentService = new SumUpPaymentService((BaseActivity) requireActivity(), getViewLifecycleOwner().getLifecycle()) {
            @Override
            public void onTransactionFailed(int requestCode, String message) {
                UIStyleUtils.showBannerToast(requireContext(), message);
            }

            // A successful login starts checkout straight away through requestPayment; a failed
            // login does nothing here.
            @Override
            public void onSumUpLoginComplete(boolean success) {
                if (success) {
                    requestPayment();
                }
            }

            @Override
            public void onTransactionComplete(int requestCode, String errorAsJson, TransactionInfo transactionInfo) {
                // Every completed transaction is reported through updateSumUpPaymentStatus using
                // the status string carried in transactionInfo.
                updateSumUpPaymentStatus(transactionInfo.getStatus(), transactionInfo);
            }
        };
    }

    /**
     * The request button and its divider share a visibility, and the ride-summary icon takes their
     * place: it is shown only when newStatus is GONE, so both VISIBLE and INVISIBLE hide the icon.
     */
    private void setRequestPaymentBtnVisibility(int newStatus) {
        lblRequestPayment.setVisibility(newStatus);
        dividerRequestPayment.setVisibility(newStatus);
        if(newStatus == View.GONE) {
            imgRideSummary.setVisibility(View.VISIBLE);
        }else{
            imgRideSummary.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.add_sign_layout)
    void addSignature(){
        initSignatureView();
    }

    @OnClick(R.id.img_ride_summary_icon)
    void openBookingDetailSummary(){
        Intent rideDetails=new Intent(getActivity(), BookingDetailsActivity.class);
        rideDetails.putExtra("bookings", rideFlowDetails);
        rideDetails.putExtra("position",1);
        rideDetails.putExtra("type","ride_flow");
        startActivity(rideDetails);


    }

    @OnClick(R.id.lbl_request_payment)
    void requestPayment() {
        try {
            double total = rideFlowDetails.getTotalAmountWithTaxes();
            String localId = rideFlowDetails.getLocalId().toString();
            sumUpPaymentService.checkout(localId, total);
        } catch (Exception ex) {
            Timber.e(ex);
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sumUpPaymentService != null) {
            sumUpPaymentService.onActivityResult(requestCode, data);
        }

    }

    /**
     * Reports each transaction outcome to the backend, whatever its status, then updates the
     * screen. Example: "PENDING" sends the request, sets isPaymentCollected to true, shows the
     * collected label and a "Payment success" banner; a status matching no case is still reported
     * but shows nothing.
     */
    private void updateSumUpPaymentStatus(String paymentStatus, TransactionInfo transactionInfo) {
        //create update object
        UpdateSumUpPaymentRequest updateRequest = new UpdateSumUpPaymentRequest(paymentStatus);
        //add amount and booking info
        updateRequest.amount = rideFlowDetails.getTotalAmountWithTaxes().toString();
        // Booking id, driver id and, when present, local id let the backend link the payment to
        // this ride.
        updateRequest.bookingId = rideFlowDetails.getId();
        updateRequest.driverId = getApplicationInstance().getDriverId();
        if (rideFlowDetails.getLocalId() != null) {
            updateRequest.localId = rideFlowDetails.getLocalId().toString();
        }
        //attach transaction details when available
        if (transactionInfo != null) {
            // The full transaction details are serialised to JSON only when the service supplied
            // them.
            updateRequest.transactionInfo = new Gson().toJson(transactionInfo);
        }

        //trigger job
        AsyncUpdateSumUpPaymentStatus task = new AsyncUpdateSumUpPaymentStatus(getApplicationInstance(), null);
        // The report runs on a background task, so the screen updates below do not wait for it to
        // finish.
        task.execute(updateRequest);
        // PENDING counts as collected just like SUCCESSFUL; this flag is what onSaveInstanceState
        // keeps.
        isPaymentCollected = paymentStatus.equals("SUCCESSFUL") || paymentStatus.equals("PENDING");
        switch (paymentStatus) {
            case "SUCCESSFUL":
            case "PENDING": {
                //show payment success
                if (isPaymentCollected) {
                    onSumUpPaymentSuccess();
                }
                UIStyleUtils.showBannerToast(requireContext(), "Payment success");
                break;
            }
            case "CANCELLED":
                // Cancelled and failed payments leave the request button visible so the driver can
                // try again.
                UIStyleUtils.showBannerToast(requireContext(), "Payment cancelled!");
                break;
            case "FAILED":
                UIStyleUtils.showBannerToast(requireContext(), "Payment failed!");
                break;
        }
    }

    /**
     * Switches the payment row to its collected state; used both right after a successful checkout
     * and when a saved collected state is restored.
     */
    private void onSumUpPaymentSuccess() {
        setRequestPaymentBtnVisibility(View.GONE);
        lblPaymentCollected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Views are released before super so no ButterKnife reference outlives the view. Callbacks
        // arriving after this point find unbound fields, so a signature image still loading is
        // cancelled first and its callback never runs.
        Picasso.with(getActivity()).cancelRequest(signatureViewImg);
        unbinder.unbind();
        super.onDestroyView();
    }

    /*
  Initialize Signature View
  */
    void initSignatureView() {
        // The sheet is given "rideFlow" and this fragment as its callback, and is shown in the
        // child fragment manager so it is tied to this fragment.
        SignatureBottomSheetDialog signatureBottomSheet =
                new SignatureBottomSheetDialog("rideFlow",this);
        signatureBottomSheet.show(getChildFragmentManager(),
                "SignatureBottomSheet");
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        if(bookingDetails != null){
            txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(bookingDetails.getActualCost()));
        }
    }

    @Override
    public void onRatingPassenger(boolean ratingSuccess) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponse) {

    }

    @Override
    public void onFailureAPICall(String message) {

    }

    @Override
    public void onAddExpense(String message) {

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
    public void onBookingStatusFailure(String error) {

    }

    @Override
    public void onBookingOfferActionSuccess(String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onDriverAcknowledge(String msg) {

    }

    @Override
    public void onBookingStatusSuccess(String status) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onFlagDownBookingCreated(String currentBookingId) {

    }

    @Override
    public void onFlagDownBookingFailure(String errorMessage) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenses) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }
    /**
     * Keeps the last bytes passed to uploadSignature so onSignatureUpload can show the image once
     * the server answers.
     */
    byte[] savedSignatureImage;
    @Override
    public void onSignatureUpload(String updateSignatureMsg) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            // A reply containing "Error" counts as a failure and is shown as a banner; the
            // progress view is hidden first in both cases.
            if(updateSignatureMsg.contains("Error")) {
                UIStyleUtils.showBannerToast(requireContext(), updateSignatureMsg);
            }else{
                // Decodes the saved bytes and scales them to 200 by 150 pixels without filtering
                // before showing them.
                Bitmap bitmap = BitmapFactory.decodeByteArray(savedSignatureImage, 0, savedSignatureImage.length);
                signatureViewImg.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 200, 150, false));
                signatureImgLayout.setVisibility(View.VISIBLE);
                signatureViewImg.setVisibility(View.VISIBLE);
                btnAddSign.setVisibility(View.GONE);
                txtAddSign.setVisibility(View.GONE);
                imgProgressBar.setVisibility(View.GONE);
            }
        }catch (Exception exp){
            Timber.i(exp);
        }

    }

    @Override
    public void uploadSignature(final byte[] imageBytes) {
        // The bytes are stored before the upload starts because onSignatureUpload decodes this
        // field, not the server reply.
        savedSignatureImage = imageBytes;
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        bookingsAPIContract.updatePassengerSignature(accessToken, rideFlowDetails.getId(), imageBytes);
    }

    /**
     * Computes the cash total as base fare plus waiting, extras and adjustments, leaving out null
     * or zero amounts, and shows the breakdown. Example: fare 20.00, waiting 3.50, extras 2.00 and
     * 0.0, no adjustment list gives 25.50; since waiting or extras is non-zero, the payment amount
     * is hidden and £25.50 is shown as the collective cash and total.
     */
    void calculateTotalCashToBePaid(){
        try {
            int i;
            double waitingTotal = 0.0;
            double extrasTotal = 0.0;
            double totalAmount = 0.0;
            double adjustmentsTotal = 0.0;
            // A null or zero waiting total stays at 0.0, so the waiting row is never shown for it.
            if (rideFlowDetails.getWaitingTotal() != null && rideFlowDetails.getWaitingTotal() != 0.0)
                waitingTotal = rideFlowDetails.getWaitingTotal();
            List<BookingExtras> extrasList = new ArrayList<>();
            if(rideFlowDetails.getExtras() != null){
                for (i = 0; i < rideFlowDetails.getExtras().size(); i++) {
                    // Extras with a zero or no amount are left out of both the sum and the listed
                    // breakdown.
                    if (rideFlowDetails.getExtras().get(i).getAmount() != null && rideFlowDetails.getExtras().get(i).getAmount() != 0.0) {
                        extrasTotal = extrasTotal + rideFlowDetails.getExtras().get(i).getAmount();
                        extrasList.add(rideFlowDetails.getExtras().get(i));
                    }
                }
                // The breakdown and base fare line only appear when at least one extra has a
                // non-zero amount; the base fare is the as-directed cost for as-directed rides.
                if (extrasList.size() > 0) {
                    costBreakupView.setVisibility(View.VISIBLE);
                    extrasBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    txtActualCost.setText(getString(R.string.pound_symbol) +  String.format("%.2f", rideFlowDetails.getAsDirected() ? asDirectedActualCost : rideFlowDetails.getActualCost()));
                    extrasItemsRecyclerAdapter = new BookingExtrasItemsRecyclerAdapter(getActivity(), extrasList, "completion");
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    extrasBreakUpListRecyclerView.setLayoutManager(linearLayoutManager);
                    // Each call adds another 15-pixel spacing decoration to this RecyclerView.
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(15);
                    extrasBreakUpListRecyclerView.addItemDecoration(itemDecoration);
                    extrasBreakUpListRecyclerView.setAdapter(extrasItemsRecyclerAdapter);
                }
            }

            // Any positive waiting total opens the breakdown and shows the waiting and base fare
            // lines, even with no extras.
            if(waitingTotal > 0.0) {
                costBreakupView.setVisibility(View.VISIBLE);
                waitingTotalView.setVisibility(View.VISIBLE);
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                txtWaitingTotal.setText(getString(R.string.pound_symbol) + String.format("%.2f", waitingTotal));
                txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getAsDirected() ? asDirectedActualCost : rideFlowDetails.getActualCost()));
            }
            // Adjustments are summed under the same null or zero rule as extras and added as
            // given. Example: fare 20.00, waiting 3.50, extras 2.00 and an adjustment of -5.00
            // gives 20.50 for both collective cash and total, with the payment amount hidden.
            if (rideFlowDetails.getAdjustments() != null) {
                List<Adjustment> adjustmentList = new ArrayList<>();
                for (i = 0; i < rideFlowDetails.getAdjustments().size(); i++) {
                    if (rideFlowDetails.getAdjustments().get(i).getAmount() != null && rideFlowDetails.getAdjustments().get(i).getAmount() != 0.0) {
                        adjustmentsTotal = adjustmentsTotal + rideFlowDetails.getAdjustments().get(i).getAmount();
                        adjustmentList.add(rideFlowDetails.getAdjustments().get(i));
                    }
                }
                if (adjustmentList.size() > 0) {
                    costBreakupView.setVisibility(View.VISIBLE);
                    costBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    txtPaymentMode.setVisibility(View.GONE);
                    adjustmentBreakupItemsRecyclerAdapter = new AdjustmentBreakupItemsRecyclerAdapter(getActivity(), adjustmentList, "ride_flow");
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    costBreakUpListRecyclerView.setLayoutManager(linearLayoutManager);
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(15);
                    costBreakUpListRecyclerView.addItemDecoration(itemDecoration);
                    costBreakUpListRecyclerView.setAdapter(adjustmentBreakupItemsRecyclerAdapter);

                    if (!rideFlowDetails.getAsDirected()) {
                        totalAmount = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal + adjustmentsTotal;
                        txtActualCost.setText(getString(R.string.pound_symbol) +String.format("%.2f", rideFlowDetails.getActualCost()));
                    } else {
                        totalAmount = asDirectedActualCost + waitingTotal + extrasTotal + adjustmentsTotal;
                        txtActualCost.setText(getString(R.string.pound_symbol) +  String.format("%.2f", asDirectedActualCost));
                    }

                    txtCollectiveCash.setText(getString(R.string.pound_symbol) +  String.format("%.2f", totalAmount));
                    txtTotal.setText(getString(R.string.pound_symbol) +  String.format("%.2f", totalAmount));
                }else{
                    if(!rideFlowDetails.getAsDirected()) {
                        totalAmount = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal;
                    }else{
                        totalAmount = asDirectedActualCost + waitingTotal + extrasTotal;
                    }
                    txtPaymentMode.setText(getString(R.string.pound_symbol) +  FunctionUtils.getInstance().convertToTwoDecimalDigits(totalAmount));
                    txtTotal.setText(getString(R.string.pound_symbol) +  String.format("%.2f", totalAmount));
                }
            }else{
                // With no adjustment list, the single payment amount is used only when waiting and
                // extras are both zero; otherwise the amount moves to the collective cash line.
                if(!rideFlowDetails.getAsDirected()) {
                    totalAmount = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal;
                }else{
                    totalAmount = asDirectedActualCost + waitingTotal + extrasTotal;
                }
                txtTotal.setText(getString(R.string.pound_symbol) +  FunctionUtils.getInstance().convertToTwoDecimalDigits(totalAmount));
                if(waitingTotal == 0.0 && extrasTotal == 0.0) {
                    txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalAmount));
                }else{
                    txtPaymentMode.setVisibility(View.GONE);
                    txtCollectiveCash.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalAmount));
                }
            }
        }catch (Exception exp){
            // Any exception during the calculation is logged, leaving the labels set before it as
            // they are.
            Timber.i(exp);
        }
    }


}
