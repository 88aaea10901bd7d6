/*
 * Shows an incoming booking offer as a bottom sheet that the driver can accept, reject, start now
 * or start later before a countdown ends. onCreateView reads a BookingOfferPayload from the
 * arguments, starts a looping beep, starts the countdown with its progress animation and fills the
 * views. init then builds a BookingsAPIPresenter with this fragment as its callback target and
 * reports the offer as read. User actions send requests through the presenter, and its callbacks
 * chain the next request, from offer action to driver-start check, status update and booking
 * details, before handing off to the ride flow. The flags isRideStarted and
 * isToastRequiredOnDismiss, the shared progress dialog and the timer carry state between these
 * callbacks and onDismiss.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.SwipeButtonCustomItems;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

public class ModalBookingOfferFragment extends BottomSheetDialogFragment implements BookingsAPIPresenter.ViewInteract {

    /**
     * Returns the booking id from the payload; mPayload is only set once onCreateView has read the
     * arguments, so calling this earlier throws.
     */
    public String getBookingId() {
        return mPayload.getBookingId();
    }

    public static final String TAG = "bookingOfferBottomSheet";
    @BindView(R.id.txt_pickup_eta)
    TextView txtPickupEta;
    @BindView(R.id.txt_drop_eta)
    TextView txtDropEta;
    @BindView(R.id.txt_commission)
    TextView txtCommission;
    @BindView(R.id.txt_vehicle_type)
    TextView txtVehicleType;
    @BindView(R.id.pBar_booking_offer_timer)
    ProgressBar timerProgressBar;
    @BindView(R.id.txt_pickup_location)
    TextView txtPickupLocation;
    @BindView(R.id.txt_drop_location)
    TextView txtDropLocation;
    @BindView(R.id.lbl_booking_alert)
    TextView lblBookingAlert;
    @BindView(R.id.lbl_accept_offer_timer)
    TextView lblAcceptOfferTimer;
    @BindView(R.id.btnAccept)
    LinearLayout llAcceptOffer;
    @BindView(R.id.btnReject)
    FrameLayout flRejectOffer;
    @BindView(R.id.lbl_accept_booking_offer)
    TextView lblAcceptBookingOffer;
    @BindView(R.id.lbl_reject_booking_offer)
    TextView lblRejectBookingOffer;
    @BindView(R.id.txt_number_of_via_stops)
    TextView txtNumberOfViaStops;
    @BindView(R.id.grp_drop_location_view)
    Group dropLocationViews;
    @BindView(R.id.img_via)
    ImageView imgVia;
    @BindView(R.id.txt_pickup_distance)
    TextView txtPickupDistance;
    @BindView(R.id.txt_drop_distance)
    TextView txtDropDistance;
    @BindView(R.id.lbl_booking_time)
    TextView lblBookingTime;
    @BindView(R.id.btnStartRideLater)
    FrameLayout btnStartRideLater;

    @BindView(R.id.button_layout)
    RelativeLayout actionButtonLayout;
    /**
     * Read from the application class in init and passed to every presenter request made by this
     * sheet.
     */
    private String mAccessToken;
    Typeface boldTypeFace , regTypeFace , semiBoldTypeFace , mediumTypeFace;
    SharedPreferencesRepository mPreferencesRepository;
    BookingsAPIContract bookingsAPIContract;
    LoginResponse loginResponseData;
    /**
     * Localized strings sent as the offer action value; onBookingOfferActionSuccess and
     * onBookingOfferActionFailure compare the echoed action against these same fields, so the sent
     * and matched values must stay identical.
     */
    String offerAccepted, offerRejected, offerRead;
    /**
     * Obtained by reflection in setupDialog; onDestroy dereferences it without a null check.
     */
    BottomSheetBehavior bottomSheetBehavior;
    private BookingOfferPayload mPayload;
    ProgressDialog mProgressDialog;
    ApplicationClass applicationClass;
    /**
     * Countdown timer created by setUpTimer; cancelled on expiry, on an accept that does not go en
     * route, in onDismiss and in onDestroy.
     */
    Timer timer;
    private Unbinder unbinder;
    Gson gson;
    RideFlowDetails rideFlowDetails;
    @BindView(R.id.vehicle_type_info) LinearLayout vehicleTypeInfo;
    @BindView(R.id.booking_content_view) ConstraintLayout bookingContentView;

    SwipeButtonCustomItems swipeButtonSettings;
    SwipeButtonCustomItems rideLaterButtonSettings;
    /**
     * Created in onCreateView only when arguments exist; stopSound releases it and sets it to
     * null, after which playSound cannot restart it.
     */
    MediaPlayer mediaPlayer;
    /**
     * When true, onDismiss shows the "expired" toast. onBookingOfferActionSuccess clears it, and
     * countdown expiry sets it back to true.
     */
    boolean isToastRequiredOnDismiss = true;
    /**
     * Gates onSuccessBookingDetails. Set just before fetchBookingDetails on both the
     * accept-en-route path and the start-ride path, and reset in onDismiss.
     */
    boolean isRideStarted = false;
    boolean isOfferAccepted = false;
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;


    /**
     * Fills the progress bar over the remaining offer time; replaced on each animateTimerProgress
     * call and released in onDestroyView.
     */
    private ObjectAnimator timerProgressAnimator;


    /**
     * The arguments must hold a serializable BookingOfferPayload under the key "offerPayload",
     * because that is the key onCreateView reads.
     */
    public static ModalBookingOfferFragment newInstance(Bundle args){
        ModalBookingOfferFragment modalBookingOfferFragment = new ModalBookingOfferFragment();
        modalBookingOfferFragment.setArguments(args);
        return modalBookingOfferFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.SignatureBottomSheetDialogStyle);
        // Cached for analytics, preferences, the access token and mobile state; this cast requires
        // the fragment to be attached to an activity.
        this.applicationClass = ((ApplicationClass)getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.booking_offer_dialog, container, false);
        // The Unbinder is kept so onDestroy can release the bound views.
        unbinder = ButterKnife.bind(this, contentView);
        offerAccepted = getActivity().getString(R.string.label_booking_offer_accept);
        offerRead = getActivity().getString(R.string.label_booking_offer_read);
        offerRejected = getActivity().getString(R.string.label_booking_offer_reject);
        Bundle args = getArguments();
        // Without arguments, mPayload stays null. No sound or timer is set up, and init's read
        // request then fails inside its try block, which also skips configuring the swipe buttons.
        if (args != null) {
            mPayload = (BookingOfferPayload) args.getSerializable("offerPayload");
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
            mediaPlayer.setLooping(true);
            // The expiry text must match this pattern with a literal Z. Any other shape makes
            // parsing throw inside setUpTimer, which only logs it, so no countdown runs.
            setUpTimer(mPayload.getExpires(),"yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Analytics failures are swallowed so they cannot stop the sheet from being filled.
            try
            {
                this.applicationClass.getCab9Analytics().logOfferDialogShownEvent(
                        getActivity().getClass().getSimpleName(),String.valueOf(mPayload.getLocalId()));
            }
            catch (Exception ex)
            {
            }
            loadBottomSheetData(mPayload);
        }

        // Runs after binding so the typefaces reach the bound views, and after the payload is read
        // because init sends the read action with its offer id.
        init();

        return contentView ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. playSound skips start when the beep is already playing.
        playSound();
    }

    @OnClick(R.id.btnReject)
    void rejectAction() {
        // Two-tap reject: the first tap only relabels the button to confirm, and the second tap,
        // when the label no longer equals the reject title, sends the rejection.
        if (lblRejectBookingOffer.getText().equals(getString(R.string.title_reject))) {
            lblRejectBookingOffer.setText(R.string.title_confirm);
        } else {
            rejectOffer();
        }

    }

    @OnClick(R.id.btnAccept)
    void acceptAction() {
        try {
            // Accepting is refused when the driver status is "Offline", compared
            // case-insensitively. Any exception, such as a missing status, is only logged and
            // nothing is sent.
            if (!((ApplicationClass) getActivity().getApplication()).getMobileState().getDriverStatus().equalsIgnoreCase("Offline")) {
                acceptOffer();
            } else {
                UIStyleUtils.showBannerToast(requireContext(),getString(R.string.cannot_start_ride_offline));
            }
        }catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @OnClick(R.id.btnStartRideLater)
    void startRideLater() {
        // Logs a "Later" action and closes the sheet. It then sends a local broadcast with the
        // extra refresh_booking so that receivers in the app reload bookings.
        applicationClass.getCab9Analytics().logOfferBookingActionEvent("Later",
                String.valueOf(mPayload.getLocalId()));
        dismiss();
        Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
        intent.putExtra("broadcast_intent","refresh_booking");
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-cancelable also means the back key and outside touches cannot close the sheet; only
        // explicit dismiss calls do.
        setCancelable(false);// Disable swipe down and touch outside to hide dialog
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, so its window can take the custom enter and exit animation
        // style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BookingOfferDialogAnimation;
    }

    /**
     * Applies fonts, creates the presenter and progress dialog, sends the read action and prepares
     * both swipe button configurations.
     */
    void init() {
        boldTypeFace = UIStyleUtils.setBoldFontType(getActivity());
        regTypeFace  = UIStyleUtils.setRegularFontType(getActivity());
        semiBoldTypeFace  = UIStyleUtils.setSemiBoldFontType(getActivity());
        mediumTypeFace  = UIStyleUtils.setMediumFontType(getActivity());
        txtVehicleType.setTypeface(boldTypeFace);
        txtPickupLocation.setTypeface(semiBoldTypeFace);
        txtDropLocation.setTypeface(semiBoldTypeFace);
        lblBookingAlert.setTypeface(boldTypeFace);
        txtNumberOfViaStops.setTypeface(mediumTypeFace);
        lblAcceptBookingOffer.setTypeface(mediumTypeFace);
        lblRejectBookingOffer.setTypeface(mediumTypeFace);
        txtDropEta.setTypeface(semiBoldTypeFace);
        txtPickupEta.setTypeface(semiBoldTypeFace);
        txtCommission.setTypeface(boldTypeFace);
        txtDropDistance.setTypeface(semiBoldTypeFace);
        txtPickupDistance.setTypeface(semiBoldTypeFace);
        lblBookingTime.setTypeface(semiBoldTypeFace);
        mPreferencesRepository = applicationClass.getSharedPrefsInstance();
        // Passing this as the ViewInteract makes every presenter result arrive in the callback
        // methods below.
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, applicationClass);
        mProgressDialog = new ProgressDialog(getActivity());
        // Setting the owner activity lets the callbacks check getOwnerActivity().isFinishing()
        // before dismissing the progress dialog.
        mProgressDialog.setOwnerActivity(requireActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);


        try {
            gson = new Gson();
            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);

            mAccessToken = applicationClass.getAccessToken();

            // To mark this offer as Read
            bookingsAPIContract.bookingOfferAction(mAccessToken, mPayload.getOfferId(), offerRead);


            // When the swipe is confirmed, startRide runs and begins the driver-start check.
            swipeButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    ModalBookingOfferFragment.this.startRide();
                }
            };

            // Does the same close and refresh broadcast as startRideLater, but without logging an
            // analytics event.
            rideLaterButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    ModalBookingOfferFragment.this.dismiss();
                    Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent","refresh_booking");
                    LocalBroadcastManager.getInstance(ModalBookingOfferFragment.this.getActivity()).sendBroadcast(intent);
                }
            };



            // Must follow the creation of both settings objects, because setSwipeButton styles
            // each of them.
            setSwipeButton();

        }
        catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Reads the private "behavior" field of BottomSheetDialog by reflection. If the field is
        // missing or inaccessible, the exception is logged and bottomSheetBehavior stays null.
        BottomSheetDialog bottomSheet = (BottomSheetDialog) dialog;
        bottomSheet.setContentView(R.layout.booking_offer_dialog);
        bottomSheet.setCanceledOnTouchOutside(false);

        // Reach the dialog's BottomSheetBehavior via reflection to keep it expanded and not draggable

        try {
            Field behaviorField = bottomSheet.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            bottomSheetBehavior = (BottomSheetBehavior) behaviorField.get(bottomSheet);

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setDraggable(false);

            bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Snaps the sheet back to expanded whenever a drag begins, so it cannot be
                    // pulled down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

        } catch (NoSuchFieldException e) {
            Timber.i(e);
        } catch (IllegalAccessException e) {
            Timber.i(e);
        }


    }


    /**
     * Computes the seconds until expiry, starts the progress animation and, when time remains,
     * ticks once per second on the UI thread until the sheet closes itself.
     */
    void setUpTimer(String offerExpiryTime, String timeFormat){
        try
        {
            SimpleDateFormat utcFormat = new SimpleDateFormat(timeFormat);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Offer expiry time is given in UTC

            SimpleDateFormat localFormat = new SimpleDateFormat(timeFormat);
            localFormat.setTimeZone(TimeZone.getDefault()); // Converting offer expire time UTC to local time

            // utcFormat fixes the instant from the UTC text. Formatting and re-parsing with
            // localFormat in the device zone gives back that same instant, so the difference with
            // new Date() is zone independent. Example: expiry 12:00:30Z with the clock at 12:00:00
            // UTC gives 30 seconds.
            final Date localDate = localFormat.parse(localFormat.format(utcFormat.parse(offerExpiryTime)));  // Expiry time converted to local time
            Timber.i("local time" + localDate);
            final Date currentTime = new Date(); // Current date and time.
            Timber.i("current time" + currentTime);

            // The millisecond difference is truncated to whole seconds; for example, 29 800 ms
            // gives 29. A past expiry gives zero or a negative value.
            final int time = (int) ((localDate.getTime() - currentTime.getTime()) / 1000L); // Getting the diff as milliseconds and converting it into seconds
            Timber.i("seconds diff" + time);

            // Non-daemon timer, so its thread lives until cancel is called.
            timer = new Timer(false);
            // Runs even when no time remains. A negative duration makes ObjectAnimator.setDuration
            // throw, and animateTimerProgress only logs that.
            animateTimerProgress(time);

            // With zero or negative seconds, no task is scheduled, so the sheet stays open without
            // a countdown.
            if(time > 0) {
                TimerTask timerTask = new TimerTask() {
                    int timeRemaining = time; // Seconds left, decremented every tick
                    @Override
                    public void run() {
                        try {
                            // getActivity() is null once the fragment is detached; the resulting
                            // exception is caught by the outer handler and the tick is skipped.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Decrements before testing. With 30 seconds, the first
                                        // tick shows 29, and the thirtieth tick reaches 0 and
                                        // closes the sheet, so the label shows 29 down to 1.
                                        timeRemaining--;
                                        if (timeRemaining <= 0) {
                                            applicationClass.getCab9Analytics().logBookingOfferEvent("app_booking_offer_dialog_expired",
                                                    String.valueOf(mPayload.getLocalId()));
                                            // Makes sure onDismiss shows the expiry toast, even if
                                            // an earlier read success had cleared the flag.
                                            isToastRequiredOnDismiss = true;
                                            timer.cancel();
                                            dismiss();
                                        } else {
                                            lblAcceptOfferTimer.setText(String.valueOf(timeRemaining));
                                        }
                                    }
                                    catch (Exception ex) {
                                        Timber.i(ex);
                                    }

                                }
                            });
                        } catch (Exception ex) {
                            Timber.i(ex);
                        }
                    }
                };
                // The first tick runs after one second, then every second at a fixed rate.
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            }


        }
        catch (Exception ex)
        {
            Timber.w(ex);
        }
    }

    /**
     * Animates the progress from its current value to a fixed maximum of 1000 over the given
     * seconds. A running animator is cancelled first so that two never compete.
     */
    private void animateTimerProgress(int secondsRemaining) {
        try {

            if(timerProgressAnimator!=null) {
                timerProgressAnimator.cancel();
            }

            timerProgressBar.setMax(1000);
            timerProgressAnimator = ObjectAnimator.ofInt(timerProgressBar, "progress", timerProgressBar.getProgress(), 1000);
            timerProgressAnimator.setDuration(secondsRemaining*1000L);
            // Auto-cancel stops any other animator on the same target and property when this one
            // starts.
            timerProgressAnimator.setAutoCancel(true);
            // With deceleration the bar fills faster at first and slower near the end, so it is
            // not linear with the seconds label.
            timerProgressAnimator.setInterpolator(new DecelerateInterpolator());
            timerProgressAnimator.start();

        } catch (Exception ex) {
            Timber.d(ex);
        }

    }

    /**
     * Fills every field from the payload. Each optional value either shows formatted text or hides
     * its view, and any exception stops the remaining updates and is only logged.
     */
    void loadBottomSheetData(BookingOfferPayload payload) {

        try {

            if(payload.getBookedDateTime()!=null) {
                // Needs an ISO-8601 value with an offset, and prints the time in that offset
                // rather than the device zone; a time of 14:05 at any offset shows "14:05".
                OffsetDateTime dateTime = OffsetDateTime.parse(payload.getBookedDateTime());
                lblBookingTime.setText(dateTime.format(DateTimeFormatter.ofPattern("HH:mm")));
            }


            // Minutes of one or more use the plural resource. A null or zero value shows the plain
            // word "Pickup", and the drop ETA below follows the same rule.
            if(payload.getPickupTime()!=null&& payload.getPickupTime()>=1){
                txtPickupEta.setText(StringUtils.getQuantityText(getContext(), R.plurals.pl_pickup_min_duration_label,
                        R.string.zero_min_pickup_duration_label, payload.getPickupTime()));
            } else {
                txtPickupEta.setText("Pickup");
            }

            if(payload.getEstimatedDuration()!=null && payload.getEstimatedDuration()>=1){
                txtDropEta.setText(StringUtils.getQuantityText(getContext(), R.plurals.pl_drop_off_min_duration_label,
                        R.string.zero_min_drop_off_duration_label, payload.getEstimatedDuration()));
            } else {
                txtDropEta.setText("Drop");
            }

            // Null, NaN or non-positive distances hide the view. Other values use Double's text
            // form, so 2.5 shows "2.5 mi" and 3 shows "3.0 mi".
            if(payload.getPickupDistance()!=null && !payload.getPickupDistance().isNaN()
                    &&  payload.getPickupDistance()>0) {
                txtPickupDistance.setText(payload.getPickupDistance() + " mi");
            }
            else {
                ViewUtils.gone(txtPickupDistance);
            }


            if(payload.getEstimatedDistance()!=null && !payload.getEstimatedDistance().isNaN()
             && payload.getEstimatedDistance()>0 ) {
                txtDropDistance.setText(payload.getEstimatedDistance() + " mi");
            }
            else {
                    ViewUtils.gone(txtDropDistance);
            }

            txtVehicleType.setText(payload.getVehicleTypeName());
            txtPickupLocation.setText(payload.getPickupStopSummary());



                // The commission appears only when the mobile-state flag allows it and the value
                // is positive. For example, 12.5 shows "£12.50", and String.format uses the device
                // locale for the decimal separator.
                if(applicationClass.getMobileState().getShowEstimatedCommissionOnOffer()) {
                    if(payload.getDriverCommission()!=null
                            && !payload.getDriverCommission().isNaN()
                            && payload.getDriverCommission()>0) {
                        final double commission = payload.getDriverCommission() ;
                        ViewUtils.show(txtCommission);
                        txtCommission.setText(getString(R.string.pound_symbol) + String.format("%.2f", commission)  );
                       } else {
                        ViewUtils.gone(txtCommission);
                    }

                }
                else {
                    ViewUtils.gone(txtCommission);
                }

                // The drop-off group appears only when the flag allows it and a summary exists.
                // When the flag is off, the via-stop views keep whatever visibility the layout
                // gives them.
                if(applicationClass.getMobileState().getShowDestinationOnOffer()) {

                    if(!StringUtils.isNullOrEmpty(payload.getDropoffStopSummary())) {
                        ViewUtils.show(dropLocationViews);
                        txtDropLocation.setText(payload.getDropoffStopSummary());
                    }
                    else {
                        ViewUtils.gone(dropLocationViews);
                    }

                    if(payload.getStops()>2) {
                        ViewUtils.show(txtNumberOfViaStops);
                        ViewUtils.show(imgVia);
                        // The first and last stops are pickup and drop-off, so 3 stops give "+1
                        // stop" and 5 give "+3 stops".
                        final int numberOfStops = payload.getStops() - 2; // stops other than the first and the last
                        txtNumberOfViaStops.setText("+" + (numberOfStops == 1 ? numberOfStops + " stop" : numberOfStops + " stops"));
                    }
                    else {
                        ViewUtils.gone(txtNumberOfViaStops);
                        ViewUtils.gone(imgVia);
                    }
                }
                else {
                    ViewUtils.gone(dropLocationViews);
                }




        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(isToastRequiredOnDismiss) {
            // Uses the application context so the toast does not depend on the fragment's activity
            // still being present.
            UIStyleUtils.showShortLengthToast(applicationClass,"Booking Offer has been expired");
        }
        dialog.cancel();
        if (timer != null) timer.cancel();
        mProgressDialog.dismiss();
        isRideStarted = false;
        stopSound();
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

    }

    /**
     * Styles both swipe configurations through their builder chains. Only a missing resource is
     * caught here; other exceptions reach init's handler.
     */
    void setSwipeButton() {
        try {
            swipeButtonSettings.setBackground(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_action))
                    .setGradientColor1(getActivity().getResources().getColor(R.color.color_swipe_gradient))
                    .setGradientColor2(getActivity().getResources().getColor(R.color.colorPrimary))
                    .setGradientColor2Width(60)
                    .setGradientColor3(getActivity().getResources().getColor(R.color.colorPrimary))
                    .setPostConfirmationDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_action));

            rideLaterButtonSettings.setBackground(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_later))
                    .setGradientColor1(getActivity().getResources().getColor(R.color.light_white))
                    .setGradientColor2(getActivity().getResources().getColor(R.color.gray_view))
                    .setGradientColor2Width(60)
                    .setGradientColor3(getActivity().getResources().getColor(R.color.gray_view))
                    .setPostConfirmationDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_later));
        }
        catch (Resources.NotFoundException ex) {
            Timber.i(ex);
        }
    }

    /**
     * Stores RideFlowDetails on the application class. Unlike navigateToRideFlow, it does not mark
     * the driver as on a ride or open any screen.
     */
    void setUpRideFlowDetails(BookingDetails bookingDetails) {
        try {
            rideFlowDetails = new RideFlowDetails(bookingDetails);
            applicationClass.setRideFlowDetails(rideFlowDetails);
        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    /**
     * Sets app-wide ride state, namely ride details, the on-ride flag and the current booking,
     * then opens the ride screen. It uses the running MainActivity directly, which must then be
     * this fragment's host, or otherwise relaunches it with type and bookingId extras.
     */
    void navigateToRideFlow(BookingDetails bookingDetails) {
        try {
            rideFlowDetails = new RideFlowDetails(bookingDetails);
            applicationClass.setRideFlowDetails(rideFlowDetails);
            applicationClass.setIsOnRide(true);
            applicationClass.getMobileState().setCurrentBooking(new CurrentBooking(bookingDetails));
            if (applicationClass.isMainActivityRunning()) {
                ((MainActivity)requireActivity()).openRideFlowScreen(bookingDetails.getId());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("type", "booking_offer_accepted");
                bundle.putString("bookingId",bookingDetails.getId());
                NotificationUtils.relaunchMainIntent(getActivity(), bundle);
            }
        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    /**
     * Closes the sheet before sending the request; the result arrives in
     * onBookingOfferActionSuccess or onBookingOfferActionFailure.
     */
    void rejectOffer() {
        dismiss();
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.show();
        bookingsAPIContract.bookingOfferAction(mAccessToken, mPayload.getOfferId(), offerRejected);
    }

    /**
     * Keeps the sheet open, because a successful accept may swap the buttons for start-later
     * instead of closing.
     */
    void acceptOffer() {
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.show();
        bookingsAPIContract.bookingOfferAction(mAccessToken, mPayload.getOfferId(), offerAccepted);
    }

    /**
     * Requires a known device location. It sends the location as text to checkDriverStart, and the
     * answer arrives in onCanDriverStart or onCanDriverStartError.
     */
    void startRide() {
        try {
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
            if (applicationClass.getLocation() != null) {
                final double srcLat = applicationClass.getLocation().getLatitude();
                final double srcLong = applicationClass.getLocation().getLongitude();
                    mProgressDialog.setMessage(getString(R.string.please_wait));
                    mProgressDialog.show();
                    bookingsAPIContract.checkDriverStart(
                            mAccessToken,
                            mPayload.getBookingId(),
                            String.valueOf(srcLat),
                            String.valueOf(srcLong));
            } else {
                UIStyleUtils.showBannerToast(requireContext(),getString(R.string.error_starting_ride));
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    /**
     * Shown when the driver is already "OnJob" or "Clearing" after accepting. "Done" closes the
     * sheet, while cancel or deny leave it open.
     */
    void showUserWarningDialog() {
        try {
            String alertMessage = getActivity().getString(R.string.accepted_offer_alert);
            UIStyleUtils.DialogActionCallBacks callbackActions = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    ModalBookingOfferFragment.this.dismiss();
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
            UIStyleUtils.showActionAlertDialog(getActivity(), "Alert", alertMessage, "Done", "", callbackActions);

        } catch (Exception ex) {
            Timber.i(ex);
        }
    }

    /**
     * The presenter interface requires this callback; this sheet takes no action on it, like the
     * other empty callbacks below.
     */
    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onFailureAPICall(String message) {
        try {
            mProgressDialog.dismiss();
            UIStyleUtils.showBannerToast(applicationClass, getActivity().getString(R.string.common_error_message));
            dismiss();
        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsList) {
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try {
            // Skips dismissing the progress dialog when its owner activity is gone or finishing.
            if(mProgressDialog.getOwnerActivity()!=null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            if(isRideStarted) {
                if(bookingDetails.getBookingStatus().equals("OnRoute")) {
                    dismiss();
                    navigateToRideFlow(bookingDetails);
                }
                else {
                    dismiss();
                }
            }

        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onBookingOfferActionSuccess(String action) {
        isToastRequiredOnDismiss = false;
        try {
            mProgressDialog.dismiss();
            // Reject success disables the reject button, logs a "Reject" action and closes the
            // sheet.
            if (action.equals(offerRejected)) {
                // Disabled so a second tap cannot resend the action while the sheet closes. The
                // sheet closed before the request, so its views may be unbound by now.
                if (flRejectOffer != null) flRejectOffer.setEnabled(false);
                applicationClass.getCab9Analytics().logOfferBookingActionEvent("Reject",
                        String.valueOf(mPayload.getLocalId()));
                dismiss();
            } else if (action.equals(offerAccepted)) {
                // Disabled so that a second tap cannot resend the accept.
                llAcceptOffer.setEnabled(false);
                isOfferAccepted = true;
                stopSound();
                // Drivers already "OnJob" or "Clearing" get the warning dialog instead of moving
                // on with this booking.
                if (!applicationClass.getMobileState().getDriverStatus().equals("OnJob") &&
                        !applicationClass.getMobileState().getDriverStatus().equals("Clearing")) {
                    // When the booking goes en route right after acceptance, the details are
                    // fetched with isRideStarted set, so onSuccessBookingDetails opens the ride
                    // flow. Otherwise the start-later button replaces the action buttons and the
                    // countdown stops, so expiry no longer closes the sheet.
                    if(mPayload.getBookingEnRouteAfterAccept()) {
                        isRideStarted = true;
                        mProgressDialog.setMessage(getString(R.string.please_wait));
                        mProgressDialog.show();
                        applicationClass.getCab9Analytics().logOfferBookingActionEvent("Accept",
                                String.valueOf(mPayload.getLocalId()));
                        bookingsAPIContract.fetchBookingDetails(mAccessToken,mPayload.getBookingId());
                    }
                    else {
                        btnStartRideLater.setVisibility(View.VISIBLE);
                        actionButtonLayout.setVisibility(View.GONE);
                        if(timer!=null) timer.cancel();
                    }

                } else {
                    showUserWarningDialog();
                }

            }

        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }



    @Override
    public void onBookingOfferActionFailure(String action, String message) {
        try {
            mProgressDialog.dismiss();
            if (!action.equals(offerRead)) {
                UIStyleUtils.showBannerToast(applicationClass, message);
                dismiss();
            }

        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onBookingStatusSuccess(String status) {
        try {
            mProgressDialog.dismiss();
            if (status.equals("EnRoute To Passenger")) {
                isRideStarted = true;
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.show();
                bookingsAPIContract.fetchBookingDetails(mAccessToken,mPayload.getBookingId());
            }
        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onCanDriverStart(boolean isCanStart) {
        try {
            if(mProgressDialog.getOwnerActivity()!=null && !mProgressDialog.getOwnerActivity().isFinishing()) { // To avoid crash while dismissing when activity is gone
                mProgressDialog.dismiss();
            }
            if (isCanStart) {
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.show();
                bookingsAPIContract.updateBookingStatus(mAccessToken, mPayload.getBookingId(), "EnRoute To Passenger");
            } else {
                showStartErrorDialog(getActivity(), "Booking Offers", getString(R.string.early_start_ride_msg), getString(R.string.title_ok));
            }
        }
        catch (Exception ex) {
            Timber.i(ex);
        }

    }

    @Override
    public void onCanDriverStartError() {
        try {
            if(mProgressDialog.getOwnerActivity()!=null && !mProgressDialog.getOwnerActivity().isFinishing()) { // To avoid crash while dismissing when activity is gone
                mProgressDialog.dismiss();
            }
            UIStyleUtils.showBannerToast(requireContext(),
                    getString(R.string.common_error_message));

        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onBookingStatusFailure(String error) {
        try {
            if(mProgressDialog.getOwnerActivity()!=null && !mProgressDialog.getOwnerActivity().isFinishing()) { // To avoid crash while dismissing when activity is gone
                mProgressDialog.dismiss();
            }
            UIStyleUtils.showBannerToast(requireContext(), error);
            dismiss();
        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onAddExpense(String response) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onFlagDownBookingFailure(String failResponse) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onSignatureUpload(String status) {

    }

    @Override
    public void onRatingPassenger(boolean isSuccess) {

    }

    @Override
    public void onDriverAcknowledge(String successOperation) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String successOperation) {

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

    /**
     * Raises the device's music stream to its maximum, with no volume UI because the flags are 0,
     * before starting the looping beep. This code does not restore the previous volume.
     */
    public void playSound() {
        try {

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }


        }
        catch (Exception ex) {
            Timber.i(ex);
        }
    }

    /**
     * Stops and releases the player only while it is playing, then clears the field so later calls
     * do nothing.
     */
    private void stopSound() {
        try {

            if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
        catch (Exception ex) {
            Timber.w(ex);
        }
    }
    /**
     * Builds a non-cancelable alert whose single button closes both the alert and this sheet. An
     * empty message or title is not set.
     */
    void showStartErrorDialog(Context context, String title, String message, String buttonTitle) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            if (!message.equals("")) {
                alertDialog.setMessage(message);
            }
            alertDialog.setCancelable(false).setPositiveButton(buttonTitle, (dialog, id) -> {
                            dialog.cancel();
                            dismiss();
                        });
            AlertDialog alert = alertDialog.create();
            if (!title.equals("")) {
                alert.setTitle(title);
            }
            // The custom title view replaces the standard title and shows the same text at size
            // 25.
            TextView txtMessage = new TextView(context);
            txtMessage.setText(title);
            txtMessage.setTextSize(25);
            alert.setCustomTitle(txtMessage);
            alert.show();
            // The button exists only after show(), so it is coloured after the dialog is shown.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        catch (Exception ex) {
            Timber.i(ex);
        }

    }

    @Override
    public void onDestroyView() {

        // Cancels the animator and drops its listeners before the view goes away, so it stops
        // driving the progress bar.
        if (timerProgressAnimator != null) {
            if(timerProgressAnimator.isRunning()) {
                timerProgressAnimator.cancel();
            }
            timerProgressAnimator.removeAllListeners();
        }
        timerProgressAnimator = null ;
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        // Stops the beep and the timer, removes the sheet callback and releases references. After
        // unbind, the bound view fields must not be used.
        stopSound();
        if (timer != null) timer.cancel();
        timer = null;
        swipeButtonSettings = null;
        rideLaterButtonSettings = null;
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
        bottomSheetCallback = null;
        bottomSheetBehavior = null;
        bookingsAPIContract = null;
        unbinder.unbind();
        super.onDestroy();
    }
}
