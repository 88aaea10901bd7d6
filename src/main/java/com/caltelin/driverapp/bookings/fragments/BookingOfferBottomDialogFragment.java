/*
 * Shows a booking offer from the "offerPayload" argument in an expanded bottom sheet, counts down
 * to the offer's expiry and loops a beep at full media volume until the sheet closes. Creating the
 * fragment fires a background call that marks the offer as read. Accept and Reject each start a
 * background task that reports LOADING, then SUCCESS or ERROR, to a handler on the main thread,
 * and that handler drives the buttons, the progress dialog, the timer and the sound. A successful
 * accept then shows an alert and closes, fetches the booking to open the ride flow, or swaps the
 * buttons for a start-later button. closeDialog and onDestroyView both stop the sound and the
 * timer, so every way out ends them.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.analytics.Cab9Analytics;
import com.caltelin.driverapp.common.models.Result;
import com.caltelin.driverapp.common.utils.ApiErrorHandler;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Response;

import timber.log.Timber;

public class BookingOfferBottomDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "booking_offer_dialog";

    /**
     * Shown by startOfferExpiryTimer and hidden by stopOfferExpiryTimer, so this container is
     * visible only while the countdown runs.
     */
    @BindView(R.id.fl_booking_offer_progress)
    FrameLayout flCountdownContainer;
    /**
     * Its maximum is the whole seconds left when the sheet opens, and each tick adds one to its
     * progress.
     */
    @BindView(R.id.pBar_booking_offer_timer)
    ProgressBar pBarOfferExpiryTimer;
    @BindView(R.id.lbl_accept_offer_timer)
    TextView lblOfferExpiryTimer;

    /**
     * Holds the accept and reject buttons; it is removed after a successful accept that does not
     * go en route, and flStartRideLaterLayout takes its place.
     */
    @BindView(R.id.button_layout)
    RelativeLayout actionButtonLayout;
    /**
     * The label's text also holds the reject confirmation state: "reject" means the first tap is
     * still to come, anything else means the next tap sends the rejection.
     */
    @BindView(R.id.lbl_reject_booking_offer)
    TextView lblRejectBookingOffer;
    @BindView(R.id.btnReject)
    FrameLayout flRejectOfferLayout;
    @BindView(R.id.btnAccept)
    LinearLayout llAcceptOfferLayout;
    @BindView(R.id.btnStartRideLater)
    FrameLayout flStartRideLaterLayout;

    /**
     * Read from the arguments in onCreate and may be null; in that case loadBookingOfferUI returns
     * at once, so neither the timer nor the sound starts.
     */
    private BookingOfferPayload mPayload;
    /**
     * Holds the token with its "Bearer " prefix, built once in onCreate; each task copies this
     * string when it is constructed.
     */
    private String mAccessToken;
    /**
     * Created in onViewCreated and nulled in onDestroyView; isProcessing checks for null so that
     * late task callbacks do nothing to it.
     */
    private ProgressDialog mProgressDialog;
    private MediaPlayer mOfferAlertPlayer;
    /**
     * Milliseconds left on the offer; updateExpiryTimer takes 1000 off each tick and closes the
     * sheet once it falls below 1000.
     */
    private long timeRemainingInMillis;

    /**
     * Non-null only while the countdown runs; stopOfferExpiryTimer clears every pending post on it
     * before dropping it.
     */
    private Handler mOfferExpiryHandler;
    /**
     * One Runnable instance is posted and posted again, so the handler keeps a single
     * self-rescheduling chain.
     */
    private final Runnable mOfferExpiryRunnable = this::updateExpiryTimer;
    /**
     * The last task of each kind is kept so that Utils.cancelTask can cancel it before a
     * replacement starts.
     */
    private AsyncUpdateAcceptStatusTask mAsyncAcceptTask;
    private AsyncUpdateRejectStatusTask mAsyncRejectTask;
    private AsyncFetchBookingDetailTask mAsyncBookingDetailTask;

    private ApplicationClass getApplicationInstance() {
        return (ApplicationClass) requireActivity().getApplication();
    }

    private Cab9Analytics getCab9Analytics() {
        return ((ApplicationClass) requireActivity().getApplication()).getCab9Analytics();
    }

    /**
     * The response handlers check this before touching views, because a task can finish after the
     * host activity has been destroyed.
     */
    protected boolean isActivityRunning() {
        FragmentActivity activity = getActivity();
        return (activity != null) && !activity.isDestroyed();
    }

    /**
     * Returns null before onCreate has read the payload, or when the arguments carried no payload.
     */
    public String getBookingId() {
        return (mPayload != null) ? mPayload.getBookingId() : null;

    }

    /**
     * The bundle is expected to hold a BookingOfferPayload under "offerPayload"; onCreate reads it
     * from there.
     */
    public static BookingOfferBottomDialogFragment newInstance(Bundle args) {
        BookingOfferBottomDialogFragment fragment = new BookingOfferBottomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.SignatureBottomSheetDialogStyle);

        mAccessToken = "Bearer " + getApplicationInstance().getAccessToken();
        mPayload = (BookingOfferPayload) requireArguments().getSerializable("offerPayload");
        // The read status is sent only when an offer id exists; the task reports nothing back and
        // logs any failure.
        if ((mPayload != null) && !StringUtils.isNullOrEmpty(mPayload.getOfferId())) {
            new AsyncUpdateReadStatusTask(this).execute(mPayload.getOfferId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_offer_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressDialog = new ProgressDialog(requireActivity());
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The cast is guarded; the sheet is forced open, cannot be dragged and ignores back and
        // outside taps, so it leaves only by accept, reject, start-later or expiry.
        if (getDialog() instanceof BottomSheetDialog) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);

            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            behavior.setDraggable(false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Wrapped so that a null payload, which makes getLocalId throw here, or an analytics
        // failure cannot stop the offer from loading.
        try {
            getCab9Analytics().logOfferDialogShownEvent("BookingOfferBottomDialogFragment", String.valueOf(mPayload.getLocalId()));
        } catch (Exception ignored) {
        }

        loadBookingOfferUI(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the animation style on the host activity's window attributes.
        requireActivity().getWindow().getAttributes().windowAnimations = R.style.BookingOfferDialogAnimation;
    }

    @Override
    public void onDestroyView() {

        // Stopping the progress dialog, the sound and the timer here ends them even when the view
        // goes away without closeDialog being called.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        stopAlertPlayer();
        stopOfferExpiryTimer();

        super.onDestroyView();
    }

    private void loadBookingOfferUI(View rootView) {
        if (mPayload == null) {
            return;
        }

        Typeface tfBold = UIStyleUtils.setBoldFontType(requireContext());
        Typeface tfSemiBold = UIStyleUtils.setSemiBoldFontType(requireContext());
        Typeface tfMedium = UIStyleUtils.setMediumFontType(requireContext());

        ((TextView) rootView.findViewById(R.id.lbl_booking_alert)).setTypeface(tfBold);

        Instant start = Instant.now();
        // An offer without an expiry counts as expired now.
        Instant end = StringUtils.isNullOrEmpty(mPayload.getExpires()) ? start : Instant.parse(mPayload.getExpires());
        Duration duration = Duration.between(start, end);
        // This can be zero or negative if the expiry is missing or already past. The first tick
        // then drops it below 1000 and closes the dialog straight away.
        this.timeRemainingInMillis = duration.toMillis();

        // toSeconds truncates: 45,600 ms gives 45, which becomes both the first label value and
        // the progress maximum.
        long timeInSecond = TimeUnit.MILLISECONDS.toSeconds(timeRemainingInMillis);
        Timber.d("Offer expires in -> " + timeInSecond + " second(s)");

        // The booking time label is filled only when an expiry string exists; it formats
        // getBookedDateTime as 24-hour HH:mm, and any parse failure leaves the label as inflated.
        if (!StringUtils.isNullOrEmpty(mPayload.getExpires())) {
            try {
                TextView txtOfferTime = rootView.findViewById(R.id.lbl_booking_time);
                txtOfferTime.setTypeface(tfSemiBold);
                OffsetDateTime dateTime = OffsetDateTime.parse(mPayload.getBookedDateTime());
                txtOfferTime.setText(DateTimeFormatter.ofPattern("HH:mm").format(dateTime));
            } catch (Exception ignored) {
            }
        }

        TextView txtOfferVehicleType = rootView.findViewById(R.id.txt_vehicle_type);
        txtOfferVehicleType.setTypeface(tfBold);
        txtOfferVehicleType.setText(mPayload.getVehicleTypeName());

        TextView txtDriverCommission = rootView.findViewById(R.id.txt_commission);
        // Commission appears only when the session allows it and the amount is positive; a null or
        // zero amount hides the view.
        if (SessionManager.getInstance(getApplicationInstance()).canShowOfferCommission()) {
            txtDriverCommission.setTypeface(tfBold);
            if ((mPayload.getDriverCommission() != null) && (mPayload.getDriverCommission() > 0)) {
                ViewUtils.show(txtDriverCommission);
                txtDriverCommission.setText(Utils.prefixCurrencySymbol(requireContext(), mPayload.getDriverCommission()));
            } else {
                ViewUtils.gone(txtDriverCommission);
            }
        } else {
            ViewUtils.gone(txtDriverCommission);
        }

        TextView txtPickupTime = rootView.findViewById(R.id.txt_pickup_eta);
        txtPickupTime.setTypeface(tfSemiBold);
        // A positive minute count goes through the plural resource; null or zero shows the literal
        // "Pickup".
        if ((mPayload.getPickupTime() != null) && (mPayload.getPickupTime() > 0)) {
            txtPickupTime.setText(StringUtils.getQuantityText(requireContext(), R.plurals.pl_pickup_min_duration_label, R.string.zero_min_pickup_duration_label, mPayload.getPickupTime()));
        } else {
            txtPickupTime.setText("Pickup");
        }

        TextView txtPickupDistance = rootView.findViewById(R.id.txt_pickup_distance);
        txtPickupDistance.setTypeface(tfSemiBold);
        // The distance is shown in its plain string form with " mi" appended, so 3.2 shows as "3.2
        // mi"; null or zero hides it.
        if ((mPayload.getPickupDistance() != null) && (mPayload.getPickupDistance() > 0)) {
            ViewUtils.show(txtPickupDistance);
            txtPickupDistance.setText(mPayload.getPickupDistance() + " mi");
        } else {
            ViewUtils.gone(txtPickupDistance);
        }

        TextView txtPickupAddress = rootView.findViewById(R.id.txt_pickup_location);
        txtPickupAddress.setTypeface(tfSemiBold);
        txtPickupAddress.setText(mPayload.getPickupStopSummary());

        Group grpDropViewGroup = rootView.findViewById(R.id.grp_drop_location_view);
        // The drop section needs both the session setting and a non-empty drop-off summary; if
        // either is missing, the whole group is removed.
        if (SessionManager.getInstance(getApplicationInstance()).canShowOfferDestination()) {
            if (!StringUtils.isNullOrEmpty(mPayload.getDropoffStopSummary())) {
                TextView txtDeliveryAddress = rootView.findViewById(R.id.txt_drop_location);
                txtDeliveryAddress.setTypeface(tfSemiBold);
                txtDeliveryAddress.setText(mPayload.getDropoffStopSummary());

                TextView txtDeliveryTime = rootView.findViewById(R.id.txt_drop_eta);
                txtDeliveryTime.setTypeface(tfSemiBold);
                if ((mPayload.getEstimatedDuration() != null) && (mPayload.getEstimatedDuration() > 0)) {
                    txtDeliveryTime.setText(StringUtils.getQuantityText(requireContext(), R.plurals.pl_pickup_min_duration_label, R.string.zero_min_pickup_duration_label, mPayload.getEstimatedDuration()));
                } else {
                    txtDeliveryTime.setText("Drop");
                }

                TextView txtDeliveryDistance = rootView.findViewById(R.id.txt_drop_distance);
                txtDeliveryDistance.setTypeface(tfSemiBold);
                if ((mPayload.getEstimatedDistance() != null) && (mPayload.getEstimatedDistance() > 0)) {
                    ViewUtils.show(txtDeliveryDistance);
                    txtDeliveryDistance.setText(mPayload.getEstimatedDistance() + " mi");
                } else {
                    ViewUtils.gone(txtDeliveryDistance);
                }

                // Stops beyond pickup and drop-off are shown as via stops
                TextView txvNoOfStops = rootView.findViewById(R.id.txt_number_of_via_stops);
                ImageView imvViaStops = rootView.findViewById(R.id.img_via);
                // Worked example: 4 stops gives "+2 stops" and 3 gives "+1 stop"; null or 2 or
                // fewer hides both the count and the icon.
                if ((mPayload.getStops() != null) && (mPayload.getStops() > 2)) {
                    ViewUtils.show(txvNoOfStops);
                    ViewUtils.show(imvViaStops);
                    txvNoOfStops.setTypeface(tfMedium);
                    int noOfStops = mPayload.getStops() - 2;
                    txvNoOfStops.setText("+" + noOfStops + ((noOfStops == 1) ? " stop" : " stops"));
                } else {
                    ViewUtils.gone(txvNoOfStops);
                    ViewUtils.gone(imvViaStops);
                }
            } else {
                ViewUtils.gone(grpDropViewGroup);
            }
        } else {
            ViewUtils.gone(grpDropViewGroup);
        }

        TextView lblAcceptBookingOffer = rootView.findViewById(R.id.lbl_accept_booking_offer);
        lblAcceptBookingOffer.setTypeface(tfMedium);
        lblRejectBookingOffer.setTypeface(tfMedium);
        // The first label shows the truncated seconds before the first tick replaces it.
        lblOfferExpiryTimer.setText(String.valueOf(timeInSecond));

        // Progress starts at 0 and counts up one per tick toward this maximum.
        pBarOfferExpiryTimer.setMax((int) timeInSecond);

        // The countdown and sound start only after every view is filled, and only when a payload
        // exists.
        startOfferExpiryTimer();
        startAlertPlayer();
    }

    /**
     * Used by the timer and by task callbacks that may run after state is saved, hence
     * dismissAllowingStateLoss; the sound and the timer stop first so nothing keeps running.
     */
    private void closeDialog() {
        stopAlertPlayer();
        stopOfferExpiryTimer();
        dismissAllowingStateLoss();
    }

    /**
     * Closes the sheet and then sends a local broadcast with "refresh_booking" under
     * "broadcast_intent" so that receivers reload bookings; the analytics call has its own try so
     * its failure cannot block this.
     */
    @OnClick(R.id.btnStartRideLater)
    void startRideLater() {
        try {
            getCab9Analytics().logOfferBookingActionEvent("Later", String.valueOf(mPayload.getLocalId()));
        } catch (Exception ignored) {
        }

        try {
            closeDialog();

            Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
            intent.putExtra("broadcast_intent", "refresh_booking");
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);

        } catch (Exception ex) {
            Timber.e(ex, "Failed to start ride later!");
        }
    }

    @OnClick(R.id.btnAccept)
    void onAcceptBookingOffer() {
        try {
            // Any earlier accept task is cancelled before a new one starts; the LOADING callback
            // from the new task then disables both buttons.
            Utils.cancelTask(mAsyncAcceptTask);
            mAsyncAcceptTask = new AsyncUpdateAcceptStatusTask(this);
            mAsyncAcceptTask.execute(mPayload.getOfferId());
        } catch (Exception ex) {
            Timber.e(ex, "Failed to accept offer!");
        }
    }

    @OnClick(R.id.btnReject)
    void onRejectBookingOffer() {
        try {
            // First tap asks for confirmation, second tap rejects
            if (lblRejectBookingOffer.getText().equals(getString(R.string.title_reject))) {
                lblRejectBookingOffer.setText(R.string.title_confirm);
            } else {
                Utils.cancelTask(mAsyncAcceptTask);
                mAsyncRejectTask = new AsyncUpdateRejectStatusTask(this);
                mAsyncRejectTask.execute(mPayload.getOfferId());
            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to reject offer!");
        }
    }

    private void startOfferExpiryTimer() {
        // Stopping first keeps at most one handler chain running; the first tick is posted with no
        // delay, so the first second comes off at once.
        stopOfferExpiryTimer();
        mOfferExpiryHandler = new Handler(Looper.getMainLooper());
        mOfferExpiryHandler.post(mOfferExpiryRunnable);
        ViewUtils.show(flCountdownContainer);
    }

    private void stopOfferExpiryTimer() {
        if (mOfferExpiryHandler != null) {
            mOfferExpiryHandler.removeCallbacksAndMessages(null);
            mOfferExpiryHandler = null;
        }

        ViewUtils.hide(flCountdownContainer);
    }

    /**
     * Worked example: starting at 45,600, the immediate first call leaves 44,600, shows 44 and
     * sets progress to 1; each second repeats this until a call leaves 600, which closes the sheet
     * about 44 seconds after it opened.
     */
    private void updateExpiryTimer() {
        timeRemainingInMillis -= 1000;
        // On expiry it logs analytics, shows a toast and closes; closeDialog stops the handler, so
        // no further tick is posted.
        if (timeRemainingInMillis < 1000) {
            try {
                getCab9Analytics().logBookingOfferEvent("app_booking_offer_dialog_expired", String.valueOf(mPayload.getLocalId()));
            } catch (Exception ignored) {
            }
            UIStyleUtils.showShortLengthToast(getApplicationInstance(), "Booking Offer has been expired");
            closeDialog();
        } else {
            lblOfferExpiryTimer.setText(String.valueOf(timeRemainingInMillis / 1000));
            pBarOfferExpiryTimer.setProgress(pBarOfferExpiryTimer.getProgress() + 1);
            // The chain goes on only through this repost; stopOfferExpiryTimer removes the pending
            // post to end it.
            mOfferExpiryHandler.postDelayed(mOfferExpiryRunnable, 1000);
        }
    }

    private void startAlertPlayer() {
        stopAlertPlayer();
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // Sets the media stream to its maximum with flag 0, so no volume UI appears, before the
        // beep starts.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        // The player is created prepared and loops until stopAlertPlayer stops and releases it.
        mOfferAlertPlayer = MediaPlayer.create(requireContext(), R.raw.beep);
        mOfferAlertPlayer.setLooping(true);
        mOfferAlertPlayer.start();
    }

    /**
     * The player is stopped only while playing, then released and nulled, so calling this again
     * does nothing.
     */
    private void stopAlertPlayer() {
        if (mOfferAlertPlayer != null) {
            if (mOfferAlertPlayer.isPlaying()) {
                mOfferAlertPlayer.stop();
            }
            mOfferAlertPlayer.release();
            mOfferAlertPlayer = null;
        }
    }

    /**
     * Shows or hides the modal progress dialog; the call does nothing once the activity is gone or
     * the view is destroyed and the dialog nulled.
     */
    private void isProcessing(boolean isProcessing) {
        if (isActivityRunning() && (mProgressDialog != null)) {
            if (isProcessing) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Called once with LOADING from onPreExecute and once with the outcome from onPostExecute.
     * LOADING shows progress and stops the timer and sound, so the offer cannot expire
     * mid-request.
     */
    private void onAcceptOfferResponse(Result<GenericBooleanResponse> result) {
        if (isActivityRunning()) {
            isProcessing(result.getStatus() == Result.Status.LOADING);
            // Both buttons are off during LOADING and after SUCCESS, and back on for ERROR,
            // although ERROR then closes the sheet.
            llAcceptOfferLayout.setEnabled((result.getStatus() != Result.Status.LOADING) && (result.getStatus() != Result.Status.SUCCESS));
            flRejectOfferLayout.setEnabled((result.getStatus() != Result.Status.LOADING) && (result.getStatus() != Result.Status.SUCCESS));
            if (result.getStatus() == Result.Status.LOADING) {
                stopOfferExpiryTimer();
                stopAlertPlayer();
            }
            if (result.getStatus() == Result.Status.SUCCESS) {
                try {
                    getCab9Analytics().logOfferBookingActionEvent("Accept", String.valueOf(mPayload.getLocalId()));
                } catch (Exception ignored) {
                }

                // When the driver status is "OnJob" or "Clearing", an alert with a single "Done"
                // button is shown and the sheet closes at once; the button's callback does nothing
                // beyond its super call.
                if (getApplicationInstance().getMobileState().getDriverStatus().equals("OnJob") || getApplicationInstance().getMobileState().getDriverStatus().equals("Clearing")) {
                    UIStyleUtils.showActionAlertDialog(requireActivity(),
                            "Alert",
                            getString(R.string.accepted_offer_alert),
                            "Done", "",
                            new UIStyleUtils.DialogActionCallBacks() {
                                @Override
                                public void onAgreed() {
                                    super.onAgreed();
                                }
                            });

                    closeDialog();
                } else {
                    // If the offer goes en route after accept, the booking is fetched and
                    // onBookingDetailResponse takes over; otherwise the start-later button
                    // replaces the action row, and the stopped timer leaves the sheet open until
                    // it is tapped.
                    if (mPayload.getBookingEnRouteAfterAccept()) {
                        Utils.cancelTask(mAsyncBookingDetailTask);
                        mAsyncBookingDetailTask = new AsyncFetchBookingDetailTask(this);
                        mAsyncBookingDetailTask.execute(mPayload.getBookingId());
                    } else {
                        ViewUtils.show(flStartRideLaterLayout);
                        ViewUtils.gone(actionButtonLayout);
                    }
                }
            } else if (result.getStatus() == Result.Status.ERROR) {
                // The message is the "message" field of a 500 body, the generic fallback text, or
                // the ApiErrorHandler text for an exception, as set by the task.
                String errorMessage = result.getErrorMessage();
                UIStyleUtils.showBannerToast(getApplicationInstance(), errorMessage);
                closeDialog();
            }
        }
    }

    /**
     * Follows the same button, progress, timer and sound handling as an accept, but SUCCESS and
     * ERROR both simply close the sheet.
     */
    private void onRejectOfferResponse(Result<GenericBooleanResponse> result) {
        if (isActivityRunning()) {
            isProcessing(result.getStatus() == Result.Status.LOADING);
            llAcceptOfferLayout.setEnabled((result.getStatus() != Result.Status.LOADING) && (result.getStatus() != Result.Status.SUCCESS));
            flRejectOfferLayout.setEnabled((result.getStatus() != Result.Status.LOADING) && (result.getStatus() != Result.Status.SUCCESS));
            if (result.getStatus() == Result.Status.LOADING) {
                stopOfferExpiryTimer();
                stopAlertPlayer();
            }
            if (result.getStatus() == Result.Status.SUCCESS) {
                try {
                    getCab9Analytics().logOfferBookingActionEvent("Reject", String.valueOf(mPayload.getLocalId()));
                } catch (Exception ignored) {
                }

                closeDialog();
            } else if (result.getStatus() == Result.Status.ERROR) {
                UIStyleUtils.showBannerToast(getApplicationInstance(), result.getErrorMessage());
                closeDialog();
            }
        }
    }

    /**
     * Only the progress dialog is touched here, not the buttons; the sheet closes after any
     * SUCCESS or ERROR.
     */
    private void onBookingDetailResponse(Result<BookingDetails> result) {
        if (isActivityRunning()) {
            isProcessing(result.getStatus() == Result.Status.LOADING);
            if (result.getStatus() == Result.Status.SUCCESS) {
                // The ride flow opens only for an "OnRoute" booking: directly when the host is a
                // running MainActivity, otherwise by relaunching the main screen with "type" and
                // "bookingId" arguments.
                if (result.getData().getBookingStatus().equals("OnRoute")) {
                    if (getApplicationInstance().isMainActivityRunning() && (requireActivity() instanceof MainActivity)) {
                        ((MainActivity) requireActivity()).openRideFlowScreen(result.getData().getId());
                    } else {
                        Bundle notificationArgs = new Bundle();
                        notificationArgs.putString("type", "booking_offer_accepted");
                        notificationArgs.putString("bookingId", result.getData().getId());
                        NotificationUtils.relaunchMainIntent(getActivity(), notificationArgs);
                    }
                } else {
                    Timber.e("Closing offer without redirecting to Cab9Go!");
                }

                closeDialog();
            } else if (result.getStatus() == Result.Status.ERROR) {
                UIStyleUtils.showBannerToast(getApplicationInstance(), result.getErrorMessage());
                closeDialog();
            }
        }
    }

    /**
     * Needs no callbacks: it copies the token and API service at construction and holds no
     * reference to the fragment afterwards; failures are only logged.
     */
    private static final class AsyncUpdateReadStatusTask extends AsyncTask<String, Void, Void> {

        private final String accessToken;
        private final BookingsAPIInterface apiService;

        AsyncUpdateReadStatusTask(BookingOfferBottomDialogFragment context) {
            this.accessToken = context.mAccessToken;
            this.apiService = context.getApplicationInstance().getRetrofitInstance(BookingsAPIInterface.class);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // params[0] is the offer id, sent as a request body with the single key "offerId".
                String offerId = params[0];
                Map<String, Object> payload = new HashMap<>();
                payload.put("offerId", offerId);

                apiService.bookingOfferRead(accessToken, payload).execute();
            } catch (Exception ex) {
                Timber.e(ex, "Failed to update offer read status!");
            }
            return null;
        }
    }

    /**
     * Static with a weak reference, so a pending request does not keep the fragment alive; both
     * callbacks are skipped once the fragment has been collected.
     */
    private static final class AsyncUpdateAcceptStatusTask extends AsyncTask<String, Void, Result<GenericBooleanResponse>> {

        private final String accessToken;
        private final BookingsAPIInterface apiService;
        private final WeakReference<BookingOfferBottomDialogFragment> uiRef;

        AsyncUpdateAcceptStatusTask(BookingOfferBottomDialogFragment context) {
            this.uiRef = new WeakReference<>(context);
            this.accessToken = context.mAccessToken;
            this.apiService = context.getApplicationInstance().getRetrofitInstance(BookingsAPIInterface.class);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (uiRef.get() != null) {
                uiRef.get().onAcceptOfferResponse(Result.loading());
            }
        }

        @Override
        protected Result<GenericBooleanResponse> doInBackground(String... params) {
            try {
                String offerId = params[0];
                Map<String, Object> payload = new HashMap<>();
                payload.put("offerId", offerId);

                // Runs synchronously on the background thread. A 2xx gives success with the body;
                // a 500 with an error body gives the JSON "message"; any other status gives the
                // generic message; any exception, including a JSON parse failure or a missing
                // "message", goes through ApiErrorHandler.
                Response<GenericBooleanResponse> response = apiService.bookingOfferAccept(accessToken, payload).execute();
                if (response.isSuccessful()) {
                    return Result.success(response.body());
                } else if (response.code() == 500) {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        return Result.error(new IllegalArgumentException(jsonObject.getString("message")));
                    }
                }
                return Result.error(new IllegalArgumentException("Something went wrong!"));

            } catch (Exception ex) {
                Timber.e(ex, "Failed to update offer read status!");
                return Result.error(new IllegalArgumentException(ApiErrorHandler.getErrorMessage(ex)));
            }
        }

        @Override
        protected void onPostExecute(Result<GenericBooleanResponse> result) {
            super.onPostExecute(result);
            if (uiRef.get() != null) {
                uiRef.get().onAcceptOfferResponse(result);
            }
        }
    }

    /**
     * Works like the accept task, calling bookingOfferReject and mapping the response to a result
     * the same way.
     */
    private static final class AsyncUpdateRejectStatusTask extends AsyncTask<String, Void, Result<GenericBooleanResponse>> {

        private final String accessToken;
        private final BookingsAPIInterface apiService;
        private final WeakReference<BookingOfferBottomDialogFragment> uiRef;

        AsyncUpdateRejectStatusTask(BookingOfferBottomDialogFragment context) {
            this.uiRef = new WeakReference<>(context);
            this.accessToken = context.mAccessToken;
            this.apiService = context.getApplicationInstance().getRetrofitInstance(BookingsAPIInterface.class);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (uiRef.get() != null) {
                uiRef.get().onRejectOfferResponse(Result.loading());
            }
        }

        @Override
        protected Result<GenericBooleanResponse> doInBackground(String... params) {
            try {
                String offerId = params[0];
                Map<String, Object> payload = new HashMap<>();
                payload.put("offerId", offerId);

                // The mapping matches accept: 2xx gives success, a 500 with a body gives its
                // "message", other statuses give the generic text, and exceptions go through
                // ApiErrorHandler.
                Response<GenericBooleanResponse> response = apiService.bookingOfferReject(accessToken, payload).execute();
                if (response.isSuccessful()) {
                    return Result.success(response.body());
                } else if (response.code() == 500) {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        return Result.error(new IllegalArgumentException(jsonObject.getString("message")));
                    }
                }
                return Result.error(new IllegalArgumentException("Something went wrong!"));

            } catch (Exception ex) {
                Timber.e(ex, "Failed to update offer read status!");
                return Result.error(new IllegalArgumentException(ApiErrorHandler.getErrorMessage(ex)));
            }
        }

        @Override
        protected void onPostExecute(Result<GenericBooleanResponse> result) {
            super.onPostExecute(result);
            if (uiRef.get() != null) {
                uiRef.get().onRejectOfferResponse(result);
            }
        }
    }

    /**
     * Fetches the booking after an en-route accept, sending its id under "bookingId".
     */
    private static final class AsyncFetchBookingDetailTask extends AsyncTask<String, Void, Result<BookingDetails>> {

        private final String accessToken;
        private final BookingsAPIInterface apiService;
        private final WeakReference<BookingOfferBottomDialogFragment> uiRef;

        AsyncFetchBookingDetailTask(BookingOfferBottomDialogFragment context) {
            this.uiRef = new WeakReference<>(context);
            this.accessToken = context.mAccessToken;
            this.apiService = context.getApplicationInstance().getRetrofitInstance(BookingsAPIInterface.class);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (uiRef.get() != null) {
                uiRef.get().onBookingDetailResponse(Result.loading());
            }
        }

        @Override
        protected Result<BookingDetails> doInBackground(String... params) {
            try {
                String bookingId = params[0];
                Map<String, Object> payload = new HashMap<>();
                payload.put("bookingId", bookingId);

                Response<BookingDetails> response = apiService.getBookingDetails(accessToken, payload).execute();
                if (response.isSuccessful()) {
                    return Result.success(response.body());
                } else {
                    return Result.error(new IllegalArgumentException(response.message()));
                }
            } catch (Exception ex) {
                Timber.e(ex, "Failed to update offer read status!");
                return Result.error(new IllegalArgumentException(ApiErrorHandler.getErrorMessage(ex)));
            }
        }

        @Override
        protected void onPostExecute(Result<BookingDetails> result) {
            super.onPostExecute(result);
            // The weak reference is checked on each use, and the handler then checks the activity
            // again before touching views.
            if (uiRef.get() != null) {
                uiRef.get().onBookingDetailResponse(result);
            }
        }
    }
}
