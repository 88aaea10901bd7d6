/*
 * Drives the driver app's home screen: a Google map with a car marker that follows the driver, a
 * shift timer, a start-shift button, a flag-down button and an optional heat map of demand.
 * Location fixes arrive as local broadcasts on "receive_location", registered in onResume and
 * removed in onPause. Online fixes go through onNewLocation and updateMarker, offline fixes
 * through onLocationChanged, and both move one shared marker. The driver status in the
 * application's MobileState picks which location service runs and which controls
 * updateUIOnDriverStatusChange shows. Going online calls the driver-state presenter, then fetches
 * the initial state, whose success starts the timer and the tracking service. Heat map points come
 * from a static AsyncTask per chosen interval and are drawn as a tile overlay while the interval
 * card is visible.
 */
package com.caltelin.driverapp.common.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.api.ApiException;
import com.caltelin.driverapp.common.api.NodeAPI;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.HeatMapData;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.Result;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.services.OfflineLocationTrackerService;
import com.caltelin.driverapp.common.utils.CircleTransform;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LatLngInterpolator;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.caltelin.driverapp.common.utils.heatmap.HeatmapInterval;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the map's ready, load and camera listener, the timer's tick listener and the view
 * callback for four presenters. Many presenter callbacks below are left empty because this screen
 * reacts to only a few of them.
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback, DriverStatePresenter.viewInteract,
        CommonPresenter.viewInteract,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, Chronometer.OnChronometerTickListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener,
        BookingsAPIPresenter.ViewInteract, ProfileAPIPresenter.ViewInteract {

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private static final int GPS_REQUEST_CODE = 49;
    /**
     * Request code for the fine-location prompt, matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_PERMISSION = 99;
    private static final int REQUEST_BATTER_IGNORE_CODE = 144;
    /**
     * Message types passed to onReceiveLocation to choose between a new fix and a shift-state
     * change.
     */
    private static final int LOCATION_CHANGED = 1;
    private static final int DRIVER_STATE_CHANGED = 2;
    /**
     * Zoom level above which onCameraMove hides the heat map overlay and shows a zoom-out hint.
     */
    private static final float HEAT_MAP_ZOOM_LEVEL = 13.8f;
    private static final int HEAT_MAP_RADIUS = 50;


    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.txt_no_internet_msg)
    TextView txtNoInternet;
    @BindView(R.id.no_gps_layout)
    RelativeLayout noGPSLayout;
    @BindView(R.id.txt_last_shift_status)
    TextView txtLastShiftStatusReceived;
    @BindView(R.id.text_no_location)
    TextView textViewNoLocation;
    @BindView(R.id.textView_start)
    TextView textViewStart;
    @BindView(R.id.chronometer)
    public Chronometer chronometer;
    @BindView(R.id.chronometer_layout)
    LinearLayout chronometerLayout;
    @BindView(R.id.btn_flagDown)
    Button btnFlagDown;
    @BindView(R.id.txt_location_data)
    TextView txtLocationData;
    @BindView(R.id.txt_status)
    TextView txtSocketStatus;
    @BindView(R.id.status_indicator_layout)
    LinearLayout statusIndicatorLayout;
    @BindView(R.id.action_views)
    Group actionViewsGroup;
    @BindView(R.id.imageView_avatar)
    ImageView profileImg;
    @BindView(R.id.textView_profileImg)
    TextView textProfileImage;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.status_symbol_img)
    ImageView chronometerStatusImg;
    @BindView(R.id.notifications_off_layout)
    RelativeLayout notificationsOffLayout;
    @BindView(R.id.text_notifications_off)
    TextView textNotificationsOff;
    @BindView(R.id.text_notifications_off_description)
    TextView textNotificationsOffDescription;
    @BindView(R.id.card_heatmap_intervals)
    CardView cardHeatmapIntervals;
    @BindView(R.id.ll_heatmap_intervals)
    LinearLayout llHeatmapIntervals;

    /**
     * Presenters created in onCreateView with this fragment as their callback, and set to null
     * again in onDestroy.
     */
    DriverStateContract driverStateContract;
    CommonAPIContract commonContract;
    BookingsAPIContract bookingsAPIContract;
    ProfileAPIContract profileAPIContract;
    private GoogleMap googleMap;
    LoginResponse loginResponseData;
    private Unbinder unbinder;
    String accessToken;
    /**
     * mCurrentLocation is the latest online fix and mPreviousLocation the one before it, used to
     * work out a heading. mOfflineLocation is the latest fix from the offline tracker, which
     * recentring uses while the driver is Offline.
     */
    Location mCurrentLocation, mOfflineLocation, mPreviousLocation;
    /**
     * The single car marker shared by the online and offline paths. It stays null until the map is
     * ready and a fix has arrived, and it is removed when the online service stops so that the
     * next fix creates it again.
     */
    Marker mCurrLocationMarker;
    LocationBroadcastReceiver locationBroadcastReceiver;
    /**
     * isChronometerRunning stops startChronometer from re-basing a running timer.
     * isMapUserGestured is set when a user gesture starts a camera move and cleared when the
     * camera goes idle, a move is cancelled or the fragment resumes.
     */
    boolean isChronometerRunning, isFragmentPaused, isMapUserGestured;

    Typeface mediumTypeface, robotoMediumTypeface, semiBoldTypeFace, regularTypeFace, boldTypeface;
    boolean isOfflineLocRequestSet = false;
    /**
     * Runs the marker animation frames on the thread that built the fragment. Its pending frames
     * are dropped in onDestroyView.
     */
    Handler animationHandler = new Handler();
    Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Seeded from the bearing of the first online fix only.
     */
    double prevBearing;
    /**
     * Drawable id of the car icon, chosen in onResume from the "app_theme" preference and read by
     * setUpMarker when the marker is created.
     */
    int carMarker;
    SharedPreferencesRepository sharedPreferencesRepository;
    /**
     * At most one heat map fetch is tracked. A new interval selection cancels the running fetch
     * and replaces it.
     */
    private AsyncFetchHeatMapDataTask mFetchHeatMapDataTask;
    private HeatmapTileProvider heatMapTileProvider;
    /**
     * The interval being shown. It is null while the heat map card is hidden.
     */
    private HeatmapInterval heatmapInterval;
    private boolean ignoreInitialZoom = true;
    private TileOverlay heatMapTileOverlay;
    /**
     * Limits the zoom warning toast to one every three seconds.
     */
    private boolean isHeatMapMessageShowing = false;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Adds keep-screen-on to the host activity's window, so the display stays lit while this
     * screen is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChronometerRunning = false;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Binds views, applies fonts, checks permissions, starts the map, creates the presenters and
     * starts one location service. All of this runs in one try block, so a failure part way
     * through skips the later steps but still returns the inflated view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        Timber.i("inside onCreateView");

        try {

            mediumTypeface = UIStyleUtils.setMediumFontType(getActivity());
            robotoMediumTypeface = UIStyleUtils.setRobotoMediumFontType(getActivity());
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getActivity());
            regularTypeFace = UIStyleUtils.setRegularFontType(getActivity());
            boldTypeface = UIStyleUtils.setBoldFontType(getActivity());
            sharedPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            textViewStart.setTypeface(robotoMediumTypeface);
            textViewNoLocation.setTypeface(regularTypeFace);
            chronometer.setTypeface(robotoMediumTypeface);
            btnFlagDown.setTypeface(semiBoldTypeFace);
            txtNoInternet.setTypeface(regularTypeFace);
            textNotificationsOff.setTypeface(boldTypeface);
            textNotificationsOffDescription.setTypeface(regularTypeFace);
            Button btnNotify = view.findViewById(R.id.btnNotifySettings);
            btnNotify.setTypeface(mediumTypeface);
            txtLastShiftStatusReceived.setTypeface(mediumTypeface);
            txtLocationData.setTypeface(mediumTypeface);
            txtSocketStatus.setTypeface(mediumTypeface);

            ((TextView) view.findViewById(R.id.lbl_interval_15_mins)).setTypeface(mediumTypeface);
            ((TextView) view.findViewById(R.id.lbl_interval_30_mins)).setTypeface(mediumTypeface);
            ((TextView) view.findViewById(R.id.lbl_interval_1_hr)).setTypeface(mediumTypeface);
            ((TextView) view.findViewById(R.id.lbl_interval_2_hrs)).setTypeface(mediumTypeface);

            // Passing false only checks permission, notification and overlay state. initUI runs
            // later from verifyGPSStatus in onResume.
            checkLocationPermission(false);

            // *** IMPORTANT ***
            // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
            // objects or sub-Bundles.
            mapView.onCreate(savedInstanceState);
            // The map arrives later in onMapReady. Until then googleMap is null and the location
            // handlers skip the map.
            mapView.getMapAsync(this);

            driverStateContract = new DriverStatePresenter(getActivity(), this, getApplicationInstance());
            commonContract = new CommonPresenter(getActivity(), this, getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
            locationBroadcastReceiver = new LocationBroadcastReceiver();
            loginResponseData = getApplicationInstance().getLoginResponseData();
            // Token that every presenter call on this screen passes along.
            accessToken = loginResponseData.getAccessToken();

            chronometer.setOnChronometerTickListener(this);

            // With no connection the content is hidden and a separate no-network screen is opened
            // on top.
            if (FunctionUtils.isInternetConnected(getActivity())) {
                contentLayout.setVisibility(View.VISIBLE);
                txtNoInternet.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.GONE);
                txtNoInternet.setVisibility(View.VISIBLE);
                startActivity(new Intent(getActivity(), NoNetworkActivity.class));
            }
            // Any known status other than Offline starts the online tracking service. A missing
            // MobileState or an Offline status starts the offline tracker instead.
            if (getApplicationInstance().getMobileState() != null && !getApplicationInstance().getMobileState().getDriverStatus().equals("Offline")) {
                startLocationTrackingService(false);
            } else {
                setUpOfflineLocationService();
            }

        } catch (Exception e) {
            Timber.i(e);
        }
        return view;
    }

    /**
     * MapView needs each fragment lifecycle call forwarded to it, so onStart, onResume, onPause,
     * onStop, onDestroyView, onSaveInstanceState and onLowMemory each pass theirs on.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();

    }

    /**
     * Runs on every resume, so coming back from the location settings screen refreshes the
     * layouts. With location on it shows the content and runs initUI. With location off only the
     * no-GPS layout stays visible.
     */
    void verifyGPSStatus() {
        try {
            if (FunctionUtils.isLocationEnabled(getActivity())) {
                contentLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.GONE);
                initUI();
            } else {
                contentLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Re-registers the location receiver, then sets the car icon and restores the controls from
     * the current MobileState. This covers changes made while the fragment was paused, when no
     * broadcasts were handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Timber.i("inside onResume");
        isMapUserGestured = false;
        isFragmentPaused = false;
        registerLocationReceiverBroadCast();
        verifyGPSStatus();

        try {

            // "dark" and "light" pick the icon directly and "auto" follows the system dark mode.
            // Any other value leaves carMarker as it was, which starts at 0.
            if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark")) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("light")) {
                carMarker = R.mipmap.ic_car_marker;
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("auto")) {
                if (FunctionUtils.getInstance().isDarkModeOn(getActivity())) {
                    carMarker = R.mipmap.ic_car_marker_dark;
                } else {
                    carMarker = R.mipmap.ic_car_marker;
                }
            }

            if (getApplicationInstance().getMobileState() != null) {

                MobileState state = getApplicationInstance().getMobileState();
                String status = state.getDriverStatus();

                // Available and OnBreak show the flag-down button only when the tenant allows it.
                // OnJob and Clearing leave that to updateUIOnDriverStatusChange, which hides it.
                if (status.equals("Available")) {

                    textViewStart.setVisibility(View.GONE);
                    // startChronometer does nothing if the timer is already running, so calling it
                    // on every resume does not reset the shift time.
                    startChronometer(state.getCurrentShift().getShiftStart());
                    if (state.getTenantFlagDownConfig())
                        btnFlagDown.setVisibility(View.VISIBLE);
                    updateUIOnDriverStatusChange("Available");

                } else if (status.equals("OnJob") || status.equals("Clearing")) {


                    textViewStart.setVisibility(View.GONE);
                    startChronometer(state.getCurrentShift().getShiftStart());
                    updateUIOnDriverStatusChange(status);

                } else if (status.equals("OnBreak")) {

                    textViewStart.setVisibility(View.GONE);
                    startChronometer(state.getCurrentShift().getShiftStart());
                    if (state.getTenantFlagDownConfig())
                        btnFlagDown.setVisibility(View.VISIBLE);
                    updateUIOnDriverStatusChange("OnBreak");

                } else if (status.equals("Offline")) {

                    // Going to Offline stops the online service if it is still running, so the two
                    // trackers do not run side by side, and then starts the offline tracker.
                    updateUIOnDriverStatusChange("Offline");
                    if (FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, getActivity()))
                        stopLocationService();
                    setUpOfflineLocationService();

                }

            }
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Shows the status indicator only in the build that Utils.isCab9DevApp flags. It uses the
     * cached driver profile when there is one; otherwise it requests the profile, and the result
     * arrives in onSuccessDriverProfile or onFailureDriverProfile.
     */
    void initUI() {
        try {

            if (Utils.isCab9DevApp()) {
                statusIndicatorLayout.setVisibility(View.VISIBLE);

            }
            DriverProfile profile = getApplicationInstance().getDriverProfile();
            if (profile != null) {
                loadProfileImage(profile);
            } else profileAPIContract.getDriverProfile(accessToken);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Whether the interval card is visible is the heat map's on/off state. updateMarker,
     * animateCamera, onCameraMove and onHeatMapDataLoaded all check it.
     */
    @OnClick(R.id.img_toggle_heatmap)
    void toggleHeatmapVisibility() {
        if (ViewUtils.isVisibile(cardHeatmapIntervals)) {
            hideHeatmapTile();
        } else {
            showHeatmapTile();
        }
    }

    /**
     * Opening the heat map always starts at the 15-minute interval and starts a fetch through
     * setHeatmapIntervalSelection.
     */
    private void showHeatmapTile() {
        ViewUtils.show(cardHeatmapIntervals);
        heatmapInterval = HeatmapInterval.INTERVAL_15_MINS;
        setHeatmapIntervalSelection(R.id.lbl_interval_15_mins);
    }

    /**
     * Hiding the card removes the overlay and snaps the camera back to the driver, because camera
     * following is paused while the card is visible.
     */
    private void hideHeatmapTile() {
        ViewUtils.gone(cardHeatmapIntervals);
        heatmapInterval = null;
        removeHeatMap();
        loadCurrentLocation();
    }

    /**
     * Each branch sets heatmapInterval before calling setHeatmapIntervalSelection, because that
     * method passes the field to the new fetch task.
     */
    @OnClick({R.id.lbl_interval_15_mins, R.id.lbl_interval_1_hr, R.id.lbl_interval_2_hrs, R.id.lbl_interval_30_mins})
    void onHeatmapIntervalSelected(View view) {
        switch (view.getId()) {
            case R.id.lbl_interval_15_mins:
                heatmapInterval = HeatmapInterval.INTERVAL_15_MINS;
                setHeatmapIntervalSelection(R.id.lbl_interval_15_mins);
                break;
            case R.id.lbl_interval_30_mins:
                heatmapInterval = HeatmapInterval.INTERVAL_30_MINS;
                setHeatmapIntervalSelection(R.id.lbl_interval_30_mins);
                break;
            case R.id.lbl_interval_1_hr:
                heatmapInterval = HeatmapInterval.INTERVAL_1_HR;
                setHeatmapIntervalSelection(R.id.lbl_interval_1_hr);
                break;
            case R.id.lbl_interval_2_hrs:
                heatmapInterval = HeatmapInterval.INTERVAL_2_HRS;
                setHeatmapIntervalSelection(R.id.lbl_interval_2_hrs);
                break;
        }
    }

    /**
     * Highlights the child whose id matches and resets all the others. Every child of the interval
     * row is cast to TextView, so the row must hold only TextViews.
     */
    private void setHeatmapIntervalSelection(int id) {
        for (int i = 0; i < llHeatmapIntervals.getChildCount(); i++) {
            final View child = llHeatmapIntervals.getChildAt(i);
            if (child.getId() == id) {
                child.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                ((TextView) child).setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            } else {
                child.setBackgroundColor(Color.TRANSPARENT);
                ((TextView) child).setTextColor(ContextCompat.getColor(requireContext(), R.color.headers_text));
            }
        }

        // A cancelled AsyncTask does not reach onPostExecute, so an older interval's result can no
        // longer replace the overlay for the new one.
        if (mFetchHeatMapDataTask != null
                && (mFetchHeatMapDataTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mFetchHeatMapDataTask.cancel(true);
        }
        mFetchHeatMapDataTask = new AsyncFetchHeatMapDataTask(this);
        mFetchHeatMapDataTask.execute(heatmapInterval);
    }


    /**
     * Logs an analytics event, then opens the action menu with the slide animations.
     */
    @OnClick({R.id.textView_profileImg, R.id.imageView_avatar})
    void openActionMenuActivity() {
        getCab9Analytics().logHomeMenuSelectedEvent("ProfileImage");
        startActivity(new Intent(getActivity(), ActionMenuActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Disables the start button until onSuccessDriverStateAPIResponse or
     * onFailureDriverStateAPIResponse turns it back on, so repeated taps cannot send repeated
     * online requests.
     */
    @OnClick(R.id.textView_start)
    void changeDriverStatusOnline() {
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        driverStateContract.makeDriverStatusOnline(accessToken);
        textViewStart.setEnabled(false);
    }

    @OnClick(R.id.img_back_from_notification)
    void backFromNotification() {
        contentLayout.setVisibility(View.VISIBLE);
        notificationsOffLayout.setVisibility(View.GONE);
    }

    /**
     * Does anything only when the host is MainActivity, which opens the flag-down booking screen.
     */
    @OnClick(R.id.btn_flagDown)
    void onFlagDown() {
        if (requireActivity() instanceof MainActivity) {
            getCab9Analytics().logHomeMenuSelectedEvent("FlagDown");
            ((MainActivity) requireActivity()).openFlagDownBookingScreen();
        }
    }

    /**
     * Logs an analytics event and asks the host MainActivity to open its bottom sheet.
     */
    @OnClick(R.id.chronometer_layout)
    void onChronometerLayout() {
        getCab9Analytics().logHomeMenuSelectedEvent("Timer");
        ((MainActivity) getActivity()).openBottomSheet();
    }

    /**
     * Sets up the map once it is ready: a normal map type, no buildings, traffic or tilt, and zoom
     * out limited to level 7. It also registers this fragment for camera events. Any failure here
     * opens the app's error screen.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            Timber.i("inside onMapReady");
            this.googleMap = googleMap;
            this.googleMap.setOnMapLoadedCallback(HomeFragment.this);
            this.googleMap.setBuildingsEnabled(false);
            this.googleMap.setTrafficEnabled(false);
            this.googleMap.setIndoorEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setMinZoomPreference(7);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveStartedListener(this);
            this.googleMap.setOnCameraMoveListener(this);
            this.googleMap.setOnCameraMoveCanceledListener(this);
            try {
                // The night style is used when the theme preference is "dark" or the system is in
                // dark mode, so a "light" preference still gets it while the system is dark.
                if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark") || FunctionUtils.getInstance().isDarkModeOn(getActivity())) {
                    if (googleMap != null) {
                        boolean success = googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_night));

                        if (!success) {
                            Timber.w("Failed to dark mode map resources!!!");
                        }
                    }
                }
            } catch (Resources.NotFoundException exception) {
                Timber.i(exception);
            }

            // Tapping the marker recentres on the driver. Returning true consumes the tap, so the
            // map's default info window and camera move do not happen.
            this.googleMap.setOnMarkerClickListener(marker -> {
                loadCurrentLocation();
                return true;

            });

        } catch (Exception exception) {
            Timber.e(exception);
            FunctionUtils.getInstance().showErrorScreen(getActivity(), false);
        }
    }

    /**
     * Opens the system location settings. The onResume check also refreshes the layouts when the
     * user returns.
     */
    @OnClick(R.id.btnSettings)
    void setGPSLocationRequest() {
        try {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Checks in a fixed order: location permission first, then the notification channel, then
     * overlay permission. A missing earlier item stops the later checks. Passing true also runs
     * initUI once everything is in place.
     */
    public void checkLocationPermission(boolean isBroadCastReceived) {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Asking through the fragment, not the activity, sends the answer to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST_PERMISSION);

            } else {

                if (!FunctionUtils.getInstance().isNotificationChannelEnabled(getActivity())) {

                    contentLayout.setVisibility(View.GONE);
                    notificationsOffLayout.setVisibility(View.VISIBLE);

                } else {

                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noGPSLayout.setVisibility(View.GONE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and above, overlay permission is requested only while it is
                        // missing and the user has not already declined it, as recorded in shared
                        // preferences.
                        if (!Settings.canDrawOverlays(getActivity())) {
                            if (!getApplicationInstance().getSharedPrefsInstance().isOverlayPermissionDenied())
                                RuntimePermissionForOverlay();
                        }
                    }

                    if (isBroadCastReceived) {
                        initUI();
                    }
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Started from the activity with request code 1, so the answer goes to the activity's
     * onActivityResult, not to this fragment's GPS branch.
     */
    private void askIgnoreOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().startActivityForResult(
                    new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + getActivity().getPackageName())), 1);
        }

    }

    /**
     * The host activity receives the result under its own REQUEST_OVERLAY_PERMISSION code.
     */
    public void RuntimePermissionForOverlay() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_OVERLAY_PERMISSION);

    }

    /**
     * Builds the settings intent by API level. API 26 and above use the standard app-notification
     * screen and package extra. API 21 to 25 use the same action with the "app_package" and
     * "app_uid" extras. Older versions fall back to the app's details screen.
     */
    @OnClick(R.id.btnNotifySettings)
    void goToNotificationSettingPage() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            }
            startActivity(intent);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * A grant hides the no-GPS layout and, on API 23 and above, asks for an exemption from battery
     * optimisation if the app does not have one. An empty result array, as when the prompt is
     * dismissed, counts as a denial and shows the no-GPS layout.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        if (requestCode == LOCATION_REQUEST_PERMISSION) {
            try {
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (noGPSLayout.getVisibility() == View.VISIBLE) {
                        noGPSLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        PowerManager powerMan =
                                (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (powerMan != null) {
                                if (!powerMan.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                                    askIgnoreOptimization();
                                }
                            }

                        }
                    }

                } else {

                    handleNoLocationPermission("Location permission is required to continue using the app");
                }
            } catch (Exception e) {
                Timber.i(e);

            }
        }

    }

    /**
     * Only an OK result from the GPS request swaps the no-GPS layout back to the content.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                noGPSLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Runs initUI only while the no-GPS layout is showing, after hiding that layout.
     */
    public void reloadUI() {

        if (noGPSLayout.getVisibility() == View.VISIBLE) {
            noGPSLayout.setVisibility(View.GONE);
            initUI();
        }

    }


    /**
     * Sends the "start_service" action to the offline tracker. Its fixes come back as
     * "new_offline_location" broadcasts.
     */
    void setUpOfflineLocationService() {

        Intent service = new Intent(getActivity(), OfflineLocationTrackerService.class);
        service.setAction("start_service");
        getActivity().startService(service);

    }

    /**
     * Shows either the avatar image or the driver's initial, never both. Picasso resizes the image
     * to 300 pixels wide, where a height of 0 keeps the aspect ratio, and crops it to a circle.
     * The placeholder is used while loading and on error.
     */
    void loadProfileImage(DriverProfile profile) {
        try {

            boolean hasImageUrl = !StringUtils.isNullOrEmpty(profile.getImageUrl());
            ViewUtils.visibility(profileImg, hasImageUrl);
            ViewUtils.visibility(textProfileImage, !hasImageUrl);

            if (hasImageUrl) {
                Picasso.with(getActivity()).load(profile.getImageUrl())
                        .resize(300, 0).transform(new CircleTransform())
                        .placeholder(R.drawable.img_profile_circular_placeholder)
                        .error(R.drawable.img_profile_circular_placeholder).into(profileImg);
            } else {

                // An empty name makes charAt throw. The exception is only logged, and the initial
                // view stays blank.
                String initial = String.valueOf(loginResponseData.getName().charAt(0));
                textProfileImage.setText(initial);
            }

        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    /**
     * Called by the profile presenter after initUI requested a profile it did not have cached.
     */
    @Override
    public void onSuccessDriverProfile(DriverProfile profile) {
        loadProfileImage(profile);
    }

    /**
     * Without a profile, the driver's initial from the login data is shown instead.
     */
    @Override
    public void onFailureDriverProfile(String errorMsg) {
        try {
            String initial = String.valueOf(loginResponseData.getName().charAt(0));
            textProfileImage.setVisibility(View.VISIBLE);
            textProfileImage.setText(initial);
        } catch (Exception ex) {
            Timber.i(ex);

        }
    }


    /**
     * Handles a fix broadcast from the online tracking service through onReceiveLocation.
     */
    public void onNewLocation(Location location) {
        try {
            // On the first fix only, the location seeds prevBearing. On every later fix the
            // current location becomes mPreviousLocation, so updateMarker can derive a heading.
            // The marker is placed by the first fix that finds the map loaded.
            if (mCurrentLocation == null) {
                mCurrentLocation = location;
                prevBearing = location.getBearing();
            } else {
                mPreviousLocation = mCurrentLocation;
                mCurrentLocation = location;
            }
            if (googleMap != null && mCurrLocationMarker == null) {
                setUpMarker(new LatLng(location.getLatitude(), location.getLongitude()), location);
            }
            // Runs on every fix, including the first one. That fix has no previous location, so
            // its heading comes from the device bearing.
            updateMarker(location);
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Moves and turns the car only when the fix's speed is above 5 m/s (18 km/h). Slower fixes
     * leave the marker and camera untouched, which avoids jitter while parked. While the heat map
     * card is visible, only the rotation changes.
     */
    void updateMarker(Location location) {
        if (location != null) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                double bearing = location.getBearing();
                // With a previous fix, the heading is computed between the two points in degrees
                // clockwise from north. For example, a previous fix due south of the new one gives
                // 0, and one due east gives about -90.
                if (mPreviousLocation != null)
                    bearing = SphericalUtil.computeHeading(new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude()), latLng);


                if (googleMap != null && location.getSpeed() > 5.0f) {

                    mCurrLocationMarker.setRotation((float) bearing);

                    if (!ViewUtils.isVisibile(cardHeatmapIntervals)) {
                        // Move Map Camera
                        animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                        animateCamera(bearing, latLng);
                    }

                }
            } catch (Exception e) {
                Timber.i(e);
            }
        }
    }

    /**
     * Handles offline-tracker fixes. These have no speed threshold and use the device bearing
     * directly. The first fix that finds the map ready creates the marker; later fixes move it
     * and, unless the heat map is showing, make the camera follow.
     */
    public void onLocationChanged(Location location) {


        Timber.i("offline location Data Lat: " + location.getLatitude() + ", Lon: " + location.getLongitude() + ", speed: " + location.getSpeed() + ", accuracy: " + location.getAccuracy());
        mOfflineLocation = location;
        try {
            // Updating the google map
            if (googleMap != null) {

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (mCurrLocationMarker == null) {
                    setUpMarker(latLng, location);
                } else {
                    updateLocationMarkerToNewPosition(location.getBearing(), latLng);
                    if (!ViewUtils.isVisibile(cardHeatmapIntervals)) {
                        animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                        animateCamera(location.getBearing(), latLng);
                    }
                }

            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * A flat marker anchored at its centre turns about the car's middle and stays aligned with the
     * map when the map rotates.
     */
    void updateLocationMarkerToNewPosition(float bearing, LatLng latLng) {
        try {
            mCurrLocationMarker.setRotation(bearing);
            mCurrLocationMarker.setAnchor(0.5f, 0.5f);
            mCurrLocationMarker.setPosition(latLng);
            mCurrLocationMarker.setFlat(true);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Creates the marker with the icon chosen in onResume, then jumps the camera to it without
     * animation at zoom 17.
     */
    void setUpMarker(LatLng latLng, Location location) {
        try {

            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(bitmapDescriptorFromVector(carMarker))
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .rotation(location.getBearing())
                    .flat(true));

            // Move Map Camera
            moveCamera(location.getBearing(), latLng);


        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Animates to zoom 17 with the bearing as the map rotation, so the driver's heading points up
     * the screen. It is skipped while the heat map is showing, to keep the heat map framing.
     */
    void animateCamera(double bearing, LatLng latLng) {
        // Move Map Camera
        try {
            if (!ViewUtils.isVisibile(cardHeatmapIntervals)) {
                CameraPosition cameraPosition = CameraPosition.builder()
                        .zoom(17)
                        .bearing((float) bearing)
                        .target(latLng)
                        .build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Jumps instantly and does not check the heat map. That lets recentring after the heat map is
     * closed take effect at once.
     */
    void moveCamera(double bearing, LatLng latLng) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                    .zoom(17)
                    .bearing((float) bearing)
                    .target(latLng)
                    .build());
            googleMap.moveCamera(cameraUpdate);
        } catch (Exception e) {
            Timber.i(e);

        }

    }


    /**
     * Recentres on the driver. While Offline it uses the last offline fix; otherwise it uses the
     * last online fix, and does nothing if there is none. With no offline fix yet, the null access
     * throws and is only logged, so nothing moves.
     */
    @OnClick(R.id.img_recenter)
    void loadCurrentLocation() {
        try {

            getCab9Analytics().logHomeMenuSelectedEvent("CurrentLocation");
            if (getApplicationInstance().getMobileState().getDriverStatus().equals("Offline")) {

                LatLng loc = new LatLng(mOfflineLocation.getLatitude(), mOfflineLocation.getLongitude());
                if (mCurrLocationMarker == null)
                    setUpMarker(loc, mOfflineLocation);
                updateLocationMarkerToNewPosition(mOfflineLocation.getBearing(), loc);
                moveCamera(mOfflineLocation.getBearing(), loc);

            } else {
                if (mCurrentLocation != null) {
                    LatLng loc = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    if (mCurrLocationMarker == null)
                        setUpMarker(loc, mCurrentLocation);

                    updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), loc);
                    moveCamera(mCurrentLocation.getBearing(), loc);
                }
            }

        } catch (Exception e) {
            Timber.i(e);
        }
    }


    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap, so any drawable type,
     * vector ones included, can become a marker icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(getActivity(), vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    /**
     * Unregisters the receiver, so no fixes or state changes are handled while paused. onResume
     * re-registers it and restores the controls from MobileState.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {

            mapView.onPause();
            Timber.i("inside onPause");
            isFragmentPaused = true;
            unRegisterLocationReceiverBroadCast();

        } catch (Exception e) {
            Timber.i(e);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Tears down the view-bound parts. It removes the tick listener before stopping the timer,
     * destroys the MapView, unbinds the views, drops pending animation frames and cancels a
     * running heat map fetch. The receiver field is set to null after onPause has already
     * unregistered it, and the next onCreateView makes a new one.
     */
    @Override
    public void onDestroyView() {
        try {
            Timber.i("onDestroyView");

            chronometer.setOnChronometerTickListener(null);
            stopChronometer();
            locationBroadcastReceiver = null;
            isOfflineLocRequestSet = false;

            if (mapView != null) {
                mapView.removeAllViews();
                mapView.onDestroy();
                mapView = null;
            }

            unbinder.unbind();
            animationHandler.removeCallbacksAndMessages(null);
            interpolator = null;

            if (mFetchHeatMapDataTask != null
                    && (mFetchHeatMapDataTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mFetchHeatMapDataTask.cancel(true);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
        super.onDestroyView();
    }

    /**
     * Removes the marker, clears the map and drops the presenters. Later callbacks then find
     * googleMap null, which the location and heat map methods check before drawing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("inside onDestroy");
        try {
            removeOnlineCarMarker();
            googleMap.clear();
            googleMap = null;
            removePresenterReferences();

        } catch (Exception e) {
            Timber.i(e);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    void removePresenterReferences() {
        commonContract = null;
        bookingsAPIContract = null;
        driverStateContract = null;
        profileAPIContract = null;
    }

    /**
     * Acts only when the tenant allows flag-down. Otherwise the button keeps whatever visibility
     * it already has.
     */
    public void setFlagDownUI(boolean isEnable) {
        if (getApplicationInstance().getMobileState().getTenantFlagDownConfig()) {
            if (isEnable) {
                btnFlagDown.setVisibility(View.VISIBLE);
            } else {
                btnFlagDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the no-GPS layout. The message is not shown.
     */
    public void handleNoLocationPermission(String errorMsg) {
        contentLayout.setVisibility(View.GONE);
        noGPSLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the stop only if the offline tracker is running.
     */
    void stopOfflineLocationService() {
        try {

            if (FunctionUtils.getInstance().isMyServiceRunning(OfflineLocationTrackerService.class, getActivity())) {
                Intent stopServiceIntent = new Intent(getActivity(), OfflineLocationTrackerService.class);
                stopServiceIntent.setAction("stop_service");
                Timber.i("stop LocationService service");
                getActivity().stopService(stopServiceIntent);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    /**
     * Stops the offline tracker first, so only one tracker reports fixes. On API 26 and above the
     * online service is started as a foreground service, as background starts are restricted
     * there.
     */
    public void startLocationTrackingService(boolean shouldReloadUI) {
        try {
            stopOfflineLocationService();

            if (shouldReloadUI)
                initUI();

            Intent serviceIntent = new Intent(getActivity(), ApplicationService.class);
            serviceIntent.setAction("start_service");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(getActivity(), serviceIntent);
            else getActivity().startService(serviceIntent);

        } catch (Exception e) {
            Timber.i(e);

        }
    }


    /**
     * Starts the shift timer from an ISO-8601 instant such as "2020-01-01T08:00:00Z". An empty
     * value or an already running timer only logs. In every case it refreshes the status controls
     * from MobileState afterwards.
     */
    public void startChronometer(String shiftStart) {
        try {
            if (isActivityActive()) {
                if (!StringUtils.isNullOrEmpty(shiftStart) && !isChronometerRunning) {
                    Timber.d("Start driver online timer...");
                    long shiftStartTimeMillis = Instant.parse(shiftStart).toEpochMilli();
                    // The base is wall-clock epoch milliseconds, not the elapsedRealtime value
                    // Chronometer normally counts from. The widget's own text is therefore
                    // replaced on every tick by updateOnlineTimerUI.
                    chronometer.setBase(shiftStartTimeMillis);
                    chronometer.start();
                    chronometer.setVisibility(View.VISIBLE);
                    chronometerLayout.setVisibility(View.VISIBLE);
                    // The border is green in normal builds and red in the build that
                    // Utils.isCab9DevApp flags.
                    if (!Utils.isCab9DevApp()) {
                        chronometerLayout.setBackground((getResources().getDrawable(R.drawable.shift_timer_green_border)));
                    } else {
                        chronometerLayout.setBackground((getResources().getDrawable(R.drawable.shift_timer_red_border)));
                    }
                    isChronometerRunning = true;
                    updateOnlineTimerUI();
                } else {
                    Timber.d("Driver online timer is already running...");
                }

                updateUIOnDriverStatusChange(getApplicationInstance().getMobileState().getDriverStatus());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Fires about once a second while the timer runs and rewrites its text from the real shift
     * start.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        try {
            updateOnlineTimerUI();
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Formats the wall-clock time since the shift start as hours, minutes and seconds. For
     * example, 3,725,000 ms gives h=1, m=62%60=2, s=3725%60=5, so "01:02:05". Hours do not wrap,
     * so 100 hours shows as "100:00:00".
     */
    private void updateOnlineTimerUI() {
        long elapsedMs = Instant.now().toEpochMilli() - chronometer.getBase();
        int h = (int) (elapsedMs / 3600000);
        int m = (int) (elapsedMs / 60000 % 60);
        int s = (int) (elapsedMs / 1000 % 60);
        String timerText = String.format("%02d:%02d:%02d", h, m, s);
        chronometer.setText(timerText);
    }

    /**
     * Also clears isChronometerRunning, so the next startChronometer call sets a new base.
     */
    public void stopChronometer() {
        try {
            chronometer.stop();
            chronometerLayout.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            isChronometerRunning = false;
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    /**
     * Sends the stop action to the online service through a foreground start, which falls back to
     * a plain start below API 26. It then cancels the service-check alarm and marks the connection
     * as disconnected. Clearing mCurrentLocation and the marker makes the next fix rebuild both
     * from scratch. Finally it starts the offline tracker.
     */
    public void stopLocationService() {
        try {

            Intent stopServiceIntent = new Intent(getActivity(), ApplicationService.class);
            stopServiceIntent.setAction("stop_service");
            Timber.i("stop foreground service");
            ContextCompat.startForegroundService(getActivity(), stopServiceIntent);

            // The PendingIntent goes with the alarm, or the next ApplicationService would take it
            // for a set alarm and set none.
            PendingIntent alarmIntent = Utils.createServiceRunningCheckAlarmPendingIntent(requireContext());
            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
            alarmIntent.cancel();

            txtSocketStatus.setText("DISCONNECTED");
            txtSocketStatus.setTextColor(getResources().getColor(R.color.offline_status_color));
            chronometerLayout.setBackground((getResources().getDrawable(R.drawable.shift_timer_red_border)));
            mCurrentLocation = null;
            removeOnlineCarMarker();
            isOfflineLocRequestSet = false;
            setUpOfflineLocationService();

        } catch (Exception e) {
            Timber.i(e);

        }
    }

    /**
     * Sets the online icon for Available, OnJob and Clearing, and the break icon for OnBreak. Any
     * other status leaves the icon as it is.
     */
    public void removeOnBreakIcon() {

        String status = getApplicationInstance().getMobileState().getDriverStatus();
        if (status.equals("Available") || status.equals("OnJob") || status.equals("Clearing")) {

            chronometerStatusImg.setImageResource(R.drawable.ic_status_online);

        } else if (status.equals("OnBreak")) {

            chronometerStatusImg.setImageResource(R.drawable.ic_status_onbreak);

        }
    }

    /**
     * Maps the status string to a local code, then shows or hides the controls for that state. An
     * unknown status stays -1, matches no case and changes nothing. A null status makes the String
     * switch throw, which is only logged.
     */
    public void updateUIOnDriverStatusChange(String status) {

        try {

            final int AVAILABLE = 0;
            final int ONBREAK = 1;
            final int OFFLINE = 2;
            final int ONJOB = 3;
            final int CLEARING = 4;
            int driverState = -1;

            switch (status) {
                case "Available":
                    driverState = AVAILABLE;
                    break;
                case "OnBreak":
                    driverState = ONBREAK;
                    break;
                case "Offline":
                    driverState = OFFLINE;
                    break;
                case "OnJob":
                    driverState = ONJOB;
                    break;
                case "Clearing":
                    driverState = CLEARING;
                    break;
            }

            switch (driverState) {
                case AVAILABLE:
                    ViewUtils.gone(textViewStart);
                    // Available shows flag-down if the tenant allows it. An allocation break shows
                    // the alert icon, and the host's bottom sheet is told which kind of online
                    // state applies.
                    ViewUtils.visibility(btnFlagDown, getApplicationInstance().getMobileState().getTenantFlagDownConfig());
                    boolean isDriverOnAllocationBreak = getApplicationInstance().getMobileState().isDriverOnAllocationBreak();
                    if (isDriverOnAllocationBreak)
                        chronometerStatusImg.setImageResource(R.drawable.ic_taxi_alert);
                    else
                        chronometerStatusImg.setImageResource(R.drawable.ic_status_online);

                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).setOnlineBottomSheet(isDriverOnAllocationBreak);
                    break;
                case OFFLINE:
                    // Offline brings back the start button in an enabled state, hides flag-down
                    // and stops the timer if its layout is showing.
                    ViewUtils.show(textViewStart);
                    textViewStart.setEnabled(true);
                    ViewUtils.gone(btnFlagDown);

                    if (chronometerLayout.getVisibility() == View.VISIBLE)
                        stopChronometer();
                    break;
                case ONJOB:
                case CLEARING:
                    chronometerStatusImg.setImageResource(R.drawable.ic_status_online);
                    ViewUtils.gone(textViewStart);
                    ViewUtils.gone(btnFlagDown);
                    break;
                case ONBREAK:

                    ViewUtils.gone(textViewStart);
                    ViewUtils.gone(btnFlagDown);
                    // OnBreak uses the same alert icon during an allocation break and otherwise
                    // the break icon.
                    boolean isOnAllocationBreak = getApplicationInstance().getMobileState().isDriverOnAllocationBreak();
                    if (isOnAllocationBreak)
                        chronometerStatusImg.setImageResource(R.drawable.ic_taxi_alert);
                    else chronometerStatusImg.setImageResource(R.drawable.ic_status_onbreak);

                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).setonBreakBottomSheet(isOnAllocationBreak);

                    break;
            }

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Sets the field to null after removing the marker, so the next fix creates a fresh one.
     */
    void removeOnlineCarMarker() {

        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
            mCurrLocationMarker = null;
        }
    }


    /**
     * After the status change succeeds, it fetches the full initial state. The progress view stays
     * up until onSuccessInitialState or onFailureInitialState hides it. A change to Offline also
     * stops the online service.
     */
    @Override
    public void onSuccessDriverStateAPIResponse(String status) {
        try {
            if (isActivityActive()) {
                Timber.i("onSuccessDriverStateAPIResponse");

                commonContract.getInitialState(accessToken);
                textViewStart.setEnabled(true);
                textViewStart.setVisibility(View.GONE);
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));

                if (status.equals("Offline"))
                    stopLocationService();

            }
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Re-enables the start button and reports the error. The progress view is hidden only while
     * attached.
     */
    @Override
    public void onFailureDriverStateAPIResponse(String errorMsg) {
        textViewStart.setEnabled(true);
        if (getActivity() != null) {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            UIStyleUtils.showBannerToast(requireContext(), "Error updating driver status to " + errorMsg);
        }
    }

    /**
     * Starts the timer from the new shift. Only an Offline status then hides flag-down. Any other
     * status shows it if the tenant allows it, starts online tracking with a UI reload and may
     * offer the shift-end picker. A missing body or shift throws, and the catch puts the start
     * button back.
     */
    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        Timber.d("homefragment onSuccessInitialState");
        if (isActivityActive()) {
            try {
                UIStyleUtils.getInstance().hideProgressingView(getActivity());
                String shiftStart = response.body().getCurrentShift().getShiftStart();
                Timber.d("shiftStart:" + shiftStart);
                startChronometer(shiftStart);

                if (response.body().getDriverStatus().equals("Offline")
                        && !response.body().getDriverStatus().equals("OnJob") && !response.body().getDriverStatus().equals("Clearing")) {
                    btnFlagDown.setVisibility(View.GONE);
                } else {
                    if (response.body().getTenantFlagDownConfig())
                        btnFlagDown.setVisibility(View.VISIBLE);
                    startLocationTrackingService(true);
                    showShiftEndTimePickerDialog();
                }

            } catch (Exception e) {
                UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
                textViewStart.setVisibility(View.VISIBLE);
                textViewStart.setEnabled(true);
                btnFlagDown.setVisibility(View.GONE);
                Timber.e(e);
            }

        }
    }

    /**
     * Delegates to MainActivity and only when that is the host, guarded by a preference flag.
     */
    private void showShiftEndTimePickerDialog() {
        //Do not show automatically if it has been shown once from login.
        boolean isShownAfterLogin = getApplicationInstance().getSharedPrefsInstance()
                .getBooleanValue("shift_end_dialog_shown_after_login");
        if (!isShownAfterLogin && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).showShiftEndTimePickerDialog();
        }
    }

    /**
     * Puts the start button back so the driver can try again.
     */
    @Override
    public void onFailureInitialState() {
        if (isActivityActive()) {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
            textViewStart.setVisibility(View.VISIBLE);
            textViewStart.setEnabled(true);
            btnFlagDown.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the heat map and its overlay exist. Zoom exactly 17.0 is the level the
     * driver-following camera uses, so those moves are ignored. Above 13.8 the overlay hides and a
     * hint appears. For example, zoom 15 hides it and zoom 12 shows it again.
     */
    @Override
    public void onCameraMove() {
        if (googleMap != null && ViewUtils.isVisibile(cardHeatmapIntervals) && heatMapTileProvider != null && heatMapTileOverlay != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            float mapZoomLevel = cameraPosition.zoom;
            if (mapZoomLevel == 17.0f) return;
            Timber.d("New map zoom level -> " + mapZoomLevel);
            if (mapZoomLevel > HEAT_MAP_ZOOM_LEVEL) {
                showHeatmapZoomWarningMsg();
                if (heatMapTileOverlay.isVisible()) {
                    heatMapTileOverlay.setVisible(false);
                }
            } else {
                if (!heatMapTileOverlay.isVisible())
                    heatMapTileOverlay.setVisible(true);
            }
        }
    }

    /**
     * Any settled camera ends a gesture, so the flag never outlives a single move.
     */
    @Override
    public void onCameraIdle() {
        isMapUserGestured = false;
    }

    /**
     * Shows the toast once, then unlocks it 3000 ms later through a post on the card view.
     * Repeated camera moves in between therefore show nothing.
     */
    private void showHeatmapZoomWarningMsg() {
        if (!isHeatMapMessageShowing) {
            isHeatMapMessageShowing = true;
            UIStyleUtils.showShortLengthToast(
                    getApplicationInstance(),
                    "Heat map works best on certain zoom level, please zoom out to view."
            );
            cardHeatmapIntervals.postDelayed(() -> isHeatMapMessageShowing = false, 3000);
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        isMapUserGestured = false;
    }

    /**
     * Only user gestures set the flag. Moves started by animations or by the API leave it
     * unchanged.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isMapUserGestured = true;
        }
    }


    /**
     * Left empty: this screen does not use the booking list.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsList) {

    }

    /**
     * Stores ride details built from the booking, marks the driver as on a ride, records the
     * booking in MobileState and opens the ride screen. A host other than MainActivity makes the
     * cast throw, and that is only logged.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingsDetails) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        if (bookingsDetails != null) {
            try {
                RideFlowDetails rideFlowDetails = new RideFlowDetails(bookingsDetails);
                getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                getApplicationInstance().setIsOnRide(true);

                getApplicationInstance().getMobileState().setCurrentBooking(new CurrentBooking(bookingsDetails));
                ((MainActivity) requireActivity()).openRideFlowScreen(bookingsDetails.getId());
            } catch (Exception e) {
                Timber.i(e);
            }
        }
    }

    @Override
    public void onPDFLoaded(String message) {

    }

    @Override
    public void onPDFFailure(String errorMSg) {

    }

    @Override
    public void onSuccessUpdateVehicles(String msg) {

    }

    @Override
    public void onFailureDriverVehicles(String errorMsg) {

    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> vehiclesList) {

    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse cardDetails) {

    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCardsList) {

    }

    @Override
    public void onFailurePaymentCard(String errorMsg) {

    }

    @Override
    public void onSuccessCardAction(String msg) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> response) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {

    }

    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> driverPaymentsList) {

    }

    @Override
    public void onDriverPaymentsFailure(String failureMessage) {

    }

    /**
     * Shared failure path for the bookings presenter. It hides the progress view and shows the
     * message.
     */
    @Override
    public void onFailureAPICall(String msg) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(requireContext(), msg);
    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {
        // The new street-hail booking opens in the ride screen, as any booking the driver starts.
        ((MainActivity) requireActivity()).openRideFlowScreen(bookingId);
    }

    @Override
    public void onFlagDownBookingFailure(String msg) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onAddExpense(String msg) {

    }

    @Override
    public void onDriverAcknowledge(String errorMessage) {

    }

    @Override
    public void onRatingPassenger(boolean isSubmitSuccess) {

    }

    @Override
    public void onSignatureUpload(String msg) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onGooglePredictionsFailure(String msg) {

    }

    /**
     * Left empty: map setup is finished in onMapReady.
     */
    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCanDriverStart(boolean canDriverStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding placesGeocoding) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBooking) {

    }

    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String bookingOfferError) {

    }

    @Override
    public void onBookingOfferActionSuccess(String bookingOfferSuccess) {

    }

    @Override
    public void onBookingStatusFailure(String errorMsg) {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    /**
     * MapView writes its state into the same bundle that onCreateView later passes back to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * A new fix updates the marker and shows the timer layout. A state change reads "status" from
     * the bundle, updates the controls, stops the timer and the online service, and tells the
     * driver in a dialog. That path runs only while attached, since the dialog needs the activity.
     */
    void onReceiveLocation(int messageType, Location location, Bundle bundle) {
        try {
            switch (messageType) {
                case LOCATION_CHANGED:
                    onNewLocation(location);
                    chronometerLayout.setVisibility(View.VISIBLE);
                    break;
                case DRIVER_STATE_CHANGED:
                    if (getActivity() != null) {
                        String status = bundle.getString("status");
                        updateUIOnDriverStatusChange(status);
                        stopChronometer();
                        stopLocationService();
                        UIStyleUtils.showAlertDialog(getActivity(), getString(R.string.title_shift_close), "Your shift status has been changed to " + status, getString(R.string.title_ok), "", false);
                    }
                    break;
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    /**
     * Inner class so it can call the fragment directly. The "intent" extra selects the path:
     * "new_location" carries a location and a bundle for the online path, and
     * "new_offline_location" carries a location for the offline path.
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Timber.i("inside LocationBroadcastReceiver");
                if (intent != null) {
                    String intentKey = intent.getStringExtra("intent");
                    if (intentKey != null && intentKey.equals("new_location")) {
                        Location newLocation = (Location) intent.getExtras().get("location");
                        Bundle bundle = intent.getBundleExtra("bundle");
                        onReceiveLocation(LOCATION_CHANGED, newLocation, bundle);

                    } else if (intentKey.equals("new_offline_location")) {
                        Location newLocation = (Location) intent.getExtras().get("location");
                        onLocationChanged(newLocation);

                    }
                }
            } catch (Exception e) {
                Timber.i(e);
            }
        }

    }

    /**
     * LocalBroadcastManager delivers only within this process. The same receiver instance must be
     * passed to the unregister call in onPause.
     */
    public void registerLocationReceiverBroadCast() {
        Timber.i("registerLocationReceiverBroadCast");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationBroadcastReceiver, new IntentFilter("receive_location"));
    }

    public void unRegisterLocationReceiverBroadCast() {
        Timber.i("unRegisterLocationReceiverBroadCast");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
    }

    /**
     * Moves the marker from its current position to the target over 2 seconds, easing in and out.
     * A new frame is posted every 16 ms, about 60 a second. For example, at 1000 ms t is 0.5 and
     * the eased value is 0.5, so the marker is halfway. Frames stop once t reaches 1.
     */
    void animateMarkerToCurrentLocation(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        try {
            final LatLng startPosition = marker.getPosition();
            final long start = SystemClock.uptimeMillis();
            animationHandler.post(new Runnable() {
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    try {
                        elapsed = SystemClock.uptimeMillis() - start;
                        // Animation runs over 2 seconds.
                        t = elapsed / 2000.0f;
                        v = interpolator.getInterpolation(t);
                        marker.setPosition(latLngInterpolator.interpolate(v, startPosition, toPosition));
                        if (t < 1) {
                            // Post again 16ms later.
                            animationHandler.postDelayed(this, 16);
                        }
                    } catch (Exception e) {
                        Timber.i(e);

                    }
                }
            });
        } catch (Exception e) {
            Timber.i(e);

        }
    }

    /**
     * Only checks that the fragment is still attached to an activity.
     */
    boolean isActivityActive() {
        return (getActivity() != null);
    }

    /**
     * Builds the heat map tile provider with a maximum intensity of 8 when there is no overlay,
     * otherwise reuses the provider with new data. The overlay is added once, and later calls
     * clear its tile cache so the tiles redraw. The camera then fits every point with no padding.
     * When called from onHeatMapDataLoaded, removeHeatMap has just run, so the build branch is
     * taken.
     */
    private void addHeatMap(List<LatLng> data) {
        if (!isActivityActive() || googleMap == null) return;

        if (heatMapTileOverlay == null) {
            // Create a heat map tile provider from the loaded heat map points.
            heatMapTileProvider = new HeatmapTileProvider.Builder()
                    .data(data)
                    .maxIntensity(8)
                    .build();
        }else{
            heatMapTileProvider.setData(data);
        }

        heatMapTileProvider.setRadius(100);
        if (heatMapTileOverlay == null) {
            // Add a tile overlay to the google map once.
            final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                    .fadeIn(true)
                    .tileProvider(heatMapTileProvider);
            heatMapTileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
        } else {
            heatMapTileOverlay.clearTileCache();
        }

        // Move the camera to show heat map region.
        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng latLng : data) boundsBuilder.include(latLng);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Removes the overlay from the map and drops the provider, so the next load builds both again.
     */
    private void removeHeatMap() {
        if (heatMapTileOverlay != null) {
            heatMapTileOverlay.remove();
            heatMapTileOverlay = null;
        }
        if (heatMapTileProvider != null) {
            heatMapTileProvider = null;
        }
    }

    /**
     * Drops the result if the card was closed while loading. An empty or missing list shows "No
     * data found!" and leaves any existing overlay in place. Otherwise each point becomes a LatLng
     * and the overlay is rebuilt.
     */
    private void onHeatMapDataLoaded(Result<List<HeatMapData>> result) {
        if (!ViewUtils.isVisibile(cardHeatmapIntervals)) return;
        if (result.isSuccess()) {
            final List<HeatMapData> data = result.getData();
            if (data == null || data.isEmpty()) {
                UIStyleUtils.showBannerToast(getApplicationInstance(), "No data found!");
                return;
            }
            final List<LatLng> latLngData = new ArrayList<>();
            for (final HeatMapData item : result.getData()) {
                latLngData.add(item.getLatLng());
            }

            removeHeatMap();
            addHeatMap(latLngData);
        } else {
            UIStyleUtils.showBannerToast(getApplicationInstance(), getString(R.string.common_error_message));
        }
    }

    /**
     * Static and holding the fragment only through a WeakReference, so a pending fetch does not
     * keep the fragment itself reachable. The token and API client are read in the constructor, on
     * the UI thread, before execute is called.
     */
    private static final class AsyncFetchHeatMapDataTask
            extends AsyncTask<HeatmapInterval, Void, Result<List<HeatMapData>>> {
        private final WeakReference<HomeFragment> uiContext;
        private final String accessToken;
        private final NodeAPI apiService;

        AsyncFetchHeatMapDataTask(HomeFragment context) {
            uiContext = new WeakReference<>(context);
            accessToken = "Bearer " + context.getApplicationInstance().getAccessToken();
            apiService = context
                    .getApplicationInstance()
                    .getNodeServerInstance(NodeAPI.class);
        }

        /**
         * Runs the Retrofit call synchronously on the background thread with the interval's minute
         * count. A non-2xx reply becomes an ApiException result, and any thrown exception becomes
         * an error result, so onPostExecute always receives a Result.
         */
        @Override
        protected Result<List<HeatMapData>> doInBackground(HeatmapInterval... intervals) {
            try {
                final HeatmapInterval heatmapInterval = intervals[0];
                final Response<List<HeatMapData>> response = apiService
                        .getHeatMapData(accessToken, heatmapInterval.minutes)
                        .execute();
                if (response.isSuccessful()) {
                    return Result.success(response.body());
                } else {
                    return Result.error(new ApiException(response));
                }

            } catch (Exception e) {
                Timber.w(e);
                return Result.error(e);
            }
        }

        /**
         * Runs on the main thread and passes the result to the fragment, which then decides
         * whether to draw it.
         */
        @Override
        protected void onPostExecute(Result<List<HeatMapData>> res) {
            super.onPostExecute(res);
            final HomeFragment homeFragment = uiContext.get();
            homeFragment.onHeatMapDataLoaded(res);
        }
    }
}
