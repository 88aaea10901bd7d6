/*
 * Runs the on-trip screen for one booking: it shows the driver's car and a route on the map, and
 * moves the booking through its stages each time the driver confirms the swipe button. The booking
 * arrives as a serialized intent extra and is mirrored into the application instance.
 * setRideFlowData redraws the screen from it on resume, after status callbacks and after refresh
 * broadcasts. Routes are downloaded by DownloadTask, parsed by ParserTask and drawn by
 * onDirectionParserComplete, while a three-second polling runnable moves the car, stops wait time
 * once the car drives off and refreshes as-directed fares. Wait time lives in the shared
 * BookingWaitTimeManager, and leftover minutes are sent before any deferred completion that the
 * isWaitingCancel flags hold back.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.OnGoingBookingUIInterfaceModel;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.bookings.models.maps.Place;
import com.caltelin.driverapp.bookings.models.maps.RouteData;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.bookings.utils.DirectionListener;
import com.caltelin.driverapp.bookings.utils.DirectionsJSONParser;
import com.caltelin.driverapp.bookings.utils.PlaceListener;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.CustomDirection;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LatLngInterpolator;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SwipeButton;
import com.caltelin.driverapp.common.utils.SwipeButtonCustomItems;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Registers itself with the map, the camera listeners, the direction helper and both presenters,
 * so most work starts from callbacks rather than direct calls. Many interface methods near the end
 * are empty because this screen only reacts to booking status, booking details, flag-down
 * completion, as-directed completion, initial state and failure events.
 */
public class RideFlowActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMapLoadedCallback, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, DirectionListener, PlaceListener, BookingsAPIPresenter.ViewInteract, CommonPresenter.viewInteract {

    private static final String TAG = "RideFlowActivity";

    /**
     * Appended after the two point parameters built in getDirectionsUrl. It asks the routing
     * service for a JSON answer for a car route using its fastest weighting, without elevation
     * data.
     */
    private static final String DIRECTIONS_END_URL = "&type=json&locale=en-US&vehicle=car&weighting=fastest&elevation=false";
    /**
     * Interval between location tracking checks, in milliseconds
     */
    private static final int TRACKING_DURATION = 3000;

    /**
     * Set to true by onCameraMoveStarted, but only for moves started by a gesture. onCameraIdle,
     * onCameraMoveCanceled and onResume set it back to false.
     */
    boolean isMapUserGestured;
    /**
     * Pixel padding passed to CameraUpdateFactory.newLatLngBounds, so the fitted route keeps a
     * margin from the map edges.
     */
    int BOUND_PADDING = 100;
    /**
     * The MapView needs each lifecycle event forwarded by hand. onCreate, onStart, onResume,
     * onPause, onStop, onLowMemory and onDestroy each pass theirs on.
     */
    @BindView(R.id.ride_map)
    com.google.android.gms.maps.MapView mapView;
    @BindView(R.id.layout_meter_info)
    LinearLayout meterInfoLayout;
    @BindView(R.id.cash_layout)
    LinearLayout cashLayout;
    @BindView(R.id.lbl_pickup)
    TextView lblPickup;
    @BindView(R.id.txt_pickup)
    TextView txtPickup;
    @BindView(R.id.lbl_eta)
    TextView lblETA;
    @BindView(R.id.txt_eta)
    TextView txtETA;
    @BindView(R.id.btnNavigation)
    Button btnNavigation;
    /**
     * setSwipeButton looks this view up again with findViewById before applying the swipe
     * settings.
     */
    @BindView(R.id.btn_ride_action)
    SwipeButton btnRideAction;
    /**
     * Reads Start or Stop waiting depending on BookingWaitTimeManager. It is disabled while
     * leftover wait minutes are being uploaded and is enabled again by onSuccessBookingDetails, or
     * by a second stop attempt while that upload is still out.
     */
    @BindView(R.id.btnStartWaiting)
    Button btnStartWaiting;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.lbl_cost)
    TextView lblCost;
    @BindView(R.id.lbl_total)
    TextView lblTotal;
    @BindView(R.id.txt_total)
    TextView txtTotal;
    @BindView(R.id.lbl_cost_breakup_actual_cost)
    TextView lblCostBreakupActualCost;
    @BindView(R.id.txt_cost_breakup_actual_cost)
    TextView txtCostBreakupActualCost;
    @BindView(R.id.lbl_waiting)
    TextView lblWaiting;
    @BindView(R.id.label_collect_cash)
    TextView lblCollectCash;
    @BindView(R.id.lbl_cash_details)
    TextView lblCashDetails;    @BindView(R.id.txt_actual_cost)
    TextView txtActualCost; @BindView(R.id.lbl_waiting_cost)
    TextView lblWaitingCost;
    @BindView(R.id.txt_waiting_time)
    TextView txtWaitingTime;
    @BindView(R.id.txt_collective_cash)
    TextView txtCollectiveCash;
    @BindView(R.id.txt_cash)
    TextView txtCash;
    @BindView(R.id.txt_payment_type)
    TextView txtPaymentType;

    @BindView(R.id.txtToolbarRideStatus)
    TextView txtToolbarRideStatus;

    @BindView(R.id.img_flight)
    ImageView imgFlight;   @BindView(R.id.toolbar_rideFlow)
    Toolbar toolbar;
    @BindView(R.id.txt_flight_no)
    TextView txtFlightNo;
    @BindView(R.id.img_notes)
    ImageView imgNotes;
    @BindView(R.id.cost_break_up_list_recyclerView)
    RecyclerView AdjustmentBreakUpListRecyclerView;
    @BindView(R.id.icon_layout)
    LinearLayout iconLayout;
    @BindView(R.id.cost_breakup_view)
    LinearLayout costBreakupView;

    //Extras Breakup
    @BindView(R.id.extras_break_up_list_recyclerView)
    RecyclerView extrasBreakUpListRecyclerView;
    /**
     * Holds the app_theme choice, read at startup and on resume, and the in_progress_next_stop
     * index. That index lets a multi-stop journey pick up at the right leg after the activity is
     * recreated.
     */
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Location attributes
     */
    Marker mCurrLocationMarker;
    /**
     * Drawable resource for the car marker, chosen from the stored theme. When app_theme is none
     * of dark, light or auto, the previous value is kept, which is 0 before the first choice.
     */
    int carMarker;
    /**
     * The booking being shown. It starts as the intent extra and is later replaced by the
     * application instance's copy or by a new object built from fetched BookingDetails, so read
     * its parts from the field each time rather than keeping them.
     */
    RideFlowDetails rideFlowDetails;
    GoogleMap googleMap;
    /**
     * Coordinates of the first point of the last parsed route. startRouteAnimations moves the car
     * marker here.
     */
    double polylineStartLatitude;
    double polylineStartLongitude;
    BookingExtrasItemsRecyclerAdapter extrasItemsRecyclerAdapter;
    String accessToken;
    BookingsAPIContract bookingsAPIContract;
    CommonAPIContract commonAPIContract;
    Typeface semiBoldTypeFace, regularTypeFace, boldTypeface, mediumTypeface;
    NotificationBroadCastReceiver notificationBroadCastReceiver;

    AdjustmentBreakupItemsRecyclerAdapter adjustmentBreakupItemsRecyclerAdapter;
    /**
     * polyline line in google maps
     */
    Polyline mPolyline;
    /**
     * This location object represents the current position
     */
    Location mCurrentLocation;
    /**
     * The fix before mCurrentLocation. updateLocationMarker uses it to work out a heading from the
     * car's actual movement instead of the raw GPS bearing.
     */
    Location mPreviousLocation;
    /**
     * Set to true each time onBookingStatusSuccess moves the booking to a new stage.
     */
    boolean isRideStatusChanged = false;
    /**
     * Destination handed to the external navigation app. Each route request for a leg also writes
     * its end point here, so the Navigation button follows the current leg.
     */
    double navigationLat, navigationLng;
    /**
     * For bookings with more than two stops, this is one past the index of the stop being driven
     * to. Example with four stops: while heading to stop 2 it holds 3, and 2 is saved under
     * in_progress_next_stop.
     */
    int currentStop = 1;
    @BindView(R.id.txt_waiting_cost)
    TextView txtWaitingCost;
    @BindView(R.id.waiting_time_info_layout)
    LinearLayout waitingTimeInfoLayout;
    /**
     * Location polyline variables
     */
    List<LatLng> polylineList = new ArrayList<>();
    /**
     * Red marker on the last point of the current route. It is removed and replaced each time a
     * new route is drawn.
     */
    Marker destinationMarker;
    /**
     * Point from which the 250 m as-directed threshold is measured. It is set on the first fix of
     * an in-progress single-stop journey, at journey start, and again each time the car gets more
     * than 250 m away from it.
     */
    Location asDirectedStartLocation;
    /**
     * The stop used as the origin or destination of the current multi-stop leg.
     */
    BookingStop bookingStop;
    /**
     * Kept from onFlagDownBookingCompleted so navigateToFlagDownCompletionPage can pass it on.
     * This still works after the extra booking-details fetch that cash payments go through.
     */
    FlagDownBookingComplete flagDownBookingCompleteResponse;
    private Unbinder unbinder;
    /**
     * Static, so other classes can tell whether this screen is showing. It is true from onStart or
     * onResume until onPause or onDestroy.
     */
    public static boolean isActive;
    /**
     * Local stage label that the swipe callback switches on. The server's OnRoute maps to
     * Allocated, Arrived to Awaiting Passenger, and InProgress to Journey In progress. Completion
     * handlers set it to Completed, which the swipe callback ignores.
     */
    String currentBookingStatus;
    @BindView(R.id.waiting_time_cost_layout)
    LinearLayout waitingTimeCostLayout ;

    /** Completes the booking once the stopped wait time has been registered. */
    boolean isWaitingCancelForBookingCompletion = false;
    /** Completes the as directed booking once the stopped wait time has been registered. */
    boolean isWaitingCancelForAsDirectedBookingCompletion = false;
    /** Requests COA once the stopped wait time has been registered. */
    boolean isWaitingCancelForCOA = false;
    /**
     * Swipe settings created in init and recoloured by setSwipeButton for each stage. Its
     * onSwipeConfirm decides which server request a swipe makes.
     */
    SwipeButtonCustomItems swipeButtonSettings;
    /**
     * Helpers
     */
    Handler locationHandler = new Handler();
    /**
     * Runs the frames posted by animateMarkerToCurrentLocation. removeRunnableCallBack clears it
     * during teardown.
     */
    Handler animationHandler = new Handler();
    /**
     * Shared easing for marker moves: slow at the start and end, fastest in the middle.
     */
    Interpolator interpolator = new AccelerateDecelerateInterpolator();
    @BindView(R.id.waiting_time_in_cost_breakup_layout)
    LinearLayout waitingTimeInCostBreakupLayout;

    @BindView(R.id.txt_waiting_cost_in_cost_breakup)
    TextView txtWaitingCostInCostBreakup;
    Timer waitingTimer;
    @BindView(R.id.waiting_time_layout)
    LinearLayout WaitingTimeLayout;
    /**
     * Only the latest route download is kept. drawPolyLineOnMap stops the previous task before
     * starting a new one, and onDownloadComplete does the same for asyncParserTask.
     */
    private DownloadTask asyncDownloadTask;
    /**
     * Last directions data received through CustomDirection. startRouteAnimations reads its
     * duration to show the ETA.
     */
    DirectionUtils directionUtils;
    private ParserTask asyncParserTask;
    /**
     * Application-wide store for the wait timer. It holds the booking id, whether waiting is
     * running, the last update time and the place where waiting began. Because it outlives this
     * activity, a running wait survives recreation of the screen.
     */
    private BookingWaitTimeManager bookingWaitTimeManager;
    /**
     * True while a leftover-minutes upload from recheckWaitTimeBeforeStopping is out.
     * onSuccessBookingDetails and onFailureAPICall clear it, so only one such upload runs at a
     * time.
     */
    boolean isWaitingAPICalled = false;

    /**
     * Binds the views first so every field below can be used, then starts loading the map, reads
     * the booking and links the wait-time store to it. init runs after the try block, so it still
     * runs if reading the extras failed. In that case it stops at the first use of the booking and
     * logs the exception.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_flow);
        unbinder = ButterKnife.bind(this);
        try {
            // MapView must get onCreate with the saved state before getMapAsync. googleMap stays
            // null until onMapReady runs, which is why later map calls check for null or sit
            // inside try blocks.
            mapView.onCreate(savedInstanceState);
            mapView.onEnterAmbient(null);
            mapView.getMapAsync(this);
            Timber.i(TAG, "onCreate");
            /**Keeping the screen on */
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(RideFlowActivity.this);
            // Registers this activity to receive directions data in onDirectionsData. onDestroy
            // removes the listener again.
            CustomDirection.getInstance().setListener(this);
            // A missing extras bundle or bookings entry throws here, which skips the rest of this
            // block, including the receiver registration.
            rideFlowDetails = (RideFlowDetails) getIntent().getExtras().getSerializable("bookings");
            waitingTimer = new Timer(false);


            bookingWaitTimeManager = BookingWaitTimeManager.getInstance(getApplicationContext());
            // The store keeps wait state for one booking. Reopening the same booking keeps a
            // running timer and its last update time. Any other id, or no stored id, clears the
            // old state first; Objects.equals treats a null stored id as different.
            if (!Objects.equals(bookingWaitTimeManager.getBookingId(), rideFlowDetails.getId())) {
                // A new booking
                bookingWaitTimeManager.reset();
                bookingWaitTimeManager.setBookingId(rideFlowDetails.getId());
            }
            // Later callbacks and background refreshes read the booking back from the application
            // instance, so it must be set here before any of them run.
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            notificationBroadCastReceiver = new NotificationBroadCastReceiver();
            // Listens on the app's local broadcast action for booking refreshes, unallocation and
            // driver status changes. The receiver is unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadCastReceiver,
                    new IntentFilter("com.hertsexecutive.androidApp.driverapp.broadcast"));
        } catch (Exception e) {
            Timber.i(e);
        }
        init();
    }

    /**
     * Picks the theme-dependent car marker, creates the presenters with this activity as their
     * listener, applies fonts, fills the static labels and then builds the swipe callback. If
     * anything throws, the rest of the setup is skipped and the exception is only logged.
     */
    void init() {
        try {
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            if (mPreferencesRepository.getStringValue("app_theme").equals("dark")) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else if (mPreferencesRepository.getStringValue("app_theme").equals("light")) {
                carMarker = R.mipmap.ic_car_marker;
            } else if (mPreferencesRepository.getStringValue("app_theme").equals("auto")) {
                if (FunctionUtils.getInstance().isDarkModeOn(getApplicationContext()))
                    carMarker = R.mipmap.ic_car_marker_dark;
                else
                    carMarker = R.mipmap.ic_car_marker;
            }
            // Marks the app as being on a ride. Each completion or cancellation path later
            // reverses both of these.
            OnGoingBookingUIInterfaceModel.getInstance().changeState(true);
            getApplicationInstance().setIsOnRide(true);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getApplicationContext());
            regularTypeFace = UIStyleUtils.setRegularFontType(getApplicationContext());
            boldTypeface = UIStyleUtils.setBoldFontType(getApplicationContext());
            mediumTypeface = UIStyleUtils.setMediumFontType(getApplicationContext());
            // Both presenters get this activity as their listener, so replies to requests made
            // through them come back through the callback methods further down.
            bookingsAPIContract = new BookingsAPIPresenter(getApplicationContext(), this,getApplicationInstance());
            commonAPIContract = new CommonPresenter(getApplicationContext(), this,getApplicationInstance());
            accessToken = getApplicationInstance().getAccessToken();
            txtToolbarRideStatus.setTypeface(semiBoldTypeFace);
            lblETA.setTypeface(regularTypeFace);
            lblPickup.setTypeface(regularTypeFace);
            txtPickup.setTypeface(semiBoldTypeFace);
            txtETA.setTypeface(boldTypeface);
            txtFlightNo.setTypeface(boldTypeface);
            btnNavigation.setTypeface(semiBoldTypeFace);
            btnRideAction.setTypeface(mediumTypeface);
            lblCollectCash.setTypeface(regularTypeFace);
            txtCash.setTypeface(semiBoldTypeFace);
            lblCashDetails.setTypeface(semiBoldTypeFace);
            txtCollectiveCash.setTypeface(boldTypeface);
            lblCost.setTypeface(mediumTypeface);
            lblTotal.setTypeface(boldTypeface);
            txtTotal.setTypeface(boldTypeface);
            lblCostBreakupActualCost.setTypeface(mediumTypeface);
            txtCostBreakupActualCost.setTypeface(boldTypeface);
            btnStartWaiting.setTypeface(mediumTypeface);
            txtPaymentType.setTypeface(boldTypeface);
            txtWaitingTime.setTypeface(semiBoldTypeFace);
            lblWaiting.setTypeface(semiBoldTypeFace);
            txtActualCost.setTypeface(boldTypeface);
            txtWaitingCost.setTypeface(semiBoldTypeFace);
            lblWaitingCost.setTypeface(mediumTypeface);
            txtWaitingCostInCostBreakup.setTypeface(boldTypeface);

            // Placeholder that startRouteAnimations overwrites once a route has been parsed.
            txtETA.setText("Calculating..");
            // Stop 0 is always the pickup. A booking with no stops throws here, and the setup
            // after this line is skipped.
            txtPickup.setText(rideFlowDetails.getBookingStops().get(0).getStopSummary());

            if (rideFlowDetails.getFlightInfo() != null) {
                imgFlight.setVisibility(View.VISIBLE);
                txtFlightNo.setVisibility(View.VISIBLE);
                txtFlightNo.setText(rideFlowDetails.getFlightInfo().getFlightNumber());
            }
            if (rideFlowDetails.getDriverNotes() != null && !rideFlowDetails.getDriverNotes().equals("")) {
                imgNotes.setVisibility(View.VISIBLE);
            }
            // An as-directed booking may have no fixed drop. With only the pickup stop and the
            // journey running there is nothing to time, so the ETA row is hidden. Location
            // tracking starts so the fare can be refreshed as the car moves.
            if (rideFlowDetails.getAsDirected()) {
                if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                    lblETA.setVisibility(View.GONE);
                    txtETA.setVisibility(View.GONE);
                }
                // Each call to startLocationTrackingRunnable starts another self-repeating chain,
                // so callers check this flag first.
                if (!isRunnableLocationTrackingRunning) {
                    startLocationTrackingRunnable();
                }
            }
            // Called once the driver completes a swipe. The request it sends depends on
            // currentBookingStatus, and the matching reply, usually onBookingStatusSuccess, moves
            // the screen to the next stage. The progress view is shown before each request and
            // hidden by that reply.
            swipeButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    try {
                        // Reaching the pickup: the server is told the driver is now waiting for
                        // the passenger.
                        if (currentBookingStatus.equals("Allocated")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Awaiting Passenger");
                        } else if (currentBookingStatus.equals("Awaiting Passenger")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Journey In progress");
                        } else if (currentBookingStatus.equals("Journey In progress")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            // Ending an as-directed journey sends the current position as the
                            // drop. If the wait timer is running, completion is put off: a flag is
                            // set, stopping the timer sends the leftover minutes, and then
                            // onSuccessBookingDetails or onFailureAPICall carries out the
                            // completion.
                            if (rideFlowDetails.getAsDirected()) {
                                if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                    bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(), getApplicationInstance().getLocation().getLatitude(),
                                            getApplicationInstance().getLocation().getLongitude());
                                } else {
                                    isWaitingCancelForAsDirectedBookingCompletion = true;
                                    toggleWaitTimeCounter(false);
                                }
                            } else {
                                // Reads the shared copy, which onBookingStatusSuccess keeps
                                // current, rather than the field.
                                RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                // With more than two stops, each swipe moves on one stop until the
                                // last. Example with four stops: currentStop is 2 after the
                                // journey starts, so the swipes at 2 and 3 request next stops, and
                                // the swipe at 4 completes the booking.
                                if (rideFlowDetails.getBookingStops().size() > 2) {
                                    if (currentStop <= rideFlowDetails.getBookingStops().size() - 1) {
                                        // Passing this status makes the reply arrive in the
                                        // Journey In progress branch of onBookingStatusSuccess,
                                        // which routes to the following stop.
                                        bookingsAPIContract.updateBookingNextStop(accessToken, rideFlowDetails.getId(), currentStop, "Journey In progress");
                                    } else {
                                        if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                            // Flag-down bookings are completed with the actual
                                            // drop position instead of a plain status change.
                                            if (rideFlowDetails.getFlagDown()) {
                                                completeFlagDownBooking();
                                            } else {
                                                bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                                            }
                                        } else {
                                            isWaitingCancelForBookingCompletion = true;
                                            toggleWaitTimeCounter(false);
                                        }
                                    }
                                } else {
                                    // Bookings with one or two stops end directly on this swipe,
                                    // with the same deferral while the wait timer runs.
                                    if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                        if (rideFlowDetails.getFlagDown()) {
                                            completeFlagDownBooking();
                                        } else {
                                            bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                                        }
                                    } else {
                                        isWaitingCancelForBookingCompletion = true;
                                        toggleWaitTimeCounter(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Timber.i(e);
                    }
                }
            };
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @OnClick(R.id.btnNavigation)
    void onNavigationButtonClicked() {
        // Multi-stop bookings always navigate to the end of the current leg. For a single stop,
        // OnRoute uses the stored pickup and Arrived reloads the pickup from the booking. Any
        // other status opens the map app at the driver's own position. If anything throws, a
        // generic error banner is shown.
        try {
            if (rideFlowDetails.getBookingStops().size() > 1) {
                openNavigation(navigationLat, navigationLng);
            } else {
                if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("OnRoute")) {
                    openNavigation(navigationLat, navigationLng);
                } else if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("Arrived")) {
                    navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                    openNavigation(navigationLat, navigationLng);
                } else {
                    openMaps(getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
                }
            }
        } catch (Exception e) {
            Timber.i(e);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
    }


    @OnClick(R.id.btnStartWaiting)
    void onStartWaitingButtonClicked() {
        // Flips the wait timer: it starts it when it is not running, and stops it, sending
        // leftover minutes, when it is.
        boolean shouldStartWaitTimeCounter = !bookingWaitTimeManager.isWaitTimeStarted();
        toggleWaitTimeCounter(shouldStartWaitTimeCounter);
    }


    @OnClick(R.id.imgCloseCurrentActivity)
    void navigateToPreviousScreen() {
        onBackPressed();
    }

    @OnClick(R.id.cost_breakup_view)
    void onCashDetailBtnClicked() {
        // The totals are recalculated each time the breakdown opens, so it shows the latest
        // waiting cost, extras and adjustments.
        if (costBreakupView.getVisibility() == View.GONE) {
            costBreakupView.setVisibility(View.VISIBLE);
            calculateTotalCashToBePaid();
        } else {
            costBreakupView.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.imgMenu)
    void onMenuBtnClicked() {
        // The menu screen gets the booking as it is held in this activity's field.
        Intent menuIntent = new Intent(getApplicationContext(), RideFlowMenuActivity.class);
        menuIntent.putExtra("bookings", rideFlowDetails);
        startActivity(menuIntent);
    }

    @OnClick(R.id.lbl_emergency)
    void startEmergencyCountdown() {
        Intent startEmergencyActivityIntent = new Intent(this, EmergencyActivity.class);
        startActivity(startEmergencyActivityIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onResume also sets isActive; onPause and onDestroy clear it.
        isActive = true;
        mapView.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Sets up the map once it exists, sends marker taps back to the driver's position, listens to
     * camera movement and places the car at the last known location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        //get google map object
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setMinZoomPreference(1.0f);
        //Implementing custom marker click to get the current location.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                loadCurrentLocation();
                return true;
            }
        });
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveCanceledListener(this);
        try {
            // Night styling applies when the stored theme is dark or when the device is in dark
            // mode, whatever app_theme holds.
            if (mPreferencesRepository.getStringValue("app_theme").equals("dark") || FunctionUtils.getInstance().isDarkModeOn(this)) {
                if (this.googleMap != null)
                    this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_night));
            }
            // Does nothing when no location is known yet or the car marker already exists. In the
            // first case onNewLocation creates the marker once tracking delivers a fix.
            fetchLastKnownLocation();
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen. The theme may have changed in the meantime, so the
        // marker resource is picked again, though an existing car marker keeps its icon.
        // setRideFlowData then rebuilds the whole screen for the current status.
        super.onResume();
        Timber.i(TAG, "inside onResume");
        mapView.onResume();
        isActive = true;
        isMapUserGestured = false;
        if (mPreferencesRepository.getStringValue("app_theme").equals("dark")) {
            carMarker = R.mipmap.ic_car_marker_dark;
        } else if (mPreferencesRepository.getStringValue("app_theme").equals("light")) {
            carMarker = R.mipmap.ic_car_marker;
        } else if (mPreferencesRepository.getStringValue("app_theme").equals("auto")) {
            if (FunctionUtils.getInstance().isDarkModeOn(getApplicationContext()))
                carMarker = R.mipmap.ic_car_marker_dark;
            else
                carMarker = R.mipmap.ic_car_marker;
        }
        // This also restarts the wait counter when the store still marks waiting as running,
        // because onPause stops the counter's handler.
        setRideFlowData();
    }



    /**
     * ===========================================================================================
     * Initialize and Update the UI
     * ===========================================================================================
     */
    void setRideFlowData() {
        // Redraws everything from rideFlowDetails, sets currentBookingStatus and requests a route
        // for the current leg. It can be called repeatedly, because currentStop is reloaded from
        // preferences on each call before it is advanced. Any exception ends the update, and only
        // its message is logged.
        try {
            Timber.i(TAG, "inside set ride flow data");
            // Index of the stop being driven to, as saved by onBookingStatusSuccess. It is removed
            // after completion or cancellation.
            currentStop = mPreferencesRepository.getIntValue("in_progress_next_stop");
            txtPaymentType.setText(rideFlowDetails.getPaymentMethod());
            txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
            // Waiting cost is shown only for cash payments. It reads not available when the total
            // is zero or less.
            if (rideFlowDetails.getWaitingTotal() != null) {
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    waitingTimeCostLayout
                            .setVisibility(View.VISIBLE);
                    if (rideFlowDetails.getWaitingTotal() > 0) {
                        txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                        txtWaitingCostInCostBreakup.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                    } else {
                        txtWaitingCost.setText(getString(R.string.not_available));
                        txtWaitingCostInCostBreakup.setText(getString(R.string.not_available));
                    }
                } else {
                    waitingTimeCostLayout.
                            setVisibility(View.GONE);
                }
            }
            // Hides the whole waiting row while no waiting minutes have been recorded.
            if (rideFlowDetails.getWaitingTime()>0) {
                int waitingTime = rideFlowDetails.getWaitingTime();
                txtWaitingTime.setText("(" + waitingTime + " mins)");
                txtWaitingCost
                        .setVisibility(View.VISIBLE);
                waitingTimeInfoLayout.setVisibility(View.VISIBLE);
            } else {
                txtWaitingCost
                        .setVisibility(View.GONE);
                waitingTimeInfoLayout.setVisibility(View.GONE);
            }
            Timber.i(TAG, "currentStop init: " + currentStop);
            // A stored 0 becomes 1, so the first leg runs from stop 0 to stop 1 and currentStop -
            // 1 never points before the start of the list.
            if (currentStop == 0) {
                currentStop = currentStop + 1;
            }
            if (rideFlowDetails.getFlightInfo() != null) {
                imgFlight.setVisibility(View.VISIBLE);
                txtFlightNo.setVisibility(View.VISIBLE);
                txtFlightNo.setText(rideFlowDetails.getFlightInfo().getFlightNumber());
            } else {
                imgFlight.setVisibility(View.GONE);
                txtFlightNo.setVisibility(View.GONE);
            }
            if (rideFlowDetails.getDriverNotes() != null && !rideFlowDetails.getDriverNotes().equals("")) {
                imgNotes.setVisibility(View.VISIBLE);
            } else {
                imgNotes.setVisibility(View.GONE);
            }
            // A single-stop booking in progress has no drop to time, so the ETA row is hidden.
            if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                lblETA.setVisibility(View.GONE);
                txtETA.setVisibility(View.GONE);
            } else {
                lblETA.setVisibility(View.VISIBLE);
                txtETA.setVisibility(View.VISIBLE);
            }
            // The server's OnRoute status is mapped to the local Allocated label, which is the
            // value the swipe callback expects.
            if (rideFlowDetails.getBookingStatus().equals("OnRoute")) {
                currentBookingStatus = "Allocated";
                txtToolbarRideStatus.setText("EnRoute To Passenger");
                btnRideAction.setText(getString(R.string.label_swipe_on_arrival));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));
                setSwipeButton("OnRoute");
                double startLatitude;
                double startLongitude;
                // The route starts at the driver's position when one is known. Otherwise it starts
                // at the pickup itself, which gives a zero-length route.
                if (getApplicationInstance().location != null) {
                    startLatitude = getApplicationInstance().location.getLatitude();
                    startLongitude = getApplicationInstance().location.getLongitude();
                } else {
                    startLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    startLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                LatLng origin = new LatLng(startLatitude, startLongitude);
                LatLng dest = new LatLng(rideFlowDetails.getBookingStops().get(0).getLatitude(), rideFlowDetails.getBookingStops().get(0).getLongitude());
                navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                generatePolyline(origin, dest);
            } else if (rideFlowDetails.getBookingStatus().equals("Arrived")) {
                currentBookingStatus = "Awaiting Passenger";
                txtToolbarRideStatus.setText("Awaiting Passenger");
                btnRideAction.setText(getString(R.string.button_start_journey));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey));
                setSwipeButton("Arrived");
                // Waiting starts at once if the booked time has passed. Otherwise a 10-second poll
                // starts it when that time arrives.
                startIfRequiredAutoWaitTimeTimer();
                // Tracking starts here only for single-stop bookings. Other bookings start it from
                // startRouteAnimations once their route has been drawn.
                if (rideFlowDetails.getBookingStops().size() == 1 && !isRunnableLocationTrackingRunning) {
                    startLocationTrackingRunnable();
                }
                double startLatitude, startLongitude;
                if (getApplicationInstance().getLocation() != null) {
                    startLatitude = getApplicationInstance().getLocation().getLatitude();
                    startLongitude = getApplicationInstance().getLocation().getLongitude();
                } else {
                    startLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    startLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                LatLng origin = new LatLng(startLatitude, startLongitude);
                LatLng dest = new LatLng(rideFlowDetails.getBookingStops().get(0).getLatitude(), rideFlowDetails.getBookingStops().get(0).getLongitude());
                navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                generatePolyline(origin, dest);
            } else if (rideFlowDetails.getBookingStatus().equals("InProgress")) {
                // The store survives recreation, so a wait that was running restarts its counter.
                // The first tick then sends the minutes that passed while the screen was away.
                if (bookingWaitTimeManager.isWaitTimeStarted()) {
                    toggleWaitTimeCounter(true);
                } else {
                    btnStartWaiting.setText(getString(R.string.button_start_waiting));
                    btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                }
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                }
                // As-directed with only a pickup: there is no destination, so no route is
                // requested, and tracking feeds the as-directed fare refreshes instead.
                if (rideFlowDetails.getAsDirected() && rideFlowDetails.getBookingStops().size() == 1) {
                    currentBookingStatus = "Journey In progress";
                    txtToolbarRideStatus.setText("Journey In progress");
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    lblPickup.setText(getString(R.string.label_drop));
                    txtPickup.setText(getString(R.string.label_as_directed));
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    setSwipeButton("InProgress");
                    txtETA.setVisibility(View.GONE);
                    lblETA.setVisibility(View.GONE);

                    if (!isRunnableLocationTrackingRunning) {
                        startLocationTrackingRunnable();
                    }

                } else if (rideFlowDetails.getBookingStops().size() == 2) {
                    currentBookingStatus = "Journey In progress";
                    txtToolbarRideStatus.setText("Journey In progress");
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    lblPickup.setText(getString(R.string.label_drop));
                    txtPickup.setText(rideFlowDetails.getBookingStops().get(rideFlowDetails.getBookingStops().size() - 1).getStopSummary());
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    setSwipeButton("InProgress");
                    double startLatitude, startLongitude;
                    if (getApplicationInstance().getLocation() != null) {
                        startLatitude = getApplicationInstance().getLocation().getLatitude();
                        startLongitude = getApplicationInstance().getLocation().getLongitude();
                    } else {
                        startLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                        startLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                    }
                    LatLng origin = new LatLng(startLatitude, startLongitude);
                    LatLng dest = new LatLng(rideFlowDetails.getBookingStops().get(1).getLatitude(), rideFlowDetails.getBookingStops().get(1).getLongitude());
                    navigationLat = rideFlowDetails.getBookingStops().get(1).getLatitude();
                    navigationLng = rideFlowDetails.getBookingStops().get(1).getLongitude();
                    generatePolyline(origin, dest);
                } else if (rideFlowDetails.getBookingStops().size() > 2) {
                    currentBookingStatus = "Journey In progress";
                    // With four stops and nothing stored, currentStop is 1, so this leg runs from
                    // stop 0 to stop 1 and shows Next Stop. Only when currentStop equals 3 is the
                    // final leg to stop 3 shown, with End Journey.
                    if (currentStop != rideFlowDetails.getBookingStops().size() - 1) {
                        bookingStop = rideFlowDetails.getBookingStops().get(currentStop - 1);
                        double startLatitude, startLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            startLatitude = getApplicationInstance().getLocation().getLatitude();
                            startLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            startLatitude = bookingStop.getLatitude();
                            startLongitude = bookingStop.getLongitude();
                        }
                        double endLatitude = rideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                        double endLongitude = rideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                        LatLng origin = new LatLng(startLatitude, startLongitude);
                        LatLng dest = new LatLng(endLatitude, endLongitude);
                        navigationLat = endLatitude;
                        navigationLng = endLongitude;
                        generatePolyline(origin, dest);

                        lblPickup.setText(getString(R.string.button_next_stop));
                        txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        txtToolbarRideStatus.setText("Journey In progress");
                        btnRideAction.setText(getString(R.string.button_next_stop));
                        setSwipeButton("Next Stop");
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));
                    } else {
                        bookingStop = rideFlowDetails.getBookingStops().get(currentStop - 1);
                        double startLatitude, startLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            startLatitude = getApplicationInstance().getLocation().getLatitude();
                            startLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            startLatitude = bookingStop.getLatitude();
                            startLongitude = bookingStop.getLongitude();
                        }
                        double endLatitude = rideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                        double endLongitude = rideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                        LatLng origin = new LatLng(startLatitude, startLongitude);
                        LatLng dest = new LatLng(endLatitude, endLongitude);
                        navigationLat = endLatitude;
                        navigationLng = endLongitude;
                        generatePolyline(origin, dest);

                        lblPickup.setText(getString(R.string.label_drop));
                        txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        txtToolbarRideStatus.setText("Journey In progress");
                        btnRideAction.setText(getString(R.string.button_end_journey));
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                        setSwipeButton("InProgress");
                        if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                            cashLayout.setVisibility(View.VISIBLE);
                            calculateTotalCashToBePaid();
                        }
                    }
                    // Leaves currentStop one past the stop being driven to, which is the value the
                    // swipe callback passes to updateBookingNextStop.
                    currentStop++;
                }
            }
            // Runs last so the cash and waiting controls match the status chosen above.
            updateUIOnConditions();
        } catch (Exception e) {
            Timber.w(e.getMessage());
        }
    }

    /**
     * ===========================================================================================
     * Updating Cost break up UI Content
     * ===========================================================================================
     */
    void updateUIOnConditions() {
        // Shows the cash panel and recalculates its total only for cash bookings in progress.
        // Start Waiting is shown only while the server's mobile state allows it and the journey is
        // running. When no mobile state has been loaded, the waiting button is left as it is.
        try {
            if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    lblCashDetails.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                } else {
                    lblCashDetails.setVisibility(View.GONE);
                }
            }
            if (getApplicationInstance().getMobileState() != null) {
                if (getApplicationInstance().getMobileState().getCanDriverStartWaiting()) {
                    if (rideFlowDetails.getBookingStatus().equals("InProgress")) {
                        btnStartWaiting.setVisibility(View.VISIBLE);
                        meterInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        btnStartWaiting.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            Timber.i(e);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * ===========================================================================================
     * Location Helpers
     * ===========================================================================================
     */
    void fetchLastKnownLocation() {
        // Places the car at the application's last known position and moves the camera there
        // without animation, but only if the marker does not exist yet.
        try {
            if (getApplicationInstance().getLocation() != null) {
                mCurrentLocation = getApplicationInstance().getLocation();
                LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                if (mCurrLocationMarker == null) {
                    setUpLocationMarker(latLng, mCurrentLocation);
                    moveCamera(latLng, mCurrentLocation);
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Schedules one run of runnableLocationTracking after TRACKING_DURATION. The runnable calls
     * this method again when it ends, so a fix is sampled every three seconds until
     * removeRunnableCallBack removes the pending post.
     */
    void startLocationTrackingRunnable() {
        try {
            isRunnableLocationTrackingRunning = true;
            handlerLocationTracking.postDelayed(runnableLocationTracking, TRACKING_DURATION);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Colours the swipe track for the stage named by tag. OnRoute and Next Stop share one style,
     * while Arrived and InProgress each have their own. An unknown tag keeps the previous colours.
     * The settings are applied to the button again after every change so the new colours take
     * effect.
     */
    public void setSwipeButton(String tag) {
        try {
            btnRideAction = findViewById(R.id.btn_ride_action);
            if (tag.equals("OnRoute")) {
                swipeButtonSettings
                        .setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_gradient))
                        .setGradientColor2(getResources().getColor(R.color.colorPrimary))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.colorPrimary))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_ride_action));
            } else if (tag.equals("Arrived")) {
                swipeButtonSettings
                        .setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey))
                        .setGradientColor1(getResources().getColor(R.color.online_status_color))
                        .setGradientColor2(getResources().getColor(R.color.online_status_color))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.online_status_color))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_start_journey));
            } else if (tag.equals("InProgress")) {
                swipeButtonSettings
                        .setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_red_gradient))
                        .setGradientColor2(getResources().getColor(R.color.offline_status_color))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.offline_status_color))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_end_journey));
            } else if (tag.equals("Next Stop")) {
                swipeButtonSettings
                        .setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_gradient))
                        .setGradientColor2(getResources().getColor(R.color.colorPrimary))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.colorPrimary))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_ride_action));
            }
            // findViewById returns null when the layout has no such view, and then nothing is
            // applied.
            if (btnRideAction != null)
                btnRideAction.setSwipeButtonCustomItems(swipeButtonSettings, getApplicationContext());
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Handles a new location from the location tracking runnable.
     *
     * @param location provider for new location
     */
    public void onNewLocation(Location location) {
        // Handles each polled fix: it moves the car, stops the wait timer once the car drives away
        // and, for single-stop journeys in progress, checks whether the as-directed fare needs a
        // refresh. A null mCurrentLocation, as after onPause, makes this fix count as the first
        // one. The marker is created if missing and the camera animates to it.
        try {
            if (mCurrentLocation == null) {
                mCurrentLocation = location;
                LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                if (googleMap != null && mCurrLocationMarker == null) {
                    Timber.i(TAG, "mCurrLocationMarker null");
                    setUpLocationMarker(latLng, mCurrentLocation);
                    animateCamera(location.getBearing(), latLng);
                }
            } else {
                mPreviousLocation = mCurrentLocation;
                mCurrentLocation = location;
            }
            // Called with false, so once the marker exists it moves only when the car goes faster
            // than 5 m/s.
            updateLocationMarker(location, false);
            // Movement can stop the wait timer only during an in-progress journey.
            if (rideFlowDetails != null && rideFlowDetails.getBookingStatus().equals("InProgress")) {
                stopWaitTimeIfMoving(location);
            }
            // The first fix of such a journey becomes the point the 250 m threshold is measured
            // from.
            if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equals("InProgress")) {
                if (asDirectedStartLocation == null) {
                    asDirectedStartLocation = location;
                }
                fetchAsDirectedBookingAmount(location, asDirectedStartLocation);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * The heading is the bearing from the previous fix to this one, which SphericalUtil gives in
     * degrees from -180 to 180. Without a previous fix it falls back to the GPS bearing. The first
     * call only creates the marker and animates the camera. Later calls move the marker and camera
     * when isDrivingPersonalVehicle is true or the speed is above 5 m/s (18 km/h); at 4 m/s
     * nothing moves.
     */
    void updateLocationMarker(Location location, boolean isDrivingPersonalVehicle) {
        if (location != null) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                double bearing;
                if (mPreviousLocation != null) {
                    LatLng previousLocationCoordinates = new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude());
                    bearing = SphericalUtil.computeHeading(previousLocationCoordinates, latLng);
                } else {
                    bearing = location.getBearing();
                }
                if (googleMap != null) {
                    if (mCurrLocationMarker == null) {
                        setUpLocationMarker(latLng, location);
                        animateCamera(location.getBearing(), latLng);
                    } else {
                        if (isDrivingPersonalVehicle) {
                            animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                            animateCamera(bearing, latLng);
                        } else if (!isDrivingPersonalVehicle && location.getSpeed() > 5.0f) {
                            animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                            animateCamera(bearing, latLng);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                Timber.i(e);
            } catch (Exception e) {
                Timber.i(e);
            }
        }
    }

    /**
     * A flat marker anchored at its centre lies on the map and turns around its middle. Its first
     * rotation is the fix's GPS bearing. With no map yet, the call throws, no marker is created,
     * and later updates try again.
     */
    void setUpLocationMarker(LatLng latLng, Location location) {
        try {
            Timber.i(TAG, "setUpLocationMarker");
            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(bitmapDescriptorFromVector(carMarker))
                    .position(latLng)
                    .rotation(location.getBearing())
                    .anchor(0.5f, 0.5f)
                    .flat(true));
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * This will re position the marker when the current marker moved very slow because onLocationChanged
     * won't trigger when the distance changes very slow
     */
    void loadCurrentLocation() {
        // Puts the marker on the latest fix without animation and moves the camera there, at zoom
        // 17 and with the fix's bearing.
        try {
            if (mCurrentLocation != null) {
                LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), latLng);
                moveCamera(latLng, mCurrentLocation);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * @param bearing position of camera
     * @param latLng  position of camera
     */
    void animateCamera(double bearing, LatLng latLng) {
        // Animates to zoom 17 with the map turned so the heading points up, and rotates the car
        // marker to the same bearing. The marker must already exist: if it does not, the rotation
        // call throws before the camera moves, and the exception is logged.
        try {
            CameraPosition.Builder cameraBuilder = CameraPosition.builder();
            cameraBuilder.zoom(17);
            cameraBuilder.bearing((float) bearing);
            cameraBuilder.target(latLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
            this.mCurrLocationMarker.setRotation((float) bearing);
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * @param latLng    position
     * @param location  position for the current rotation
     */
    void moveCamera(LatLng latLng, Location location) {
        // Same framing as animateCamera, but applied at once and without touching the marker.
        try {
            CameraPosition.Builder cameraBuilder = CameraPosition.builder();
            cameraBuilder.zoom(17);
            cameraBuilder.bearing(location.getBearing());
            cameraBuilder.target(latLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
            googleMap.moveCamera(cameraUpdate);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * @param bearing location rotation
     * @param latLng  position
     */
    void updateLocationMarkerToNewPosition(float bearing, LatLng latLng) {
        // Moves an existing marker in place. If the marker has not been created, the first call
        // throws and the exception is logged.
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
     * Update the camera to cover polyline
     */
    void animateCameraToPolylinePosition() {
        // Fits the camera to all route points, with BOUND_PADDING, once the map reports it has
        // loaded. This replaces the activity's own map-loaded callback. Two seconds after the
        // request, loadCurrentLocation moves back to the driver, so the whole route is shown only
        // briefly.
        try {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : polylineList) {
                        builder.include(point);
                    }
                    LatLngBounds bounds = builder.build();
                    Timber.i(TAG, "loading polyline");
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, BOUND_PADDING);
                    googleMap.moveCamera(cu);

                }
            });
            /** Return to the current location after 2 seconds **/
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCurrentLocation();
                }
            }, 2000);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Animating the marker position
     *
     * @param marker   position
     * @param toPosition        position
     * @param latLngInterpolator function for the current marker.
     */
    void animateMarkerToCurrentLocation(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        // Moves the marker from where it is to toPosition over 2000 ms, one step roughly every 16
        // ms. Each frame takes t as elapsed time over duration and eases it. At 500 ms t is 0.25
        // and the eased value is about 0.15; at 1000 ms both are 0.5. Frames stop once t reaches
        // 1.
        try {
            final LatLng startPosition = marker.getPosition();
            // uptimeMillis does not jump when the wall clock changes, so the elapsed time grows
            // steadily.
            final long start = SystemClock.uptimeMillis();
            final int duration = 2000;
            animationHandler.post(new Runnable() {
                // Frame values live on the runnable, and each re-post reuses the same instance.
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    try {
                        elapsed = SystemClock.uptimeMillis() - start;
                        t = elapsed / (float) duration;
                        v = interpolator.getInterpolation(t);
                        marker.setPosition(latLngInterpolator.interpolate(v, startPosition, toPosition));
                        if (t < 1) {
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
     * Handler that periodically picks up the latest application location
     */
    Handler handlerLocationTracking = new Handler();

    /**
     * Polls the application's location rather than subscribing to a location provider. A missing
     * fix is skipped, but the next run is still scheduled, so tracking continues until the
     * callbacks are removed.
     */
    private final Runnable runnableLocationTracking = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.i(TAG, "runnableLocationTracking");
                Location location = getApplicationInstance().getLocation();
                if (location != null) {
                    onNewLocation(location);
                }
                startLocationTrackingRunnable();
            } catch (Exception e) {
                Timber.i(e);
            }

        }
    };

    /**
     * Set by startLocationTrackingRunnable and cleared only by removeRunnableCallBack.
     */
    boolean isRunnableLocationTrackingRunning = false;

    /**
     * Stops the wait timer once the car is more than 250 m from where waiting began: 260 m stops
     * it, 240 m does not. Stopping clears the stored start point, so later fixes skip the check
     * until waiting starts again. With no stored point, nothing is measured.
     */
    private void stopWaitTimeIfMoving(Location currentLocation) {
        LatLng lastLocation = bookingWaitTimeManager.getLastLatLng();
        if (lastLocation != null) {
            double metersMoved = SphericalUtil.computeDistanceBetween(
                    lastLocation, new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            Log.d(TAG, "Distance covered since last wait time location -> " + metersMoved);
            if (metersMoved > 250) {
                Log.d(TAG, "Stop wait timer since distance moved more than 250m");
                toggleWaitTimeCounter(false);
            }
        }
    }

    /**
     * ===========================================================================================
     * Auto Wait Time timer related methods
     * ===========================================================================================
     */
    private Handler autoWaitTimeStarterHandler;

    /**
     * Periodically checks whether the booked time has passed to start the wait time counter.
     */
    private Runnable autoWaitTimeStartedRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked at once and then every BOOKED_TIME_CHECK_DURATION. Polling ends when the
            // booked time is reached or when stopAutoWaitTimeStarter has set the handler to null.
            if (hasPastBookedTime()) {
                stopAutoWaitTimeStarter();
                toggleWaitTimeCounter(true);
            } else if (autoWaitTimeStarterHandler != null) {
                autoWaitTimeStarterHandler.postDelayed(this, BOOKED_TIME_CHECK_DURATION);
            }
        }
    };

    /**
     * Handler driving the wait time counter.
     */
    private Handler waitTimeCounterHandler;


    /**
     * The timer which handles periodic updates to API to get waiting cost details..
     */
    private Runnable waitTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs as soon as it is posted and then every WAITING_TIME_CHECK_DURATION for as long
            // as the handler exists.
            updateWaitTimeCounter();
            if (waitTimeCounterHandler != null) {
                waitTimeCounterHandler.postDelayed(this, WAITING_TIME_CHECK_DURATION);
            }
        }
    };
    /**
     * 10 000 ms between checks of whether the booked pickup time has passed.
     */
    public static final long BOOKED_TIME_CHECK_DURATION =  10 * 1000;

    /**
     * 60 000 ms between wait-time counter ticks, in step with the whole-minute counting in
     * updateWaitTimeCounter.
     */
    public static final long WAITING_TIME_CHECK_DURATION = 60 * 1000;

    /**
     * ===========================================================================================
     * Wait Time Calculation Methods
     * ===========================================================================================
     */
    private boolean hasPastBookedTime() {
        // Compares the booked time with now through FunctionUtils. A difference of zero or more
        // counts as the booked time having arrived. The booking is reloaded from the application
        // instance if the field is empty.
        if (rideFlowDetails == null) {
            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
        }
        long millis = FunctionUtils.getInstance().calculateTimeDifference(rideFlowDetails.getBookedDateTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        Log.d(TAG, "Time left for booking to start -> " + millis + " millis");
        return  millis >= 0;
    }

    /**
     * Stops any running poll first so only one exists, then posts the first check at once on a new
     * handler.
     */
    private void startAutoWaitTimeStarter() {
        Log.d(TAG, "Start auto wait time starter...");
        stopAutoWaitTimeStarter();
        autoWaitTimeStarterHandler = new Handler();
        autoWaitTimeStarterHandler.post(autoWaitTimeStartedRunnable);
    }

    /**
     * Both the removal and the null matter: the runnable reschedules itself only while this
     * handler is non-null.
     */
    private void stopAutoWaitTimeStarter() {
        if (autoWaitTimeStarterHandler != null) {
            Log.d(TAG, "Stop auto wait time starter...");
            autoWaitTimeStarterHandler.removeCallbacks(autoWaitTimeStartedRunnable);
            autoWaitTimeStarterHandler.removeCallbacksAndMessages(null);
            autoWaitTimeStarterHandler = null;
        }
    }

    /**
     * Used on arrival: waiting starts at once for a late arrival, and otherwise starts by itself
     * at the booked time.
     */
    public void startIfRequiredAutoWaitTimeTimer() {
        if (hasPastBookedTime()) {
            toggleWaitTimeCounter(true);
        } else {
            startAutoWaitTimeStarter();
        }
    }

    private void updateWaitTimeCounter() {
        // On each tick while waiting runs, this sends the whole minutes since the last registered
        // update and moves the update time to now. The first tick only records the start. Example:
        // a difference of 125 000 ms sends 2 minutes, while 50 000 ms gives 0, so nothing is sent
        // and the time stays put. When the store says waiting has stopped, leftover minutes are
        // sent and the counter ends.
        try {
            if (bookingWaitTimeManager.isWaitTimeStarted()) {
                Log.d(TAG, "Wait time is running...");
                int waitingTime = rideFlowDetails.getWaitingTime();
                txtWaitingTime.setText("(" + waitingTime + " mins)");
                long lastUpdateTime = bookingWaitTimeManager.getLastUpdateTime();
                if (lastUpdateTime > 0) {
                    long waitTimeDifference = System.currentTimeMillis() - lastUpdateTime;
                    int totalMinutesOfWaitTime = ((int) TimeUnit.MILLISECONDS.toMinutes(waitTimeDifference));
                    int totalSecondsOfWaitTime = ((int) TimeUnit.MILLISECONDS.toSeconds(waitTimeDifference));
                    Log.d(TAG, "Wait time lapsed -> " + totalMinutesOfWaitTime + " minute(s)");
                    Log.d(TAG, "Wait time lapsed -> " + totalSecondsOfWaitTime + " second(s)");
                    // Only whole minutes count: 119 000 ms still counts as 1.
                    if (totalMinutesOfWaitTime >= 1) {
                        fetchWaitingCostInBackground(totalMinutesOfWaitTime);
                        bookingWaitTimeManager.setLastUpdateTime(System.currentTimeMillis());
                    }
                } else {
                    bookingWaitTimeManager.setLastUpdateTime(System.currentTimeMillis());
                }
                // Keeps the waiting rows visible and the button in its Stop state on every tick.
                meterInfoLayout.setVisibility(View.VISIBLE);
                txtWaitingCost.setVisibility(View.VISIBLE);
                waitingTimeInfoLayout.setVisibility(View.VISIBLE);
                btnStartWaiting.setText(getString(R.string.button_stop_waiting));
                btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_red_bg));
            } else {
                recheckWaitTimeBeforeStopping();
                stopWaitTimeCounter();
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * The store's flag is written first, so isWaitTimeStarted already reports the new state to the
     * counter and to the callers that check it. Starting records where waiting began, which the
     * 250 m auto-stop needs, but only when a fix is held. After onPause there is none, so an
     * earlier start point is kept.
     */
    private void toggleWaitTimeCounter(boolean shouldCountWaitTime) {
        Log.d(TAG, "Wait time activated -> " + shouldCountWaitTime);
        bookingWaitTimeManager.setWaitTimeStarted(shouldCountWaitTime);
        if (shouldCountWaitTime) {
            if (mCurrentLocation != null) {
                Log.d(TAG, "Save wait time started at location... ");
                bookingWaitTimeManager.setLastLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            startWaitTimeCounter();
        } else {
            // Stopping sends any leftover minutes before the counter's handler is dropped.
            recheckWaitTimeBeforeStopping();
            stopWaitTimeCounter();
        }
    }

    private void startWaitTimeCounter() {
        // Stopping first means a repeated start never leaves two counters ticking.
        stopWaitTimeCounter();
        Log.d(TAG, "Wait time counter started...");
        waitTimeCounterHandler = new Handler();
        waitTimeCounterHandler.post(waitTimeCounterRunnable);
    }

    private void stopWaitTimeCounter() {
        // Setting the handler to null is what stops waitTimeCounterRunnable from rescheduling
        // itself.
        if (waitTimeCounterHandler != null) {
            Log.d(TAG, "Wait time counter stopped!");
            waitTimeCounterHandler.removeCallbacks(waitTimeCounterRunnable);
            waitTimeCounterHandler.removeCallbacksAndMessages(null);
            waitTimeCounterHandler = null;
        }
    }

    private void recheckWaitTimeBeforeStopping() {
        try {
            Log.d(TAG, "Rechecking wait time for additional minutes...");
            // This is the time the last minutes were registered, not when waiting began.
            // updateWaitTimeCounter moves it forward each time it sends minutes, and zero means
            // nothing is pending.
            long lastUpdateTime = bookingWaitTimeManager.getLastUpdateTime();
            if (lastUpdateTime > 0) {
                long waitTimeDifference = System.currentTimeMillis() - lastUpdateTime;
                int totalMinutesOfWaitTime = ((int) TimeUnit.MILLISECONDS.toMinutes(waitTimeDifference));
                int totalSecondsOfWaitTime = ((int) TimeUnit.MILLISECONDS.toSeconds(waitTimeDifference) % 60);
                Log.d(TAG, "Additional wait time lapsed -> " + totalMinutesOfWaitTime + " minute(s) " +
                        totalSecondsOfWaitTime + " seconds");
                // totalSecondsOfWaitTime is the remainder after whole minutes. Stopping 45 s after
                // the last update gives 0 whole minutes, which becomes 1 here, and 2 min 20 s stays
                // 2. Stopping 20 s after gives 0, and "0" is still sent.
                if (totalSecondsOfWaitTime > 30) totalMinutesOfWaitTime++;
                Log.d(TAG, "Additional [" + totalMinutesOfWaitTime + "] minute(s) left after stopping wait time...");
                // Only one leftover upload runs at a time. The button stays disabled until
                // onSuccessBookingDetails enables it. A second stop while an upload is still out
                // only enables the button and sends nothing.
                if (!isWaitingAPICalled) {
                    isWaitingAPICalled = true;
                    btnStartWaiting.setEnabled(false);
                    bookingsAPIContract.updateWaitingTime(accessToken, rideFlowDetails.getId(), String.valueOf(totalMinutesOfWaitTime));
                } else {
                    btnStartWaiting.setEnabled(true);
                }
            } else {
                Log.d(TAG, "No additional minutes found to register....");
            }
            // State is cleared even when nothing was sent, so a second call finds lastUpdateTime
            // at 0 and registers nothing more.
            bookingWaitTimeManager.setWaitTimeStarted(false);
            bookingWaitTimeManager.setLastUpdateTime(0);
            bookingWaitTimeManager.setLastLatLng(null, null);
            btnStartWaiting.setText(getString(R.string.button_start_waiting));
            btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    private void invalidateWaitTimeForCurrentBooking() {
        // The order matters: leftover minutes are worked out from lastUpdateTime before reset
        // wipes it, and the counter's handler is dropped last.
        Log.d(TAG, "Invalidating wait time counter for the current booking!");
        recheckWaitTimeBeforeStopping();
        bookingWaitTimeManager.reset();
        stopWaitTimeCounter();
    }

    /**
     * ===========================================================================================
     * Helpers
     * ===========================================================================================
     */
    void fetchWaitingCostInBackground(int totalMinutesOfWaitTime) {
        // Sends wait minutes through a separate presenter with its own listener. Its reply updates
        // only the waiting cost and the total, and never reaches this activity's
        // onSuccessBookingDetails, which would run pending completion steps.
        try {
            BookingsAPIPresenter bookingsAPIPresenter = new BookingsAPIPresenter(getApplicationContext(),getApplicationInstance());
            bookingsAPIPresenter.updateWaitingTime(accessToken, rideFlowDetails.getId(), String.valueOf(totalMinutesOfWaitTime));
            bookingsAPIPresenter.setPresenterListener(new BookingsAPIPresenter.ViewInteract() {
                @Override
                public void onSuccessBookingDetails(BookingDetails bookingDetails) {
                    // Both the field and the shared copy get the new waiting total and minutes, so
                    // later redraws and cash totals agree.
                    if (bookingDetails != null) {
                        try {
                            rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
                            rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
                            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                            txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", bookingDetails.getWaitingTotal()));
                            txtWaitingTime.setText("(" + bookingDetails.getWaitingTime() + " mins)");
                            calculateTotalCashToBePaid();
                        } catch (Exception e) {
                            Timber.i(e);
                        }
                    }
                }

                // Only booking details and failures matter for this background request; the rest
                // of the interface is left empty.
                @Override
                public void onAPISuccess() {

                }

                @Override
                public void onFailureAPICall(String message) {
                    // The store is told of the failure through resetLastUpdateTimeOnFailure only
                    // while waiting is still running.
                    if (bookingWaitTimeManager.isWaitTimeStarted()) {
                        bookingWaitTimeManager.resetLastUpdateTimeOnFailure();
                    }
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


            });

        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Refreshes the as-directed fare after each 250 m of straight-line distance from the anchor.
     * Example: at 260 m the anchor moves to the current application location and booking details
     * are fetched, and their callback redraws the cash totals. At 200 m nothing happens.
     */
    void fetchAsDirectedBookingAmount(Location currentLocation, Location asDirectStartLocation) {
        try {
            LatLng startPos = new LatLng(asDirectStartLocation.getLatitude(), asDirectStartLocation.getLongitude());
            LatLng currentPos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            Timber.i(TAG, "startPos:" + startPos);
            Timber.i(TAG, "currentPos:" + currentPos);
            double distanceInMeters = SphericalUtil.computeDistanceBetween(startPos, currentPos);
            Timber.i(TAG, "distanceInMeters:" + distanceInMeters);
            if (distanceInMeters > 250) {
                asDirectedStartLocation = getApplicationInstance().getLocation();
                bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap at its intrinsic size, because marker icons must
     * be bitmaps. This works for both vector and bitmap resources.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(getApplicationContext(), vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * ===========================================================================================
     * Google Map Services Helpers
     * ===========================================================================================
     */
    /**
     * Requests a route between the two points and draws it on the map
     *
     * @param startLatLng latitude and longitude
     * @param endLatLng   latitude and longitude
     */
    void generatePolyline(LatLng startLatLng, LatLng endLatLng) {
        // Every route request goes through drawPolyLineOnMap. The result arrives later and ends in
        // onDirectionParserComplete.
        drawPolyLineOnMap(startLatLng, endLatLng);
    }

    /**
     * Startup task to run asynchronously the Method
     * which generates polyline with recommended route to the place.
     */
    public void drawPolyLineOnMap(LatLng start, LatLng dest) {
        // Starts the download-then-parse chain for one leg. An earlier download is stopped first
        // through FunctionUtils.stopTask, so only the latest request goes on.
        try {
            Timber.i(TAG, "inside drawPolyLineOnMap");
            String url = getDirectionsUrl(start, dest);
            FunctionUtils.stopTask(asyncDownloadTask);
            asyncDownloadTask = new DownloadTask(this);
            asyncDownloadTask.execute(url);
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Puts start and end as two point parameters, each in latitude,longitude order, ahead of the
     * fixed suffix.
     */
    private String getDirectionsUrl(LatLng start, LatLng dest) {
        // Origin of route
        String strOrigin = "point=" + start.latitude + "," + start.longitude;
        // Destination of route
        String strDest = "point=" + dest.latitude + "," + dest.longitude;
        // Building the url to the web service
        String url = "http://routing.example/route?" + strOrigin + "&" + strDest + DIRECTIONS_END_URL;
        Timber.i("DIRECTIONS_URL: " + url);
        return url;

    }

    /**
     * Stores the latest directions data.
     *
     * @param directionUtils position of the route and other important data
     */
    @Override
    public void onDirectionsData(DirectionUtils directionUtils) {
        // Delivered through the CustomDirection listener registered in onCreate.
        // startRouteAnimations reads the duration from the latest value.
        this.directionUtils = directionUtils;
    }

    /**
     * Background Async task to make the Http request
     */
    private static class DownloadTask extends AsyncTask<String, Void, String> {
        RideFlowActivity activity;
        /**
         * onPostExecute reads the activity back through this reference and then clears it, so each
         * task hands over at most one result.
         */
        private WeakReference<RideFlowActivity> uiContext;

        DownloadTask(RideFlowActivity activity) {
            uiContext = new WeakReference<>(activity);
            this.activity = uiContext.get();
        }

        /**
         * Invoking the Http request for the map route
         *
         * @param url server url
         * @return return json string from server
         */
        @Override
        protected String doInBackground(String... url) {
            // Returns an empty string when the download fails. onPostExecute still passes it on,
            // and the parser then finds no routes.
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * @param result json string from the server
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so onDownloadComplete can start the next task and change
            // views.
            uiContext.get().onDownloadComplete(result);

            uiContext.clear();
            uiContext = null;
        }
    }

    /**
     * This method containing the invoking http call
     *
     * @param strUrl server url
     * @return json string from the server
     * @throws IOException throws an exception
     */
    private static String downloadUrl(String strUrl) throws IOException {
        // Reads the whole body into one string with line breaks dropped, which JSON allows. Any
        // failure is logged and gives an empty string. The stream and connection are closed in
        // finally either way, and only an error while closing reaches the caller.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exceptiondownloading", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Stops any earlier parse and parses the new body off the main thread.
     */
    private void onDownloadComplete(String result) {
        Timber.i(TAG, "inside onDownloadComplete");
        FunctionUtils.stopTask(asyncParserTask);
        asyncParserTask = new ParserTask(this);
        asyncParserTask.execute(result);
    }

    /**
     * Updates the ETA and destination marker and frames the drawn route.
     */
    private void startRouteAnimations(Double startLatitude, Double startLongitude) {
        // Formats the ETA, makes sure tracking is running, moves the car to the route's first
        // point, replaces the destination marker and frames the route. If the converted duration
        // is hours:minutes:seconds, 01:25:10 shows 01h 25m, 00:07:42 shows 07m and 00:00:40 shows
        // 40sec. A missing or empty duration shows NA.
        try {
            LatLng originPoint = new LatLng(startLatitude, startLongitude);

            if (directionUtils.getDuration() != null && !directionUtils.getDuration().equalsIgnoreCase("")) {
                String calculatedTime = FunctionUtils.getInstance().convertMilliSecToHMS(Long.valueOf(directionUtils.getDuration()));
                txtETA.setText(calculatedTime + "m");
                String[] splitArrayForCondition = calculatedTime.split(":");
                if (!splitArrayForCondition[0].contains("00")) {
                    txtETA.setText(splitArrayForCondition[0] + "h " + splitArrayForCondition[1] + "m");
                } else if (!splitArrayForCondition[1].contains("00")) {
                    txtETA.setText(splitArrayForCondition[1] + "m");
                } else {
                    txtETA.setText(splitArrayForCondition[2] + "sec");
                }
            } else {
                txtETA.setText("NA");
            }
            /** Resuming the location tracking from here.  */
            if (!isRunnableLocationTrackingRunning) {
                startLocationTrackingRunnable();
            }

            /**
             * Moves the current location marker to the route start.
             */
            if (mCurrentLocation != null) {
                // The car is placed on the route's first point, taken from the routing answer,
                // rather than on the raw fix.
                updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), originPoint);
            }
            // The last route point is the destination. The list is non-empty here because the
            // parser result had at least one entry. The previous route's marker goes first.
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            destinationMarker = googleMap.addMarker(new MarkerOptions().position(polylineList.get(polylineList.size() - 1))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            animateCameraToPolylinePosition();
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * Parses the route in the background
     */
    private static class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        DirectionsJSONParser parser;
        RideFlowActivity activity;
        private WeakReference<RideFlowActivity> uiContext;

        ParserTask(RideFlowActivity activity) {
            uiContext = new WeakReference<>(activity);
            this.activity = uiContext.get();
        }

        /**
         * Parsing data from server
         *
         * @param jsonData raw json array
         * @return arranged set list of hash-map object
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Parses off the main thread. Invalid or empty JSON is logged and gives an empty list,
            // which the main-thread side reports as no route found.
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            parser = new DirectionsJSONParser();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonData[0]);
                Log.e("JsonObject", jsonObject.toString());

                // Starts parsing data
                routes = parser.parse(jsonObject);
            } catch (Exception e) {
                Timber.i(e);
            }
            return routes;
        }

        /**
         * Executes in UI thread, after the parsing process
         *
         * @param result list of polyline coordinates
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Hands the parsed points to the activity on the main thread, then drops every
            // reference the task holds.
            uiContext.get().onDirectionParserComplete(result);
            uiContext.clear();
            uiContext = null;
            parser = null;
            activity = null;
        }
    }

    /**
     * Executes the code after the  parsing the direction data
     *
     * @param result list of polyline coordinates
     */
    @SuppressWarnings("unchecked")
    private void onDirectionParserComplete(List<List<HashMap<String, String>>> result) {
        // Rebuilds the route from the parsed points: it removes the old line, refills polylineList
        // along with the instructions and route data, and draws a 20-pixel line in the route
        // colour. Drawing and the camera work that follows happen only when the map is ready. An
        // empty result shows a banner instead, and a null result is ignored.
        if (result != null) {
            try {
                if (result.size() > 0) {
                    if (mPolyline != null) {
                        mPolyline.remove();
                    }
                    polylineList.clear();
                    ArrayList<LatLng> points = new ArrayList<>();
                    instructsList = new ArrayList<>();
                    routeDataList = new ArrayList<>();
                    PolylineOptions lineOptions = new PolylineOptions();
                    // The parsed entries are route points held as maps
                    HashMap<String, String> path = (HashMap<String, String>) (Object) result.get(0);
                    // The first point's coordinates become the start used by startRouteAnimations.
                    polylineStartLatitude = Double.parseDouble(path.get("lat"));
                    polylineStartLongitude = Double.parseDouble(path.get("lng"));

                    // Traversing through all the points from given set of lists
                    for (int j = 0; j < result.size(); j++) {
                        HashMap<String, String> routePoint = (HashMap<String, String>) (Object) result.get(j);
                        double lat = Double.parseDouble(routePoint.get("lat"));
                        double lng = Double.parseDouble(routePoint.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        polylineList.add(position);
                        instructsList.add(routePoint.get("instructions"));
                        RouteData routeData = new RouteData();
                        routeData.setLatitude(lat);
                        routeData.setLongitude(lng);
                        routeData.setInstruction(routePoint.get("instructions"));
                        routeData.setDistance(routePoint.get("distance"));
                        routeData.setDuration(routePoint.get("duration"));
                        routeDataList.add(routeData);
                        points.add(position);
                    }
                    // Adding all the points in the lineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(20);
                    lineOptions.color(getResources().getColor(R.color.maps_polyline_color));
                    // Draws the new poly line.
                    if (googleMap != null) {
                        mPolyline = googleMap.addPolyline(lineOptions);
                        startRouteAnimations(polylineStartLatitude, polylineStartLongitude);
                    }
                } else {
                    UIStyleUtils.showBannerToast(getApplicationContext(), "Problem in finding route, Please try again.");
                }
            } catch (Exception e) {
                Timber.i(e);
            }
        }
    }

    /**
     * Per-point route data and turn instructions, rebuilt for each parsed route.
     */
    private List<RouteData> routeDataList;
    private List<String> instructsList;

    /**
     * Opens turn-by-turn navigation in the app chosen in the driver's settings. If that app is not
     * installed, its Play Store page opens instead, except when the mode is ASK_ME.
     */
    void openNavigation(Double navigationLat, Double navigationLng) {
        SessionManager sessionManager = SessionManager.getInstance(getApplicationInstance());
        NavigationMode navigationMode = sessionManager.getNavigationMode();
        try {
            startActivity(navigationMode.createNavigationIntent(navigationLat,
                    navigationLng));
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
            if (navigationMode != NavigationMode.ASK_ME) {
                Utils.openPlayStore(this, navigationMode.packageName);
            }
        }
    }

    /**
     * Like openNavigation, but shows the position in a map rather than starting a route.
     */
    void openMaps(Double navigationLat, Double navigationLng) {
        SessionManager sessionManager = SessionManager.getInstance(getApplicationInstance());
        NavigationMode navigationMode = sessionManager.getNavigationMode();
        try {
            startActivity(navigationMode.createMapIntent(navigationLat,
                    navigationLng));
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
            if (navigationMode != NavigationMode.ASK_ME) {
                Utils.openPlayStore(this, navigationMode.packageName);
            }
        }
    }

    /**
     * ===========================================================================================
     * Service calls and its callbacks functionalities
     * ===========================================================================================
     */
    @Override
    public void onBookingStatusSuccess(String bookingStatus) {
        // Reacts to the server accepting a status change and moves the screen to the matching
        // stage. Awaiting Passenger saves Arrived and routes to the pickup. Journey In progress
        // saves InProgress and routes the next leg. Completed clears the ride and moves on to
        // payment or signature. The progress view is hidden after whichever branch runs.
        try {
            if (bookingStatus.equals("Awaiting Passenger")) {
                currentBookingStatus = "Awaiting Passenger";
                txtToolbarRideStatus.setText(getString(R.string.title_waiting_passenger));
                // Starts waiting now or at the booked time, whichever comes later.
                startIfRequiredAutoWaitTimeTimer();
                btnRideAction.setText(getString(R.string.button_start_journey));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey));
                RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                // Saved under the server's status name, so a later setRideFlowData takes the
                // Arrived branch.
                rideFlowDetails.setBookingStatus("Arrived");
                getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                this.rideFlowDetails = rideFlowDetails;
                setSwipeButton("Arrived");
                isRideStatusChanged = true;
                double endLatitude;
                double endLongitude;
                endLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                endLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                LatLng finalLoc = new LatLng(endLatitude, endLongitude);
                navigationLat = endLatitude;
                navigationLng = endLongitude;
                double startLat;
                double startLng;
                if (getApplicationInstance().getLocation() != null) {
                    startLat = getApplicationInstance().getLocation().getLatitude();
                    startLng = getApplicationInstance().getLocation().getLongitude();
                } else {
                    startLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    startLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                LatLng currentLocation = new LatLng(startLat, startLng);
                generatePolyline(currentLocation, finalLoc);
            } else if (bookingStatus.equals("Journey In progress")) {
                // The as-directed fare anchor restarts where the journey begins.
                asDirectedStartLocation = getApplicationInstance().getLocation();
                currentBookingStatus = "Journey In progress";
                txtToolbarRideStatus.setText(getString(R.string.title_in_progress));
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    lblCashDetails.setVisibility(View.VISIBLE);
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                }
                RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();

                if (getApplicationInstance().getMobileState().getCanDriverStartWaiting()) {
                    btnStartWaiting.setVisibility(View.VISIBLE);
                    meterInfoLayout.setVisibility(View.VISIBLE);
                    if (rideFlowDetails.getWaitingTime() <= 0) {
                        txtWaitingCost.setVisibility(View.GONE);
                        waitingTimeInfoLayout.setVisibility(View.GONE);
                    }
                }
                // Starting the journey ends any pickup waiting, sending its leftover minutes, and
                // cancels the booked-time poll so waiting cannot restart by itself.
                toggleWaitTimeCounter(false);
                btnStartWaiting.setText(getString(R.string.button_start_waiting));
                btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                stopAutoWaitTimeStarter();
                // Walks through the stops one swipe at a time. Example with four stops:
                // currentStop 1 routes to stop 1 and becomes 2; 2 routes to stop 2 and becomes 3;
                // 3, equal to size - 1, routes to the drop and shows End Journey.
                if (rideFlowDetails.getBookingStops().size() > 2) {
                    if (currentStop < rideFlowDetails.getBookingStops().size() - 1) {
                        rideFlowDetails.setBookingStatus("InProgress");
                        for (int i = 0; i < rideFlowDetails.getBookingStops().size(); i++) {
                            if (currentStop == i) {
                                bookingStop = rideFlowDetails.getBookingStops().get(i);
                            }
                        }
                        double startLatitude, startLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            startLatitude = getApplicationInstance().getLocation().getLatitude();
                            startLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            startLatitude = rideFlowDetails.getBookingStops().get(currentStop - 1).getLatitude();
                            startLongitude = rideFlowDetails.getBookingStops().get(currentStop - 1).getLongitude();
                        }
                        getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                        this.rideFlowDetails = rideFlowDetails;
                        isRideStatusChanged = true;
                        double endLatitude = bookingStop.getLatitude();
                        double endLongitude = bookingStop.getLongitude();
                        LatLng originPoint = new LatLng(startLatitude, startLongitude);
                        LatLng destinationPoint = new LatLng(endLatitude, endLongitude);
                        navigationLat = endLatitude;
                        navigationLng = endLongitude;
                        generatePolyline(originPoint, destinationPoint);

                        btnRideAction.setText(getString(R.string.button_next_stop));
                        txtToolbarRideStatus.setText(getString(R.string.title_in_progress));
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));
                        txtPickup.setText(bookingStop.getStopSummary());
                        lblPickup.setText(getString(R.string.button_next_stop));
                        currentStop += 1;
                        // Saves the index of the stop now being driven to, which setRideFlowData
                        // reads back after a restart.
                        mPreferencesRepository.setIntValue("in_progress_next_stop", currentStop-1);
                        setSwipeButton("Next Stop");
                    } else {
                        if (currentStop == rideFlowDetails.getBookingStops().size() - 1) {
                            double startLatitude, startLongitude;

                            if (getApplicationInstance().getLocation() != null) {
                                startLatitude = getApplicationInstance().getLocation().getLatitude();
                                startLongitude = getApplicationInstance().getLocation().getLongitude();
                            } else {
                                startLatitude = rideFlowDetails.getBookingStops().get(currentStop - 1).getLatitude();
                                startLongitude = rideFlowDetails.getBookingStops().get(currentStop - 1).getLongitude();
                            }
                            isRideStatusChanged = true;
                            double endLatitude = rideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                            double endLongitude = rideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                            LatLng originPoint = new LatLng(startLatitude, startLongitude);
                            LatLng destinationPoint = new LatLng(endLatitude, endLongitude);
                            navigationLat = endLatitude;
                            navigationLng = endLongitude;
                            generatePolyline(originPoint, destinationPoint);
                            rideFlowDetails.setBookingStatus("InProgress");
                            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                            this.rideFlowDetails = rideFlowDetails;
                            btnRideAction.setText(getString(R.string.button_end_journey));
                            btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                            setSwipeButton("InProgress");
                            txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                            lblPickup.setText(getString(R.string.label_drop));
                            currentStop += 1;
                            mPreferencesRepository.setIntValue("in_progress_next_stop", currentStop-1);
                        }
                    }
                } else {
                    // One or two stops: the next swipe can end the journey.
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    rideFlowDetails.setBookingStatus("InProgress");
                    getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                    this.rideFlowDetails = rideFlowDetails;
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    double startLatitude;
                    double startLongitude;
                    if (getApplicationInstance().getLocation() != null) {
                        startLatitude = getApplicationInstance().getLocation().getLatitude();
                        startLongitude = getApplicationInstance().getLocation().getLongitude();
                    } else {
                        startLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                        startLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                    }
                    isRideStatusChanged = true;
                    // With a drop stop, the route runs to stop 1. Without one the booking is as
                    // directed, and the ETA row is hidden.
                    if (rideFlowDetails.getBookingStops().size() > 1) {
                        double endLatitude = rideFlowDetails.getBookingStops().get(1).getLatitude();
                        double endLongitude = rideFlowDetails.getBookingStops().get(1).getLongitude();
                        LatLng originPoint = new LatLng(startLatitude, startLongitude);
                        LatLng destinationPoint = new LatLng(endLatitude, endLongitude);
                        navigationLat = endLatitude;
                        navigationLng = endLongitude;
                        generatePolyline(originPoint, destinationPoint);
                        // currentStop is 1 when nothing was stored, which is the drop of a
                        // two-stop booking.
                        txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        lblPickup.setText(getString(R.string.label_drop));
                    } else {
                        txtPickup.setText(getString(R.string.label_as_directed));
                        lblPickup.setText(getString(R.string.label_drop));
                        lblETA.setVisibility(View.GONE);
                        txtETA.setVisibility(View.GONE);
                    }

                    setSwipeButton("InProgress");
                }
            } else if (bookingStatus.equals("Completed")) {
                isWaitingCancelForBookingCompletion = false;
                OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
                getApplicationInstance().setIsOnRide(false);
                // Only the shared copy is cleared. The field still holds the booking for the
                // payment check and the next screen.
                getApplicationInstance().setRideFlowDetails(null);
                currentBookingStatus = "Completed";
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
                } else {
                    commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
                    Intent bookingCompletion = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
                    bookingCompletion.putExtra("bookings", rideFlowDetails);
                    bookingCompletion.putExtra("intent", "signature");
                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                    Log.d(TAG, "Booking status changed to -> " + bookingStatus);
                    invalidateWaitTimeForCurrentBooking();
                    startActivity(bookingCompletion);
                    finish();
                }
            }
            UIStyleUtils.getInstance().hideProgressingView(this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows the server's error. When it reports an incorrect booking state, the current mobile
     * state is fetched in the background. If the booking is still current, it is redrawn with the
     * server's status; if there is no current booking, the ride is cleared and the screen closes.
     */
    @Override
    public void onBookingStatusFailure(String error) {
        try {
            if (!isDestroyed()) {
                UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                UIStyleUtils.showBannerToast(getApplicationContext(), error);
                if (error.equalsIgnoreCase("Incorrect booking state")) {
                    UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                    // A separate presenter keeps this reply away from the activity's own
                    // onSuccessInitialState.
                    CommonPresenter commonPresenter = new CommonPresenter(getApplicationContext(),getApplicationInstance());
                    commonPresenter.getInitialStateInBackground(accessToken);
                    commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                        @Override
                        public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

                        }

                        @Override
                        public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

                        }

                        @Override
                        public void onGooglePredictionsFailure(String error) {

                        }

                        @Override
                        public void onFailureInitialState() {
                            Timber.i(TAG, "failed to get mobile state");
                            UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                        }

                        @Override
                        public void onSuccessInitialState(Response<MobileState> mobileStateResponse) {
                            try {
                                UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                                MobileState mobileState = mobileStateResponse.body();
                                if (mobileState != null) {
                                    if (mobileState.getCurrentBooking() != null) {
                                        // The shared booking keeps its data, and only its status
                                        // is replaced with the server's.
                                        getApplicationInstance().getRideFlowDetails().setBookingStatus(mobileState.getCurrentBooking().getBookingStatus());
                                        rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                        setRideFlowData();
                                    } else {
                                        // The server has no current booking, so ride state, the
                                        // stored stop and wait time are cleared and the screen
                                        // closes.
                                        OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
                                        getApplicationInstance().setIsOnRide(false);
                                        getApplicationInstance().setRideFlowDetails(null);
                                        mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                        invalidateWaitTimeForCurrentBooking();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                Timber.i(e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    /**
     * Completes a flag-down booking with the driver's current position as the drop, plus an
     * address looked up for it. It has no try of its own, and each caller wraps it in one, so a
     * missing location is logged there.
     */
    void completeFlagDownBooking() {
        double finalLatitude = getApplicationInstance().getLocation().getLatitude();
        double finalLongitude = getApplicationInstance().getLocation().getLongitude();
        String finalLatLongSummary = FunctionUtils.getInstance().getCompleteAddressString(getApplicationContext(), finalLatitude, finalLongitude);
        FlagDownBookingParams flagDownBookingParams = new FlagDownBookingParams();
        flagDownBookingParams.setAsDirected(rideFlowDetails.getAsDirected());
        flagDownBookingParams.setDropLatitude(String.valueOf(finalLatitude));
        flagDownBookingParams.setDropLongitude(String.valueOf(finalLongitude));
        flagDownBookingParams.setDropStopSummary(finalLatLongSummary);
        bookingsAPIContract.completeFlagDownBooking(accessToken, rideFlowDetails.getId(), flagDownBookingParams);
    }

    @Override
    protected void onPause() {
        // Clearing mCurrentLocation makes the next polled fix count as the first. The wait
        // counter's handler stops, but the store still marks waiting as running, so onResume
        // restarts the counter and its first tick sends the minutes that passed in between.
        // Location tracking is not stopped here; onDestroy removes it.
        super.onPause();
        mapView.onPause();
        try {
            isActive = false;
            mCurrentLocation = null;
            stopWaitTimeCounter();
            Timber.i(TAG, "onPause");
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: broadcast and direction listeners, posted runnables, map,
        // route and markers, then presenters and bindings. All steps share one try, so a failure
        // skips the rest, but super.onDestroy sits outside it and always runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadCastReceiver);
            CustomDirection.getInstance().removeListener();
            isActive = false;
            removeRunnableCallBack();
            stopAutoWaitTimeStarter();
            stopWaitTimeCounter();
            googleMap.stopAnimation();
            googleMap.clear();
            if (mapView != null) {
                mapView.onDestroy();
                mapView.removeAllViews();
                mapView = null;
            }
            polylineList.clear();
            polylineList = null;
            googleMap = null;
            if (mPolyline != null) {
                mPolyline.remove();
            }
            mPolyline = null;
            btnRideAction.removeSwipeButtonReferences();
            swipeButtonSettings = null;
            FunctionUtils.stopTask(asyncDownloadTask);
            FunctionUtils.stopTask(asyncParserTask);
            removePresenterReferences();
            interpolator = null;
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker.remove();
                mCurrLocationMarker = null;
            }
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
            asyncDownloadTask = null;
            asyncParserTask = null;
            unbinder.unbind();
            Timber.i(TAG, "onDestroy");
        } catch (Exception e) {
            Timber.i(e);
        }
        super.onDestroy();
    }

    /**
     * To remove the callbacks
     */
    public void removeRunnableCallBack() {
        // Removes every pending location, animation and wait-time callback and nulls both wait
        // runnables. onDestroy calls it before releasing the map.
        isRunnableLocationTrackingRunning = false;
        handlerLocationTracking.removeCallbacks(runnableLocationTracking);
        handlerLocationTracking.removeCallbacksAndMessages(null);
        locationHandler.removeCallbacksAndMessages(null);
        if (waitTimeCounterHandler != null) {
            waitTimeCounterHandler.removeCallbacksAndMessages(null);
        }
        if (autoWaitTimeStarterHandler != null) {
            autoWaitTimeStarterHandler.removeCallbacksAndMessages(null);
        }
        autoWaitTimeStartedRunnable = null;
        waitTimeCounterRunnable = null;
        animationHandler.removeCallbacksAndMessages(null);
    }

    void removePresenterReferences() {
        commonAPIContract = null;
        bookingsAPIContract = null;
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingCompleteResponse) {

        // A reply without an actual cost counts as a failure and only shows an error. On success
        // the response is kept, and ride and wait state are cleared. Cash bookings then fetch
        // booking details first, and onSuccessBookingDetails opens the flag-down completion
        // screen.
        try {
            if (flagDownBookingCompleteResponse != null && flagDownBookingCompleteResponse.getActualCost() != null) {
                this.flagDownBookingCompleteResponse = flagDownBookingCompleteResponse;
                isWaitingCancelForBookingCompletion = false;
                currentBookingStatus = "Completed";
                OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
                getApplicationInstance().setIsOnRide(false);
                getApplicationInstance().setRideFlowDetails(null);
                mPreferencesRepository.removeIntValue("in_progress_next_stop");
                invalidateWaitTimeForCurrentBooking();
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
                } else {
                    navigateToFlagDownCompletionPage();
                }
            } else {
                UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                UIStyleUtils.showShortLengthToast(getApplicationContext(), getString(R.string.common_error_message));
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onCompleteAsDirectedBooking(String bookingStatus) {
        // Ends an as-directed booking the same way as a status completion: shared ride state and
        // wait time are cleared, then cash bookings fetch details and others go to the signature
        // step.
        try {
            currentBookingStatus = "Completed";
            OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
            getApplicationInstance().setIsOnRide(false);
            getApplicationInstance().setRideFlowDetails(null);
            Log.d(TAG, "Booking status changed to -> " + bookingStatus);
            invalidateWaitTimeForCurrentBooking();
            mPreferencesRepository.removeIntValue("in_progress_next_stop");
            if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
            } else {
                commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
                Intent bookingCompletion = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
                bookingCompletion.putExtra("bookings", rideFlowDetails);
                bookingCompletion.putExtra("intent", "signature");
                startActivity(bookingCompletion);
                finish();
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onCameraIdle() {
        //On Camera idle we will consider that user has stopped the gesture
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures set the flag; camera moves started by this code leave it as it is.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isMapUserGestured = true;
        }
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
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        // Replaces the booking with the fetched details and clears the wait-upload state. At most
        // one deferred action then runs, checked in this order: booking completion, COA,
        // as-directed completion. A fetched Completed status opens the matching completion screen;
        // any other status refreshes the cash and waiting rows.
        try {
            rideFlowDetails = new RideFlowDetails(bookingDetails);
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            isWaitingAPICalled = false;
            if (!btnStartWaiting.isEnabled()) {
                btnStartWaiting.setEnabled(true);
                btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                btnStartWaiting.setText(getString(R.string.button_start_waiting));
            }
            // Reached after the leftover wait minutes were sent because the driver swiped to end
            // the journey.
            if (isWaitingCancelForBookingCompletion) {
                UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                if (rideFlowDetails.getFlagDown()) {
                    completeFlagDownBooking();
                } else {
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                }
            } else if (isWaitingCancelForCOA) {
                UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                bookingsAPIContract.bookingCOA(accessToken, rideFlowDetails.getId());
            } else if (isWaitingCancelForAsDirectedBookingCompletion) {
                UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                isWaitingCancelForAsDirectedBookingCompletion = false;
                bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(), getApplicationInstance().getLocation().getLatitude(),
                        getApplicationInstance().getLocation().getLongitude());
            }
            // This is how a cash completion reaches its completion screen with the server's final
            // cost.
            if (bookingDetails.getBookingStatus().equals("Completed")) {
                if (rideFlowDetails.getFlagDown()) {
                    navigateToFlagDownCompletionPage();
                } else {
                    navigateToBookingCompletionPage(bookingDetails.getActualCost());
                }
            } else {
                UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                    if (bookingDetails.getWaitingTotal() != null && bookingDetails.getWaitingTotal() > 0) {
                        waitingTimeCostLayout.
                                setVisibility(View.VISIBLE);
                        waitingTimeInfoLayout.setVisibility(View.VISIBLE);
                        txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", bookingDetails.getWaitingTotal()));
                    } else {
                        txtWaitingCost.setText(getString(R.string.not_available));
                    }
                } else {
                    waitingTimeCostLayout
                            .setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    void navigateToBookingCompletionPage(Double actualCost) {
        // Clears the current booking from the mobile state, asks for a fresh one and opens the
        // signature step with the final actual cost. Wait state and the stored stop index are
        // cleared before the screen closes.
        try {
            getApplicationInstance().getMobileState().setCurrentBooking(null);
            commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
            Intent completionIntent = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
            completionIntent.putExtra("bookings", rideFlowDetails);
            completionIntent.putExtra("intent", "signature");
            completionIntent.putExtra("actualCost", actualCost);
            Timber.d(TAG, "Booking completed, navigating to Completion Screen...");
            invalidateWaitTimeForCurrentBooking();
            mPreferencesRepository.removeIntValue("in_progress_next_stop");
            startActivity(completionIntent);
            finish();
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void navigateToFlagDownCompletionPage() {
        // Opens the flag-down summary with the booking and the response saved by
        // onFlagDownBookingCompleted.
        UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
        getApplicationInstance().getMobileState().setCurrentBooking(null);
        Intent completionIntent = new Intent(getApplicationContext(), FlagDownBookingCompleteActivity.class);
        completionIntent.putExtra("bookings", rideFlowDetails);
        completionIntent.putExtra("flag_down_complete", flagDownBookingCompleteResponse);
        startActivity(completionIntent);
        finish();
    }


    @Override
    public void onFailureAPICall(String message) {
        // Any failed request arrives here. Pending completion actions still go ahead, so a failed
        // leftover-minutes upload does not block ending the journey. With no pending flag, only
        // the error banner is shown.
        try {
            UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
            UIStyleUtils.showBannerToast(getApplicationContext(), message);
            isWaitingAPICalled = false;
            if (isWaitingCancelForBookingCompletion) {
                if (rideFlowDetails.getFlagDown()) {
                    completeFlagDownBooking();
                } else {
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                }
            } else if (isWaitingCancelForCOA) {
                bookingsAPIContract.bookingCOA(accessToken, rideFlowDetails.getId());
            } else if (isWaitingCancelForAsDirectedBookingCompletion) {
                bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(),
                        getApplicationInstance().getLocation().getLatitude(),
                        getApplicationInstance().getLocation().getLongitude());
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    @Override
    public void onSuccessInitialState(Response<MobileState> mobileStateResponse) {
        // Reply to getInitialState from this activity's presenter. While the server still has a
        // current booking, its status is copied to the shared booking and the screen is rebuilt;
        // with no current booking nothing changes here.
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            MobileState mobileState = mobileStateResponse.body();
            if (mobileState != null) {
                if (mobileState.getCurrentBooking() != null) {
                    getApplicationInstance().getRideFlowDetails().setBookingStatus(mobileState.getCurrentBooking().getBookingStatus());
                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                    Timber.i(TAG, "calling from on success mobile state");
                    setRideFlowData();
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }


    /**
     * ===========================================================================================
     * Broadcast Functionalities
     * ===========================================================================================
     */
    private class NotificationBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles local broadcasts. For refresh_activity, booking_status says what happened,
            // and bookingId must match the booking shown, so other bookings are ignored. A missing
            // booking_status or bookingId throws, and the exception is logged.
            if (intent != null) {
                try {
                    String action = intent.getStringExtra("intent");
                    String broadcastNotificationType = intent.getStringExtra("booking_status");
                    if (action != null) {
                        if (action.equals("refresh_activity")) {
                            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                            // Unallocated: wait time and the stored stop are cleared, a dialog
                            // tells the driver, and a booking_cancelled broadcast lets other
                            // screens react. Pressing OK on the dialog closes this screen.
                            if (broadcastNotificationType.equals("unallocated")) {
                                if (intent.getStringExtra("bookingId").equalsIgnoreCase(rideFlowDetails.getId())) {
                                    Log.d(TAG, "Booking unallocated...");
                                    invalidateWaitTimeForCurrentBooking();
                                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                    showAlertDialog();
                                    getApplicationInstance().getMobileState().setCurrentBooking(null);
                                    Intent bookingCancelled = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                                    bookingCancelled.putExtra("broadcast_intent", "booking_cancelled");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bookingCancelled);
                                }
                            } else if (broadcastNotificationType.equals("updated")) {
                                // Updated only clears the stored stop index and takes the shared
                                // copy, without redrawing.
                                if (intent.getStringExtra("bookingId").equalsIgnoreCase(rideFlowDetails.getId())) {
                                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                }
                            } else if (broadcastNotificationType.equals("refresh")) {
                                // Refresh and amendment both redraw from the shared copy.
                                if (intent.getStringExtra("bookingId").equalsIgnoreCase(rideFlowDetails.getId())) {
                                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                    Timber.i(TAG, "calling from on refresh");
                                    setRideFlowData();
                                }
                            } else if (broadcastNotificationType.equals("amendment")) {
                                if (intent.getStringExtra("bookingId").equalsIgnoreCase(rideFlowDetails.getId())) {
                                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                    Timber.i(TAG, "calling from amendment");
                                    setRideFlowData();
                                }
                            }
                        } else if (action.equals("driver_status_change") && (!getApplicationInstance().getMobileState().getDriverStatus().equals("OnJob")
                                || getApplicationInstance().getMobileState().getDriverStatus().equals("Clearing"))) {
                            Log.d(TAG, "Driver status changed...");
                            invalidateWaitTimeForCurrentBooking();
                            mPreferencesRepository.removeIntValue("in_progress_next_stop");
                            showCancelledAlertDialog();
                            getApplicationInstance().getMobileState().setCurrentBooking(null);
                            Intent driverStatusChange = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                            driverStatusChange.putExtra("broadcast_intent", "booking_cancelled");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(driverStatusChange);
                        }
                    }
                } catch (Exception e) {
                    Timber.i(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the main screen to refresh through a local broadcast, then closes by calling finish
        // directly instead of the default back handling.
        Intent resultIntent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
        resultIntent.putExtra("broadcast_intent", "main_activity_refresh");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
        finish();
    }

    /**
     * alert dialog for unallocated
     */
    void showAlertDialog() {
        // Only agreeing closes the screen; cancelling or denying leaves it open.
        try {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    finish();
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
            UIStyleUtils.showNotificationsAlertDialog(RideFlowActivity.this, getString(R.string.title_booking_unallocated),
                    getString(R.string.message_booking_unallocated), getString(R.string.title_ok), "", dialogActionCallBacks);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void showCancelledAlertDialog() {
        // Behaves like showAlertDialog, worded for a cancelled booking.
        UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                finish();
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
        UIStyleUtils.showNotificationsAlertDialog(RideFlowActivity.this, "Booking Cancelled",
                "This booking has been cancelled", getString(R.string.title_ok), "", dialogActionCallBacks);
    }


    void calculateTotalCashToBePaid() {
        // The cash total is the actual cost plus non-zero extras, non-zero adjustments and the
        // waiting cost. Example: actual 20.00, extras 2.50 and 0, an adjustment of -3.00 and
        // waiting 1.75 give 21.25, and the zero extra is left out of the list. A null actual cost
        // hides the cash label and actual cost instead.
        try {
            double waitingCost = 0.0;
            double expenseCharges = 0.0;
            double adjustmentCharges = 0.0;
            if (rideFlowDetails.getWaitingTotal() != null) {
                waitingCost = rideFlowDetails.getWaitingTotal();
                if (rideFlowDetails.getWaitingTotal() > 0) {
                    waitingTimeInCostBreakupLayout.setVisibility(View.VISIBLE);
                    txtWaitingCostInCostBreakup.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                } else {
                    waitingTimeInCostBreakupLayout.setVisibility(View.GONE);
                }
            } else {
                waitingTimeInCostBreakupLayout.setVisibility(View.GONE);
            }
            if (rideFlowDetails.getExtras() != null) {
                List<BookingExtras> extrasList = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getExtras().size(); i++) {
                    // Null and zero amounts are left out of both the sum and the list.
                    if (rideFlowDetails.getExtras().get(i).getAmount() != null && rideFlowDetails.getExtras().get(i).getAmount() != 0) {
                        expenseCharges += rideFlowDetails.getExtras().get(i).getAmount();
                        extrasList.add(rideFlowDetails.getExtras().get(i));
                    }
                }
                // A new adapter is set on each call, so the list always shows the current booking.
                if (extrasList.size() > 0) {
                    extrasBreakUpListRecyclerView
                            .setVisibility(View.VISIBLE);
                    extrasItemsRecyclerAdapter = new BookingExtrasItemsRecyclerAdapter(getApplicationContext(), extrasList, "ride_flow");
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                    extrasBreakUpListRecyclerView.setLayoutManager(layoutManager);
                    extrasBreakUpListRecyclerView.setAdapter(extrasItemsRecyclerAdapter);
                } else {
                    extrasBreakUpListRecyclerView
                            .setVisibility(View.GONE);
                }
            }
            if (rideFlowDetails.getAdjustments() != null) {
                List<Adjustment> adjustmentItemsList = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getAdjustments().size(); i++) {
                    if (rideFlowDetails.getAdjustments().get(i).getAmount() != null && rideFlowDetails.getAdjustments().get(i).getAmount() != 0) {
                        adjustmentCharges += rideFlowDetails.getAdjustments().get(i).getAmount();
                        adjustmentItemsList.add(rideFlowDetails.getAdjustments().get(i));
                    }
                }
                if (adjustmentItemsList.size() > 0) {
                    AdjustmentBreakUpListRecyclerView
                            .setVisibility(View.VISIBLE);
                    adjustmentBreakupItemsRecyclerAdapter = new AdjustmentBreakupItemsRecyclerAdapter(getApplicationContext(), adjustmentItemsList, "ride_flow");
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                    AdjustmentBreakUpListRecyclerView.setLayoutManager(layoutManager);
                    AdjustmentBreakUpListRecyclerView.setAdapter(adjustmentBreakupItemsRecyclerAdapter);
                } else {
                    AdjustmentBreakUpListRecyclerView
                            .setVisibility(View.GONE);
                }
            }
            if (rideFlowDetails.getActualCost() != null) {
                updateCostInView(rideFlowDetails.getActualCost() + adjustmentCharges + expenseCharges + waitingCost);
            } else {
                lblCashDetails.setVisibility(View.GONE);
                txtActualCost.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Timber.w(e.getMessage());
        }
    }

    void updateCostInView(Double totalAmount) {
        // Writes the actual cost, total and cash labels. A null total shows not available in both
        // total fields.
        try {
            txtCostBreakupActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
            if (totalAmount != null) {
                txtTotal.setText(getString(R.string.pound_symbol) + String.format("%.2f", totalAmount));
                txtCash.setText(getString(R.string.pound_symbol) + String.format("%.2f", totalAmount));
            } else {
                txtTotal.setText(getString(R.string.not_available));
                txtCash.setText(getString(R.string.not_available));
            }
            txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
            int waitingTime = rideFlowDetails.getWaitingTime();
            txtWaitingTime.setText("(" + waitingTime + " mins)");
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * ===========================================================================================
     * Others
     * ===========================================================================================
     */

    @Override
    public void onAPISuccess() {

    }

    /**
     * The GoogleApiClient callbacks belong to the interfaces this class implements and do nothing
     * here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Left empty; animateCameraToPolylinePosition replaces this callback with its own whenever a
     * route is drawn.
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * Place results from PlaceListener are not used by this screen.
     */
    @Override
    public void onPlace(Place place) {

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
    public void onCanDriverStart(boolean canDriverStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onGooglePredictionsFailure(String error) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onEditStopFailure() {

    }
}
