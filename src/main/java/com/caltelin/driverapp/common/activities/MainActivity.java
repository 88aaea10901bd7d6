/*
 * Ties together three hosted fragments, two presenters and two local broadcast receivers. onCreate
 * adds the home fragment, or finds it after recreation, then registers the receivers, observes
 * handed-over offers, queues push-token registration, requests the mobile state and handles the
 * launch extras. onDestroy undoes the registrations. Every mobile-state reply flows through
 * onSuccessInitialState into applyDriverState and updateShiftSheet, so broadcasts, new intents and
 * finished web jobs all converge on refreshMobileState. The job pool fragment is created on first
 * selection and then shown or hidden next to home. The web job fragment, when present under its
 * tag, takes precedence for back presses, activity results and the active-fragment check.
 */
package com.caltelin.driverapp.common.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.HistoryBookingsListActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.fragments.JobPoolFragment;
import com.caltelin.driverapp.bookings.fragments.ModalBookingOfferFragment;
import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.cab9go.Cab9GoWebFragment;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.caltelin.driverapp.common.models.BookingOfferInterfaceModel;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.services.OfflineLocationTrackerService;
import com.caltelin.driverapp.common.services.UpdateFirebaseTokenWorker;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;
import timber.log.Timber;

/**
 * Main screen after login. It hosts the home map (HomeFragment), the job pool (JobPoolFragment)
 * and the Cab9Go web job (Cab9GoWebFragment), keeps the driver's mobile state fresh, shows the
 * shift sheet and booking offers, opens the ride flow, and reacts to the app broadcasts that push
 * handling and the other screens send while it lives.
 */
public class MainActivity extends BaseActivity implements CommonPresenter.viewInteract, DriverStatePresenter.viewInteract {

    /**
     * The action appBroadcastReceiver is registered for in onCreate.
     */
    private static final String APP_BROADCAST = "com.hertsexecutive.androidApp.driverapp.broadcast";
    /**
     * Tags let onCreate find fragments the FragmentManager restored after recreation, instead of
     * adding duplicates.
     */
    private static final String TAG_HOME = "home_fragment";
    private static final String TAG_JOB_POOL = "job_pool_fragment";
    /**
     * Under this tag a new offer sheet finds and dismisses the previous one.
     */
    private static final String TAG_MODAL_OFFER = "modal_booking_offer";
    /**
     * Badge names setBookingBadgeCount switches on; any other name changes nothing.
     */
    private static final String BADGE_JOB_POOL = "job pool";
    private static final String BADGE_CHAT = "chat";
    /**
     * Request code HomeFragment uses when it opens the draw-over-apps settings from this activity.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 177;
    /**
     * Preference keys the badge counts are stored under by SharedPreferencesRepository, and the
     * overlay denial it reads in isOverlayPermissionDenied().
     */
    private static final String PREF_JOB_POOL_BOOKING_COUNT = "job_pool_booking_count";
    private static final String PREF_UNSEEN_CHAT_COUNT = "unseen_chat_count";
    private static final String PREF_OVERLAY_PERMISSION_DENIED = "isOverlayPermissionDenied";

    /**
     * Never null after onCreate, which either finds the restored fragment or creates and commits
     * one.
     */
    private HomeFragment homeFragment;
    /**
     * Null until the job pool is first shown, unless the FragmentManager restored it.
     */
    private JobPoolFragment jobPoolFragment;
    private CommonPresenter commonPresenter;
    private DriverStatePresenter driverStatePresenter;
    private SharedPreferencesRepository mPreferencesRepo;

    private TextView tabHome;
    private TextView tabJobPool;
    private TextView badgeJobPool;
    private TextView badgeChat;

    /**
     * Built on the first openBottomSheet and reused after that; updateShiftSheet does nothing
     * while it is null.
     */
    private BottomSheetDialog shiftSheet;
    /**
     * The last status HomeFragment reported, kept so the sheet can be refreshed whenever it is
     * shown again.
     */
    private boolean isOnBreakSheet;
    private boolean isOnAllocationBreak;
    /**
     * The shift end as local HH:mm text; null until onSuccessShiftEndTime runs.
     */
    private String shiftEndTime;
    /**
     * Set when the job pool is selected before its view exists; onResumeFragments loads it then.
     */
    private boolean isJobPoolSetUpPending;

    /**
     * Registered from onCreate to onDestroy, so it also runs while this screen is stopped in the
     * background.
     */
    private final BroadcastReceiver appBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "broadcast_intent" shape is for this screen. The "action" and "intent"
            // shapes without it go to the job pool and the ride screen.
            String broadcastIntent = intent.getStringExtra("broadcast_intent");
            if (broadcastIntent == null) {
                return;
            }
            Timber.d("Main broadcast received: " + broadcastIntent);
            switch (broadcastIntent) {
                case "refresh_mobile_state":
                case "refresh_booking":
                case "booking_cancelled":
                    // These three cases only fetch the state again; the reply then updates the
                    // home screen and the sheet.
                    refreshMobileState();
                    break;
                case "main_activity_refresh":
                    // An unallocated booking's offer sheet is closed if it is still showing.
                    if ("unallocated".equals(intent.getStringExtra("action"))) {
                        removeOfferDialogSafely(intent.getStringExtra("bookingId"));
                    }
                    refreshMobileState();
                    break;
                case "shift_closed":
                    // Push handling has already set the stored status to Offline.
                    if (shiftSheet != null) {
                        shiftSheet.dismiss();
                    }
                    // No fetch is needed, because applyDriverState works from the state already
                    // stored.
                    applyDriverState();
                    break;
                case "update_chat_count":
                    // The count is set to 1, not increased, so repeated broadcasts leave the badge
                    // at 1.
                    setBookingBadgeCount(BADGE_CHAT, 1);
                    break;
                case "refresh_login":
                    // ApplicationService has renewed the login: the web job reloads with the new token.
                    if (getActiveFragment() instanceof Cab9GoWebFragment) {
                        ((Cab9GoWebFragment) getActiveFragment()).onRefreshLoginResponse(getApplicationInstance().getLoginResponseData());
                    }
                    break;
            }
        }
    };

    /**
     * The action menu has cleared the login; the location tracking stops and the login screen
     * replaces every screen.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both location services are stopped before the login screen starts.
            stopService(new Intent(getApplicationContext(), OfflineLocationTrackerService.class));
            stopService(new Intent(getApplicationContext(), ApplicationService.class));
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, not only this one.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both presenters get this activity as context and as view, so their replies arrive in the
        // viewInteract methods below.
        mPreferencesRepo = getApplicationInstance().getSharedPrefsInstance();
        commonPresenter = new CommonPresenter(this, this, getApplicationInstance());
        driverStatePresenter = new DriverStatePresenter(this, this, getApplicationInstance());

        tabHome = findViewById(R.id.tab_home);
        tabJobPool = findViewById(R.id.tab_job_pool);
        badgeJobPool = findViewById(R.id.badge_job_pool);
        badgeChat = findViewById(R.id.badge_chat);
        tabHome.setOnClickListener(v -> showHome());
        tabJobPool.setOnClickListener(v -> showJobPool());
        // The bookings tab opens a separate history screen in its "upcoming" mode instead of
        // switching fragments here.
        findViewById(R.id.tab_bookings).setOnClickListener(v -> startActivity(
                new Intent(this, HistoryBookingsListActivity.class).putExtra("type", "upcoming")));
        // Tapping the message badge marks the messages as seen.
        badgeChat.setOnClickListener(v -> setBookingBadgeCount(BADGE_CHAT, 0));

        // The socket, web job and payment reports send the driver id, which only the login
        // response carries.
        LoginResponse loginResponse = getApplicationInstance().getLoginResponseData();
        // Without a stored login response, the driver id keeps whatever value it had before.
        if (loginResponse != null) {
            getApplicationInstance().setDriverId(loginResponse.getDriverId());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation both fragments are looked up by tag; jobPoolFragment stays null if it
        // was never added.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        jobPoolFragment = (JobPoolFragment) fragmentManager.findFragmentByTag(TAG_JOB_POOL);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
            // commitNow attaches the fragment before updateTabs and getActiveFragment run just
            // below.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, homeFragment, TAG_HOME)
                    .commitNow();
        }
        updateTabs();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(appBroadcastReceiver, new IntentFilter(APP_BROADCAST));
        broadcastManager.registerReceiver(logoutReceiver, new IntentFilter("Logout"));
        // Recorded on the application instance and cleared again in onDestroy.
        getApplicationInstance().setMainActivityBroadcastRegistered(true);
        // Offers the older push service hands over while this screen lives; the observer goes
        // with this screen's lifecycle.
        BookingOfferInterfaceModel.getInstance().observe(this, this::showModalBookingOffer);

        registerPushToken();
        refreshMobileState();
        // A recreated screen has handled its extras already.
        if (savedInstanceState == null) {
            handleIntentExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras instead of the launch ones.
        setIntent(intent);
        // Brought forward after a ride or an offer elsewhere: the driver's status may have changed.
        refreshMobileState();
        handleIntentExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts stored by push handling while this screen was not running.
        setBookingBadgeCount(BADGE_JOB_POOL, mPreferencesRepo.getIntValue(PREF_JOB_POOL_BOOKING_COUNT));
        setBookingBadgeCount(BADGE_CHAT, mPreferencesRepo.getIntValue(PREF_UNSEEN_CHAT_COUNT));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The view check is repeated because the fragment may still have no view at this resume.
        // The flag then stays set until a later resume finds one.
        if (isJobPoolSetUpPending && jobPoolFragment != null && jobPoolFragment.getView() != null) {
            // Cleared before the call, so one pending selection leads to one setUpFragment.
            isJobPoolSetUpPending = false;
            jobPoolFragment.setUpFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // The same manager and receiver objects as in onCreate are used, which unregistering
        // requires.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(appBroadcastReceiver);
        broadcastManager.unregisterReceiver(logoutReceiver);
        getApplicationInstance().setMainActivityBroadcastRegistered(false);
        if (shiftSheet != null) {
            // Dismissing the sheet here keeps its window from outliving the activity.
            shiftSheet.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Extras come from a tapped notification (through the splash or login screen), from an offer
     * accepted on another screen (NotificationUtils.relaunchMainIntent), or from the older push
     * service ("notification_intent").
     */
    private void handleIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A bundle under "notification_intent" takes priority, and "type" is then ignored.
        Bundle offerBundle = extras.getBundle("notification_intent");
        if (offerBundle != null) {
            showModalBookingOffer(offerBundle);
            return;
        }
        String type = extras.getString("type");
        if (type == null) {
            return;
        }
        switch (type) {
            case "NEW_BOOKING_OFFER":
                // The splash screen dropped the stored copy; an offer already expired is
                // reported instead of shown.
                showBookingOfferDialogWithExpiryCheck(extras.getString("payload"), true);
                break;
            case "booking_offer_accepted":
                openRideFlowScreen(extras.getString("bookingId"));
                break;
            case "NEW_BIDDING":
                // A new bidding opens the job pool tab; an unknown type does nothing.
                showJobPool();
                break;
        }
    }

    /**
     * Sends this device's push token to the server once per process, so pushes reach the driver
     * who has just logged in. UpdateFirebaseTokenWorker keeps the token and marks it sent.
     */
    private void registerPushToken() {
        // When the flag on the application instance is already set, no token request is made.
        if (getApplicationInstance().isIsFCMTokenUpdated()) {
            return;
        }
        try {
            // getToken is asynchronous. Only a successful lookup queues the worker; a failed one
            // does nothing here.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                    WorkManager.getInstance(getApplicationContext())
                            .enqueue(UpdateFirebaseTokenWorker.createRequest(token)));
        } catch (Exception e) {
            // This catches only exceptions thrown while setting up the request, not the lookup's
            // own failure, which reports through its task.
            Timber.w(e);
        }
    }

    private void refreshMobileState() {
        String accessToken = getApplicationInstance().getAccessToken();
        // Without an access token nothing is fetched, and the screen keeps the last stored state.
        if (accessToken != null) {
            commonPresenter.getInitialState(accessToken);
        }
    }

    /**
     * Brings the home screen in line with the stored driver status, as HomeFragment does when it
     * resumes: the shift timer and status views, and which location service runs.
     */
    private void applyDriverState() {
        MobileState state = getApplicationInstance().getMobileState();
        // Broadcasts and replies can reach this while HomeFragment is not attached, so nothing is
        // touched then.
        if (state == null || homeFragment == null || !homeFragment.isAdded()) {
            return;
        }
        // Whether ApplicationService is running decides which branch has work to do. Each branch
        // starts or stops tracking only when that would change something.
        boolean isServiceRunning = FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, this);
        if ("Offline".equals(state.getDriverStatus())) {
            homeFragment.updateUIOnDriverStatusChange("Offline");
            // stopLocationService hands tracking back to the offline service.
            if (isServiceRunning) {
                homeFragment.stopLocationService();
            }
        } else {
            // startChronometer also refreshes the status views for the stored status.
            homeFragment.startChronometer(state.getCurrentShift() != null ? state.getCurrentShift().getShiftStart() : null);
            if (!isServiceRunning) {
                homeFragment.startLocationTrackingService(true);
            }
        }
    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        // CommonPresenter has stored the new state in ApplicationClass.
        applyDriverState();
        updateShiftSheet();
    }

    @Override
    public void onFailureInitialState() {
        // A failure leaves the screen as it was; nothing retries here.
        Timber.w("Mobile state could not be refreshed");
    }

    /**
     * The geocoding callbacks of CommonPresenter.viewInteract are not used by this screen and are
     * left empty.
     */
    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {
    }

    @Override
    public void onGooglePredictionsFailure(String errorMessage) {
    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {
    }

    //region Tabs and hosted fragments

    private void showHome() {
        // show and hide keep both fragments and their state alive instead of replacing one with
        // the other.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(homeFragment);
        if (jobPoolFragment != null) {
            transaction.hide(jobPoolFragment);
        }
        // commitNow applies the visibility change before updateTabs reads it.
        transaction.commitNow();
        updateTabs();
    }

    private void showJobPool() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(homeFragment);
        if (jobPoolFragment == null) {
            // Created only on first selection; a fragment restored in onCreate is shown instead.
            jobPoolFragment = JobPoolFragment.newInstance();
            transaction.add(R.id.fragment_container, jobPoolFragment, TAG_JOB_POOL);
        } else {
            transaction.show(jobPoolFragment);
        }
        transaction.commitNow();
        // setUpFragment loads the list into the fragment's views, which exist only once the
        // fragment has got past onCreateView.
        if (jobPoolFragment.getView() != null) {
            jobPoolFragment.setUpFragment();
        } else {
            isJobPoolSetUpPending = true;
        }
        // The driver now sees the new jobs.
        setBookingBadgeCount(BADGE_JOB_POOL, 0);
        // The stored count is cleared too, so the next onResume does not bring the badge back.
        mPreferencesRepo.setJobPoolBookingCount(0);
        updateTabs();
    }

    private void updateTabs() {
        // While the web job fragment is open, getActiveFragment returns it, so the home tab is
        // drawn at full alpha. The unselected tab is dimmed to 0.6.
        boolean isJobPoolShown = getActiveFragment() == jobPoolFragment && jobPoolFragment != null;
        tabHome.setAlpha(isJobPoolShown ? 0.6f : 1f);
        tabJobPool.setAlpha(isJobPoolShown ? 1f : 0.6f);
    }

    /**
     * The fragment the driver sees: the Cab9Go web job when open, else the selected tab.
     */
    public Fragment getActiveFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // It is looked up on each call rather than kept in a field, so a removed web job fragment
        // is never returned.
        Fragment cab9GoWebFragment = fragmentManager.findFragmentByTag(Cab9GoWebFragment.TAG);
        if (cab9GoWebFragment != null) {
            return cab9GoWebFragment;
        }
        // isAdded and isHidden rule out a job pool that exists but is not attached, or is hidden
        // behind home.
        if (jobPoolFragment != null && jobPoolFragment.isAdded() && !jobPoolFragment.isHidden()) {
            return jobPoolFragment;
        }
        return homeFragment;
    }

    /**
     * Shows a count on the badge of the given name ("job pool" or "chat"); 0 hides it. The chat
     * count is also stored, so a cleared badge stays cleared.
     */
    public void setBookingBadgeCount(String badgeName, int count) {
        if (BADGE_JOB_POOL.equals(badgeName)) {
            // Unlike the chat count, the job pool count is not stored here; showJobPool clears the
            // stored one itself.
            badgeJobPool.setText(String.valueOf(count));
            badgeJobPool.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else if (BADGE_CHAT.equals(badgeName)) {
            mPreferencesRepo.setUnseenChatCount(count);
            badgeChat.setText(getString(R.string.main_unread_messages, count));
            badgeChat.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void removeCab9GoWebFragment() {
        Fragment cab9GoWebFragment = getSupportFragmentManager().findFragmentByTag(Cab9GoWebFragment.TAG);
        if (cab9GoWebFragment != null) {
            // commitAllowingStateLoss lets the removal go ahead after the state has been saved.
            // Such a removal can then be missing from the restored state.
            getSupportFragmentManager().beginTransaction()
                    .remove(cab9GoWebFragment)
                    .commitAllowingStateLoss();
        }
        updateTabs();
    }

    /**
     * The web page could not be used (load error or destroyed page).
     */
    public void onCab9GoWebError() {
        removeCab9GoWebFragment();
    }

    /**
     * The job finished on the web page; the driver's status has changed on the server.
     */
    public void onCab9GoJobCompletedEvent() {
        removeCab9GoWebFragment();
        refreshMobileState();
    }

    /**
     * Same removal as on an error, but without fetching the state again.
     */
    public void closeCab9GoWebFragment() {
        removeCab9GoWebFragment();
    }

    @Override
    public void onBackPressed() {
        Fragment activeFragment = getActiveFragment();
        if (activeFragment instanceof Cab9GoWebFragment) {
            // The web page decides; it answers with navigateBack when it is done.
            ((Cab9GoWebFragment) activeFragment).goBack();
        } else if (activeFragment == jobPoolFragment && jobPoolFragment != null) {
            // Back from the job pool returns to home instead of leaving the screen.
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canDrawOverlays exists from API 23, hence the version check.
        if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A refusal is remembered, so HomeFragment does not open the settings again.
            mPreferencesRepo.setBooleanValue(PREF_OVERLAY_PERMISSION_DENIED, !Settings.canDrawOverlays(this));
        }
        // The card reader reports checkout and login to the activity it was started from.
        Fragment cab9GoWebFragment = getSupportFragmentManager().findFragmentByTag(Cab9GoWebFragment.TAG);
        // Every result, the overlay request included, is passed on to the web job fragment when it
        // is present.
        if (cab9GoWebFragment != null) {
            cab9GoWebFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion

    //region Ride flow and booking offers

    /**
     * Opens the ride screen for the booking. The ride details are the ones stored for that
     * booking; when none are stored its details are fetched first, and HomeFragment's
     * onSuccessBookingDetails stores them and calls back here.
     */
    public void openRideFlowScreen(String bookingId) {
        RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
        // Objects.equals also matches two null ids, and the stored details are then opened.
        if (rideFlowDetails != null && Objects.equals(rideFlowDetails.getId(), bookingId)) {
            Intent rideFlowIntent = new Intent(this, RideFlowActivity.class);
            rideFlowIntent.putExtra("bookings", rideFlowDetails);
            startActivity(rideFlowIntent);
        } else if (bookingId != null) {
            // Reached only with a non-null id that has no matching stored details, so a null id
            // with none stored does nothing. The progress view is shown before the request starts.
            UIStyleUtils.getInstance().showProgressingView(this);
            // HomeFragment is this presenter's view, so the reply goes to it rather than to this
            // activity.
            new BookingsAPIPresenter(this, homeFragment, getApplicationInstance())
                    .fetchBookingDetails(getApplicationInstance().getAccessToken(), bookingId);
        }
    }

    /**
     * Shows an offer handed over by the older push service (BookingOfferInterfaceModel, or the
     * "notification_intent" extra). Its bundle carries the fields one by one; they are put into a
     * BookingOfferPayload so the offer sheet can read them under "offerPayload".
     */
    private void showModalBookingOffer(Bundle data) {
        if (data == null) {
            return;
        }
        try {
            // A bundle may already carry a whole payload; the separate fields are read only when
            // it does not.
            BookingOfferPayload payload = (BookingOfferPayload) data.getSerializable("offerPayload");
            if (payload == null) {
                payload = new BookingOfferPayload();
                payload.setOfferId(data.getString("offerId"));
                payload.setBookingId(data.getString("bookingId"));
                payload.setExpires(data.getString("expires"));
                // Missing int and double fields read as 0 and 0.0 from the bundle.
                payload.setPickupTime(data.getInt("PickupTime"));
                payload.setPickupDistance(data.getDouble("PickupDistance"));
                // Not in that bundle: such an offer waits to be started later (false).
                payload.setBookingEnRouteAfterAccept(data.getBoolean("IsBookingEnRouteAfterAccept"));
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment previousOffer = fragmentManager.findFragmentByTag(TAG_MODAL_OFFER);
            // Only one offer sheet is kept. The older one is dismissed with state loss allowed,
            // since this can run after the state has been saved.
            if (previousOffer instanceof DialogFragment) {
                ((DialogFragment) previousOffer).dismissAllowingStateLoss();
            }
            ModalBookingOfferFragment.newInstance(NotificationUtils.createBookingOfferBundle(payload))
                    .show(fragmentManager, TAG_MODAL_OFFER);
        } catch (Exception e) {
            // A sheet cannot be shown once the screen has saved its state.
            Timber.w(e);
        }
    }

    //endregion

    //region Shift sheet

    /**
     * A street hail is booked where the driver is; HomeFragment opens its ride screen once the
     * server has created it, or shows why it was refused.
     */
    public void openFlagDownBookingScreen() {
        UIStyleUtils.getInstance().showProgressingView(this);
        // The stored location is sent as it is; the reply goes to HomeFragment as the presenter's
        // view.
        new BookingsAPIPresenter(this, homeFragment, getApplicationInstance())
                .createFlagDownBooking(getApplicationInstance().getAccessToken(), getApplicationInstance().getLocation());
    }

    /**
     * The shift sheet opened from the shift timer: the current status, an allocation break, the
     * chosen shift end, and a way back online from a break.
     */
    public void openBottomSheet() {
        if (shiftSheet == null) {
            // Click listeners are set once, when the sheet is built; each later opening only
            // refreshes its texts.
            shiftSheet = new BottomSheetDialog(this);
            shiftSheet.setContentView(R.layout.bottom_sheet_shift_status);
            shiftSheet.findViewById(R.id.btn_resume_shift).setOnClickListener(v -> changeDriverStatus("Available"));
            shiftSheet.findViewById(R.id.btn_take_break).setOnClickListener(v -> changeDriverStatus("OnBreak"));
            shiftSheet.findViewById(R.id.btn_end_shift).setOnClickListener(v -> changeDriverStatus("Offline"));
            shiftSheet.findViewById(R.id.btn_set_shift_end).setOnClickListener(v -> showShiftEndTimePickerDialog());
        }
        // Refreshed before show, so the sheet reflects the latest reported status and shift end.
        updateShiftSheet();
        shiftSheet.show();
    }

    /**
     * HomeFragment reports an online status, and whether the driver is on an allocation break.
     */
    public void setOnlineBottomSheet(boolean isDriverOnAllocationBreak) {
        // A call made before the sheet exists only records the state, and openBottomSheet shows it
        // later.
        isOnBreakSheet = false;
        isOnAllocationBreak = isDriverOnAllocationBreak;
        updateShiftSheet();
    }

    /**
     * HomeFragment reports an on-break status, and whether it is an allocation break.
     */
    public void setonBreakBottomSheet(boolean isDriverOnAllocationBreak) {
        isOnBreakSheet = true;
        isOnAllocationBreak = isDriverOnAllocationBreak;
        updateShiftSheet();
    }

    private void updateShiftSheet() {
        if (shiftSheet == null) {
            return;
        }
        TextView txtStatus = shiftSheet.findViewById(R.id.txt_shift_status);
        TextView txtAllocationBreak = shiftSheet.findViewById(R.id.txt_allocation_break);
        TextView txtShiftEnd = shiftSheet.findViewById(R.id.txt_shift_end_time);
        View btnResume = shiftSheet.findViewById(R.id.btn_resume_shift);
        txtStatus.setText(isOnBreakSheet ? R.string.main_shift_on_break : R.string.main_shift_online);
        txtAllocationBreak.setVisibility(isOnAllocationBreak ? View.VISIBLE : View.GONE);
        if (shiftEndTime != null) {
            txtShiftEnd.setText(getString(R.string.main_shift_end_time, shiftEndTime));
            txtShiftEnd.setVisibility(View.VISIBLE);
        } else {
            txtShiftEnd.setVisibility(View.GONE);
        }
        // Resume is offered on a normal break or an allocation break. Online with an allocation
        // break, for example, shows both Resume and Take break.
        btnResume.setVisibility(isOnBreakSheet || isOnAllocationBreak ? View.VISIBLE : View.GONE);
        shiftSheet.findViewById(R.id.btn_take_break).setVisibility(isOnBreakSheet ? View.GONE : View.VISIBLE);
    }

    /**
     * Online ("Available", the same call as the home screen's Start), on break or offline, which
     * ends the shift. HomeFragment handles the reply and hides the progress view.
     */
    private void changeDriverStatus(String status) {
        // The sheet is dismissed before the request, so it is not left open while the reply is
        // pending.
        shiftSheet.dismiss();
        UIStyleUtils.getInstance().showProgressingView(this);
        driverStatePresenter.changeDriverStatus(getApplicationInstance().getAccessToken(), status);
    }

    @Override
    public void onSuccessDriverStateAPIResponse(String status) {
        // Replies are forwarded to HomeFragment, which holds the status views; homeFragment is set
        // in onCreate.
        homeFragment.onSuccessDriverStateAPIResponse(status);
    }

    @Override
    public void onFailureDriverStateAPIResponse(String errorMsg) {
        homeFragment.onFailureDriverStateAPIResponse(errorMsg);
    }

    @Override
    public void onSuccessShiftEndTime(String shiftEnd) {
        // Instant.parse needs an ISO-8601 instant with a Z suffix, and other text throws
        // DateTimeParseException. The value is shown in the device's zone as 24-hour time.
        shiftEndTime = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(shiftEnd));
        updateShiftSheet();
    }

    /**
     * The payment and PDF callbacks of DriverStatePresenter.viewInteract are not used here and are
     * left empty.
     */
    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> driverPaymentsList) {
    }

    @Override
    public void onDriverPaymentsFailure(String failureMessage) {
    }

    @Override
    public void onPDFLoaded(String message) {
    }

    @Override
    public void onPDFFailure(String errorMsg) {
    }

    /**
     * Asks when the shift ends. Shown once automatically after a login (the preference is reset at
     * logout), and again from the shift sheet.
     */
    public void showShiftEndTimePickerDialog() {
        // No dialog is started on a screen that is finishing, and the flag below is not set then.
        if (isFinishing()) {
            return;
        }
        // The flag is set when the dialog opens, before any choice, so a cancelled dialog still
        // counts as shown.
        mPreferencesRepo.setBooleanValue("shift_end_dialog_shown_after_login", true);
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            // The next time of day at hour:minute, so a time earlier than now means tomorrow.
            Calendar shiftEnd = Calendar.getInstance();
            shiftEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
            shiftEnd.set(Calendar.MINUTE, minute);
            // Milliseconds are not cleared here; truncatedTo(SECONDS) drops them before sending.
            shiftEnd.set(Calendar.SECOND, 0);
            // At 22:30, choosing 06:00 gives today's 06:00, which is not after now, so it moves to
            // tomorrow. Choosing the current minute also moves a day on, because its seconds are
            // zeroed and it is then earlier than now.
            if (!shiftEnd.after(Calendar.getInstance())) {
                shiftEnd.add(Calendar.DATE, 1);
            }
            // Instant.toString writes UTC ISO-8601 with a Z suffix and, after truncation, no
            // fraction.
            driverStatePresenter.setShiftEndTime(getApplicationInstance().getAccessToken(),
                    Instant.ofEpochMilli(shiftEnd.getTimeInMillis()).truncatedTo(ChronoUnit.SECONDS).toString());
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.setTitle(R.string.main_shift_end_title);
        timePickerDialog.show();
    }

    //endregion
}
