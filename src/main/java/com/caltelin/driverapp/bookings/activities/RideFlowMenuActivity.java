/*
 * Runs the in-ride menu for the current booking, from which the driver can contact the passenger,
 * open ride details, add or amend stops, hand back the job or mark it as a no show (COA). The ride
 * comes from the application instance's getRideFlowDetails, and the mobile state's flags decide
 * which cards show, in onCreate and again on every onResume. Hand back and no show first show a
 * progress view, then either send their request at once or, if the wait-time manager has started,
 * post the lapsed minutes through recheckWaitTimeBeforeStopping. onSuccessBookingDetails then
 * resets the manager and sends the request named in driverAction. Presenter results come back
 * through the ViewInteract callbacks, and a "Booking Cancelled" acknowledgement clears the ride
 * state and returns to MainActivity.
 */
package com.caltelin.driverapp.bookings.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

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
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RideFlowMenuActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract {
    private final static String TAG = "RideFlowMenuActivity";
    /**
     * Chooses between a callback request and the call-or-message dialog when the contact card is
     * tapped; only onResume changes it, and only when the mobile state's DriverConnect is not
     * null.
     */
    boolean isDriverConnect = false;
    BookingsAPIContract bookingsAPIContract;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Reloaded from the application instance in onCreate, on every onResume and before dialing, so
     * it reflects whatever ride is stored there at that moment.
     */
    RideFlowDetails rideFlowDetails;
    /**
     * Holds "COA" or "handback", set in the confirm dialog before the request starts, so
     * onSuccessBookingDetails knows which call to make after the wait-time post; it is null until
     * one of those dialogs is agreed.
     */
    String driverAction;
    Typeface semiBoldTypeFace, boldTypeface;
    @BindView(R.id.txt_call_passenger)
    TextView txtCallPassenger;
    @BindView(R.id.txt_ride_details)
    TextView txtRideDetails;
    @BindView(R.id.txt_handback)
    TextView txtHandBack;
    @BindView(R.id.txt_add_stop)
    TextView txtAddStop;
    @BindView(R.id.txt_amend_stop)
    TextView txtAmendStop;
    @BindView(R.id.btn_COA)
    TextView btnCOA;
    @BindView(R.id.label_menu)
    TextView lblMenu;
    @BindView(R.id.amend_stop_card)
    RelativeLayout amendStopLayout;
    @BindView(R.id.add_stop_card)
    RelativeLayout addStopLayout;
    @BindView(R.id.navigation_layout)
    LinearLayout navigationLayout;
    @BindView(R.id.hand_back_card_view)
    CardView handBackCardView;
    @BindView(R.id.hand_back_layout)
    RelativeLayout handBackLayout;
    @BindView(R.id.call_passenger_card_view)
    CardView callPassengerCardView;
    @BindView(R.id.call_passenger_card)
    RelativeLayout callPassengerLayout;
    @BindView(R.id.ride_details_card)
    RelativeLayout rideDetailsLayout;
    @BindView(R.id.img_back)
    ImageView imgBack;
    private Unbinder unbinder;
    /**
     * One shared instance from getInstance on the application context, so its wait-time state is
     * the same one other screens see.
     */
    private BookingWaitTimeManager bookingWaitTimeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_flow_menu);
        // Views must be bound before the typeface and visibility calls below touch them.
        unbinder = ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(RideFlowMenuActivity.this);
        bookingWaitTimeManager = BookingWaitTimeManager.getInstance(getApplicationContext());
        // Any exception here is logged and the remaining setup steps are skipped, so a failure
        // part way leaves later labels with default fonts and the hand back card at its layout
        // default.
        try {
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(RideFlowMenuActivity.this);
            boldTypeface = UIStyleUtils.setBoldFontType(RideFlowMenuActivity.this);
            lblMenu.setTypeface(boldTypeface);
            txtCallPassenger.setTypeface(semiBoldTypeFace);
            txtRideDetails.setTypeface(semiBoldTypeFace);
            txtHandBack.setTypeface(semiBoldTypeFace);
            txtAddStop.setTypeface(semiBoldTypeFace);
            txtAmendStop.setTypeface(semiBoldTypeFace);
            btnCOA.setTypeface(semiBoldTypeFace);
            // The presenter is given this activity as its view, so its results arrive in the
            // callbacks further down.
            bookingsAPIContract = new BookingsAPIPresenter(this, RideFlowMenuActivity.this, getApplicationInstance());
            if (getApplicationInstance().getMobileState() != null) {
                // The card is only ever made visible here; when hand back is not allowed, its
                // visibility stays whatever the layout sets.
                if (getApplicationInstance().getMobileState().getCanDriverHandback()) {
                    handBackCardView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /***
     *
     * @Click - Navigate Back to Previous Activity
     */
    @OnClick(R.id.img_back)
    void navigateBack() {
        finish();

    }

    /***
     *
     * @Click - View Ride Details
     * Navigation will redirect to Booking Details Activity
     */
    @OnClick(R.id.ride_details_card)
    void viewRideDetails() {
        Intent viewRideDetails = new Intent(getApplicationContext(), BookingDetailsActivity.class);
        // Passes the current ride along with a "ride_flow" type and position 1 as extras for the
        // details screen.
        viewRideDetails.putExtra("bookings", rideFlowDetails);
        viewRideDetails.putExtra("type", "ride_flow");
        viewRideDetails.putExtra("position", 1);
        startActivity(viewRideDetails);
    }

    /***
     *
     * @Click - Contact Passenger
     * Requests a callback when driver connect is enabled, otherwise offers call or message
     */
    @OnClick(R.id.call_passenger_card)
    void initiateCallPassenger() {
        try {
            // isDriverConnect has been set by onResume before any tap, so the mode matches the
            // label text shown.
            if (isDriverConnect) {
                requestCallback();
            } else {
                askConfirmationForCall();

            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /***
     *
     * @Click - Amend Booking Stops
     * Navigation will redirect to AMEND STOP Activity
     */
    @OnClick(R.id.amend_stop_card)
    void amendBookingStop() {
        try {
            // Amending needs more than one stop: a ride with one stop gets the cannot_amend
            // dialog, and a null stop list throws and is only logged.
            if (rideFlowDetails.getBookingStops().size() > 1) {
                Intent intent = new Intent(getApplicationContext(), AmendBookingStopsActivity.class);
                intent.putExtra("type", getString(R.string.label_amend));
                startActivity(intent);
            } else {
                UIStyleUtils.showAlertDialog(RideFlowMenuActivity.this, "", getString(R.string.cannot_amend), getString(R.string.title_ok), "", false);
            }
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /***
     *
     * @Click - Add Booking Stops
     * Navigation will redirect to ADD STOP Activity
     */
    @OnClick(R.id.add_stop_card)
    void addBookingStop() {
        // Unlike amending, adding a stop has no stop-count check and opens the same activity with
        // the add label as its type.
        Intent intent = new Intent(getApplicationContext(), AmendBookingStopsActivity.class);
        intent.putExtra("type", getString(R.string.label_add));
        startActivity(intent);
    }

    /***
     *
     * @Click - Initiate NoShow for the ride
     */
    @OnClick(R.id.btn_COA)
    void initiateNoShow() {
        try {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    // Set before noShowBooking because, when a wait-time post is needed, the COA
                    // request is sent later from onSuccessBookingDetails.
                    driverAction = "COA";
                    noShowBooking();

                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };
            UIStyleUtils.showActionAlertDialog(RideFlowMenuActivity.this, getString(R.string.are_you_sure), "You want to No Show this Job ?", getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /***
     *
     * @Click - Driver Hand Back functionality
     */
    @OnClick(R.id.hand_back_layout)
    void initiateDriverHandBack() {
        UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                // Set before HandBackBooking for the same reason as the no show path: the deferred
                // request reads it in onSuccessBookingDetails.
                driverAction = "handback";
                HandBackBooking();

            }

            @Override
            public void onCanceled() {
                super.onCanceled();
            }

            @Override
            public void onDenied() {
                super.onDenied();
            }
        };
        UIStyleUtils.showActionAlertDialog(RideFlowMenuActivity.this, getString(R.string.are_you_sure), "You want to Handback this Job ?", getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so changes stored in the application instance while another
        // screen was in front show up here; if it is null, none of the visibility updates below
        // run.
        rideFlowDetails = getApplicationInstance().getRideFlowDetails();
        if (rideFlowDetails != null) {
            try {
                // Flag-down rides hide the contact card completely, since both the inner layout
                // and its card view are set to GONE.
                if (rideFlowDetails.getFlagDown()) {
                    callPassengerLayout.setVisibility(View.GONE);
                    callPassengerCardView.setVisibility(View.GONE);
                }
                if (getApplicationInstance().getMobileState() != null) {
                    // Both stop cards show only when stop changes are allowed and the status is
                    // exactly "InProgress"; the string comparison is case-sensitive.
                    if (getApplicationInstance().getMobileState().getCanDriverAmendStops() && rideFlowDetails.getBookingStatus().equals("InProgress")) {
                        amendStopLayout.setVisibility(View.VISIBLE);
                        addStopLayout.setVisibility(View.VISIBLE);
                    } else {
                        amendStopLayout.setVisibility(View.GONE);
                        addStopLayout.setVisibility(View.GONE);
                    }
                    // The no show button depends on COA being allowed; the callback mode does not.
                    // If DriverConnect is null, isDriverConnect keeps its previous value, which
                    // starts as false.
                    if (getApplicationInstance().getMobileState().getCanDriverCOA()) {
                        // If COA is not allowed at all, this block is skipped and the button keeps
                        // its current visibility.
                        if (rideFlowDetails.getBookingStatus().equals("Arrived")) {
                            btnCOA.setVisibility(View.VISIBLE);
                        } else {
                            btnCOA.setVisibility(View.GONE);

                        }
                    }
                    if (getApplicationInstance().getMobileState().getDriverConnect() != null) {
                        if (getApplicationInstance().getMobileState().getDriverConnect()) {
                            // The label and the mode flag are set together, so the text always
                            // names the action initiateCallPassenger will take.
                            txtCallPassenger.setText("Request Callback");
                            isDriverConnect = true;
                        } else {
                            txtCallPassenger.setText("Contact Passenger");
                            isDriverConnect = false;
                        }
                    }
                }
            } catch (Exception e) {
                Timber.i(e);
            }

        }
    }

    /**
     * Shows the passenger's phone in a dialog; the action "call" dials and any other action string
     * opens a text message instead.
     */
    void askConfirmationForCall() {
        try {
            UIStyleUtils.contactPassengerDialogActionCallBacks callBacks = new UIStyleUtils.contactPassengerDialogActionCallBacks() {
                @Override
                public void onAgreed(String action) {
                    super.onAgreed(action);
                    if (action.equals("call")) {
                        callPassenger();
                    } else {
                        messagePassenger();
                    }
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };
            UIStyleUtils.showCallAlertDialog(RideFlowMenuActivity.this, rideFlowDetails.getPassengerNotificationPhone(), semiBoldTypeFace, callBacks);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void callPassenger() {
        try {

            // A null or empty number never reaches an intent; the driver gets a banner saying the
            // number is not available.
            if (rideFlowDetails.getPassengerNotificationPhone() != null && !rideFlowDetails.getPassengerNotificationPhone().equals("")) {
                rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                /**For Android Marshmallow permissions **/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without CALL_PHONE permission the request (code 101) is raised and the
                        // method returns without dialing on this tap.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                        return;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The stored number gets a "+" prefix, so "441234567890" becomes
                        // "tel:+441234567890"; ACTION_CALL dials straight away without a dialer
                        // screen.
                        intent.setData(Uri.parse("tel:+" + rideFlowDetails.getPassengerNotificationPhone()));
                        startActivity(intent);
                    }
                } else {
                    // Below Marshmallow, CALL_PHONE is granted at install time, so the call is
                    // placed with no runtime check.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:+" + rideFlowDetails.getPassengerNotificationPhone()));
                    startActivity(intent);
                }
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.passenger_number_not_available));
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void messagePassenger() {
        try {
            if (rideFlowDetails.getPassengerNotificationPhone() != null && !rideFlowDetails.getPassengerNotificationPhone().equals("")) {
                // An "sms" URI with the number as its scheme-specific part opens a messaging app
                // addressed to the passenger.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", rideFlowDetails.getPassengerNotificationPhone(), null));
                startActivity(sendIntent);
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.passenger_number_not_available));
            }
        } catch (Exception e) {
            Timber.i(e);
            e.printStackTrace();
            // Any failure to start the messaging intent ends in the general error banner rather
            // than silence.
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
    }

    void HandBackBooking() {
        try {
            // The progress view shown here is hidden in onDriverAcknowledge or onFailureAPICall,
            // or stays up if no result arrives.
            UIStyleUtils.getInstance().showProgressingView(RideFlowMenuActivity.this);
            // While the wait timer runs, the lapsed minutes are posted first and the hand back is
            // sent from onSuccessBookingDetails.
            if (bookingWaitTimeManager.isWaitTimeStarted()) {
                recheckWaitTimeBeforeStopping();
            } else {
                bookingsAPIContract.bookingHandBack(getApplicationInstance().getAccessToken(), rideFlowDetails.getId());
            }
        } catch (Exception e) {
            Timber.i(e);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
    }

    void noShowBooking() {
        try {
            UIStyleUtils.getInstance().showProgressingView(RideFlowMenuActivity.this);
            // Same deferral as hand back: with the wait timer running, the no show request waits
            // until the minutes have been posted.
            if (bookingWaitTimeManager.isWaitTimeStarted()) {
                recheckWaitTimeBeforeStopping();
            } else {
                bookingsAPIContract.bookingCOA(getApplicationInstance().getAccessToken(), rideFlowDetails.getId());
            }
        } catch (Exception e) {
            Timber.i(e);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
    }

    /**
     * These flag-down, list, start and status callbacks are empty; this screen takes no action on
     * them.
     */
    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete completedBooking) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsList) {

    }

    @Override
    public void onCanDriverStart(boolean isDriverCanStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onBookingStatusFailure(String message) {

    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        // The details argument is never read, so recheckWaitTimeBeforeStopping can pass null;
        // resetting the manager first keeps its state from carrying into the next booking. Any
        // driverAction other than "COA" or "handback" sends nothing.
        bookingWaitTimeManager.reset();
        if (driverAction.equals("COA")) {
            bookingsAPIContract.bookingCOA(getApplicationInstance().getAccessToken(), rideFlowDetails.getId());
        } else if (driverAction.equals("handback")) {
            bookingsAPIContract.bookingHandBack(getApplicationInstance().getAccessToken(), rideFlowDetails.getId());
        }
    }

    /**
     * The expense, offer and completion callbacks from here to onBookingOfferActionFailure are
     * left empty on this screen.
     */
    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpensesArrayList) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypesArrayList) {
    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onBookingOfferActionSuccess(final String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onDriverAcknowledge(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(RideFlowMenuActivity.this);
            // The match is a case-sensitive substring test; any other message is just shown as a
            // banner and the driver stays on this screen.
            if (!message.contains("Booking Cancelled")) {
                UIStyleUtils.showBannerToast(getApplicationContext(), message);
            } else {

                // Clears the ride flag, the stored ride and the saved next-stop index together, so
                // no later screen picks up the cancelled ride.
                getApplicationInstance().setIsOnRide(false);
                getApplicationInstance().setRideFlowDetails(null);
                mPreferencesRepository.removeIntValue("in_progress_next_stop");
                // The 2000 ms delay lets the banner be seen; FLAG_ACTIVITY_CLEAR_TOP then brings
                // an existing MainActivity forward and finishes the activities above it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent(RideFlowMenuActivity.this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                    }
                }, 2000);
            }


        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * The rating, signature and stop-edit callbacks from here down are also empty for this screen.
     */
    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onAPISuccess() {
        try {
            UIStyleUtils.getInstance().hideProgressingView(RideFlowMenuActivity.this);
            // Every generic API success shows "Callback Requested"; it is read this way because
            // requestCallback is the only place here that shows progress for such a call.
            UIStyleUtils.showBannerToast(getApplicationContext(), "Callback Requested");
        } catch (Exception e) {
            Timber.i(e);
        }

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
    public void onFailureAPICall(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(RideFlowMenuActivity.this);
            // Hides whichever progress view was started and shows the server's message as is.
            UIStyleUtils.showBannerToast(getApplicationContext(), message);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, the same as the back image, with no confirmation.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Views are unbound before the superclass tears the activity down.
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Rechecking wait time before stopping
     */
    private void recheckWaitTimeBeforeStopping() {
        try {
            // When manager stopped waiting time we will recheck the
            // time elapsed and re-POST the lapsed minutes to confirm correct time persisted
            Timber.tag(TAG).d("Rechecking wait time for additional minutes...");
            // A millisecond timestamp from the manager; the minutes posted are counted from it to
            // now.
            long lastUpdate = bookingWaitTimeManager.getLastUpdateTime();
            // A last update time of 0 or less means there are no minutes to post, so the hand back
            // or no show request is sent at once, as onSuccessBookingDetails does after a post.
            if (lastUpdate > 0) {
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - lastUpdate;
                long waitTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                // Seconds left over beyond the whole minutes
                long waitTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference) % 60;
                Timber.tag(TAG).d("Additional wait time lapsed -> " + waitTimeInMinutes + " minute(s) " + waitTimeInSeconds + " seconds");
                // More than 30 leftover seconds round up a minute: 150,000 ms is 2 min 30 s and
                // posts 2, while 151,000 ms is 2 min 31 s and posts 3. Anything under 31 seconds
                // in total posts "0".
                if (waitTimeInSeconds > 30) {
                    waitTimeInMinutes += 1;
                }
                Timber.tag(TAG).d("Additional [" + waitTimeInMinutes + "] minute(s) left after stopping wait time...");
                // The minute count is sent as a string; the follow-up hand back or no show is left
                // to onSuccessBookingDetails.
                bookingsAPIContract.updateWaitingTime(getApplicationInstance().
                        getAccessToken(), rideFlowDetails.getId(), String.valueOf(waitTimeInMinutes));
            } else {
                Timber.tag(TAG).d("No additional minutes found to register....");
                // Calls the success callback directly with null so the stored driverAction request
                // goes out without a wait-time post.
                onSuccessBookingDetails(null);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Asks for confirmation first; the progress view shown on agreement is hidden in onAPISuccess
     * or onFailureAPICall.
     */
    void requestCallback() {
        try {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    UIStyleUtils.getInstance().showProgressingView(RideFlowMenuActivity.this);
                    bookingsAPIContract.requestPassengerCallback(getApplicationInstance().getAccessToken(), rideFlowDetails.getId());
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };
            UIStyleUtils.showActionAlertDialog(RideFlowMenuActivity.this, getString(R.string.are_you_sure), "Do you want to make a callback request ?", getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);
        } catch (Exception e) {
            Timber.i(e);
        }
    }
}
