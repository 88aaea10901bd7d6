/*
 * Sets up process-wide services at start-up: SumUpState, preferences, Gson, Timber logging,
 * Firebase and Maps. It then registers itself for activity lifecycle callbacks. Those callbacks
 * count started activities to tell when the app moves between foreground and background. On going
 * to the background while the "is_logged_in" preference is true, it adds a draggable overlay
 * widget. On returning it removes the widget and broadcasts a mobile-state refresh, unless the
 * return was launched from a tap on that widget. It also holds session values shared across
 * screens and creates Retrofit service proxies from the shared RetrofitClient.
 */
package com.caltelin;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.analytics.Cab9Analytics;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.network.RetrofitClient;
import com.caltelin.driverapp.common.utils.ReleaseTree;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.fenvevo.merchant.reader.api.SumUpState;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class ApplicationClass extends Application implements OnMapsSdkInitializedCallback, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so these flags and the token belong to the process rather than to the object, even
     * though they are read and written through instance getters and setters.
     */
    private static boolean isFinishingRide;
    private static boolean isOnRide;
    private static String fcmToken;
    /**
     * Static, so a key set once through setGoogleMapsApiKey is visible anywhere in the process
     * through the static getter.
     */
    private static String GoogleMapsApiKey = "";

    /**
     * Overlay state is built in setupFloatingWidget and set back to null by removeFloatingWidget;
     * the touch listener moves the widget by changing params and reapplying it.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams params;
    View floatingView;
    View collapsedView;

    private Gson mGson;
    /**
     * Set when a widget tap launches MainActivity from the background, so the next foreground
     * transition skips the refresh broadcast; that transition resets it to false.
     */
    boolean isFloatingWidgetClicked = false;

    private boolean isFCMTokenUpdated = false;
    /**
     * Count of activities between onStart and onStop; a move from 0 to 1 marks entering the
     * foreground and a move from 1 to 0 marks leaving it.
     */
    private int activityReferences = 0;
    /**
     * Captured on every stop and read by the next start, so a stop and start caused by a
     * configuration change are not treated as leaving and re-entering the app.
     */
    private boolean isActivityChangingConfigurations = false;
    private boolean isMainActivityBroadcastRegistered = false;
    private String driverId;
    private MobileState mobileState;

    /**
     * Both sets hold simple class names, so all instances of one activity class share a single
     * entry, and it is removed as soon as any one of them stops or is destroyed.
     */
    private final Set<String> startedActivities = new HashSet<>();
    private final Set<String> createdActivities = new HashSet<>();
    /**
     * Refers to the same set object as createdActivities, so changes made through either name show
     * in both.
     */
    public final Set<String> runningActivities = createdActivities;
    private DriverProfile driverProfile;
    private RideFlowDetails rideFlowDetails;
    public Location location;
    private SharedPreferencesRepository mPrefsRepo;
    private String activeDeviceId;

    /**
     * True while any tracked activity class is between onStart and onStop.
     */
    public boolean isForeground() {
        return !startedActivities.isEmpty();
    }

    /**
     * Matches by simple name only, so any class called MainActivity counts, whatever its package.
     */
    public boolean isMainActivityRunning() {
        return createdActivities.contains("MainActivity");
    }

    public boolean isSignupActivityRunning() {
        return createdActivities.contains("SignupActivity");
    }

    public Cab9Analytics getCab9Analytics() {
        return Cab9Analytics.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files load before onCreate runs code
        // that may live in them.
        MultiDex.install(this);
    }

    public static String getGoogleMapsApiKey() {
        return GoogleMapsApiKey;
    }

    public static void setGoogleMapsApiKey(String googleMapsApiKey) {
        GoogleMapsApiKey = googleMapsApiKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Preferences and Gson are set up before anything else here, because getLoginResponseData
        // needs both and fails with a null reference if called earlier.
        SumUpState.init(this);
        mPrefsRepo = getSharedPrefsInstance();
        mGson = new Gson();

        Timber.plant(new ReleaseTree());
        FirebaseApp.initializeApp(this);
        // Asks for the latest renderer; the SDK then reports which renderer it actually chose
        // through onMapsSdkInitialized on this object.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        // From here on, every activity's lifecycle events reach the callbacks below, which drive
        // the widget and the foreground and background tracking.
        registerActivityLifecycleCallbacks(this);
        Utils.isCab9DevApp();
        Cab9Analytics.enable(true);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes a copy, so the font-scale adjustment cannot change the configuration object the
        // framework handed in.
        UIStyleUtils.adjustFontScale(this, new Configuration(newConfig));
    }

    public String getAccessToken() {
        // Reads and parses the stored response twice. Gson returns null for a null stored string,
        // so the method gives null rather than throwing when nothing is stored.
        return getLoginResponseData() == null ? null : getLoginResponseData().getAccessToken();
    }

    public LoginResponse getLoginResponseData() {
        // Parses the JSON again on every call with no caching, so a new value written to
        // preferences is seen at once; JSON that is not well formed makes Gson throw.
        String loginResponse = mPrefsRepo.getStringValue("login_response");
        return mGson.fromJson(loginResponse, LoginResponse.class);
    }

    public boolean isIsFCMTokenUpdated() {
        return isFCMTokenUpdated;
    }

    public void setIsFCMTokenUpdated(boolean FCMTokenUpdated) {
        this.isFCMTokenUpdated = FCMTokenUpdated;
    }

    public boolean getIsOnRide() {
        return isOnRide;
    }

    public void setIsOnRide(boolean isOnRide) {
        ApplicationClass.isOnRide = isOnRide;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public boolean IsFinishingRide() {
        return isFinishingRide;
    }

    public void setIsFinishingRide(boolean isFinishingRideOnOffPanelClick) {
        isFinishingRide = isFinishingRideOnOffPanelClick;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        ApplicationClass.fcmToken = fcmToken;
    }

    public UIStyleUtils getUtilsClassInstance() {
        return UIStyleUtils.getInstance();
    }

    public String getActiveDeviceId() {
        return activeDeviceId;
    }

    public void setActiveDeviceId(String activeDeviceId) {
        this.activeDeviceId = activeDeviceId;
    }

    /**
     * Fetched on each call with the application context rather than an activity context.
     */
    public SharedPreferencesRepository getSharedPrefsInstance() {
        return SharedPreferencesRepository.getInstance(getApplicationContext());
    }

    /**
     * Each call creates a new service proxy for the given interface; the five getters differ only
     * in which Retrofit instance RetrofitClient supplies.
     */
    public <T> T getDriverRetrofitInstance(Class<T> aClass) {
        return RetrofitClient.getRetrofitInstance().getDriverAPIRetrofit().create(aClass);
    }

    public <T> T getRetrofitInstance(Class<T> aClass) {
        return RetrofitClient.getRetrofitInstance().getRetrofit().create(aClass);
    }

    public <T> T getGoogleInstance(Class<T> aClass) {
        return RetrofitClient.getRetrofitInstance().getGooglePlacesRetrofit().create(aClass);
    }

    public <T> T getCab9Instance(Class<T> aClass) {
        return RetrofitClient.getRetrofitInstance().getCab9Retrofit().create(aClass);
    }

    public <T> T getNodeServerInstance(Class<T> aClass) {
        return RetrofitClient.getRetrofitInstance().getNodeServerInstance().create(aClass);
    }

    public MobileState getMobileState() {
        return mobileState;
    }

    public void setMobileState(MobileState mobileState) {
        this.mobileState = mobileState;
    }

    public DriverProfile getDriverProfile() {
        return driverProfile;
    }

    public void setDriverProfile(DriverProfile driverProfile) {
        this.driverProfile = driverProfile;
    }

    public RideFlowDetails getRideFlowDetails() {
        return rideFlowDetails;
    }

    public void setRideFlowDetails(RideFlowDetails rideFlowDetails) {
        this.rideFlowDetails = rideFlowDetails;
    }

    public boolean isMainActivityBroadcastRegistered() {
        return isMainActivityBroadcastRegistered;
    }

    public void setMainActivityBroadcastRegistered(boolean registered) {
        isMainActivityBroadcastRegistered = registered;
    }

    //region Activity life cycle call backs to verify app switching
    //region ActivityLifecycleCallbacks methods
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Timber.w("Activity Created -> " + activity.getClass().getSimpleName());

        // Recorded by simple name at creation; isMainActivityRunning and isSignupActivityRunning
        // read this set.
        createdActivities.add(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Timber.w("Activity Started -> " + activity.getClass().getSimpleName());

        startedActivities.add(activity.getClass().getSimpleName());

        try {
            // Example: a first activity starts, the count goes from 0 to 1 and the flag is false,
            // so this counts as entering the foreground. A second activity starting moves 1 to 2
            // and is skipped. When a screen is rotated, the stop sets the flag to true, so the
            // restart from 0 to 1 is not counted.
            if (++activityReferences == 1 && !isActivityChangingConfigurations) {

                // App enters foreground.
                if (!isFloatingWidgetClicked) {
                    // A local broadcast asks listeners in the app to refresh the mobile state; it
                    // is skipped when a widget tap caused this return.
                    Intent intent = new Intent("com.hertsexecutive.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_mobile_state");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                // Reset here so that a later return from the background that does not come from
                // the widget sends the refresh again.
                isFloatingWidgetClicked = false;
                removeFloatingWidget();
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Timber.w("Activity Resumed -> " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Timber.w("Activity Paused -> " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Timber.w("Activity Stopped -> " + activity.getClass().getSimpleName());

        startedActivities.remove(activity.getClass().getSimpleName());

        try {
            // Stored before the decrement test so that the following onActivityStarted also sees
            // whether this stop came from a configuration change.
            isActivityChangingConfigurations = activity.isChangingConfigurations();
            // Example: with one activity started, pressing Home stops it, the count moves from 1
            // to 0 with the flag false, and the widget is shown only if the "is_logged_in"
            // preference is true.
            if (--activityReferences == 0 && !isActivityChangingConfigurations) {

                // App enter background.
                if (mPrefsRepo.getBooleanValue("is_logged_in"))
                    setupFloatingWidget();
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Timber.w("Activity Destroyed -> " + activity.getClass().getSimpleName());

        createdActivities.remove(activity.getClass().getSimpleName());
        // Runs on every destroy, so the overlay is also taken down when an activity is destroyed
        // while the app is in the background.
        removeFloatingWidget();
    }

    public void setupFloatingWidget() {
        try {
            // Inflated with no parent because it goes straight into a window; each call replaces
            // the fields with a newly built view.
            floatingView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.floating_widget_layout, null);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            collapsedView = floatingView.findViewById(R.id.Layout_Collapsed);

            // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and
            // TYPE_PHONE is used before that. FLAG_NOT_FOCUSABLE leaves key input to the windows
            // behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            else
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
            // Position is measured from the top-left corner given by gravity: 0 px across and 250
            // px down.
            params.x = 0;
            params.y = 250;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //Android M Or Over
                // Without overlay permission on M and later, the view is still built and its
                // listeners set, but it is never attached, so removeFloatingWidget's attached
                // check skips removeView.
                if (Settings.canDrawOverlays(this)) {                   // Permission granted...
                    // Add the view to the window
                    windowManager.addView(floatingView, params);
                }
            } else {                      //Below Android M
                windowManager.addView(floatingView, params);
            }

            //The root element of the collapsed view layout
            collapsedView.setVisibility(View.VISIBLE);

            // Find the close icon and handle the on click action
            floatingView.findViewById(R.id.widget_close_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //removing the widget
                    removeFloatingWidget();
                }
            });

            // Setting up onClick on widget
            floatingView.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The banner always shows, but MainActivity is launched only when the app
                        // is not already in the foreground.
                        UIStyleUtils.showBannerToast(getApplicationContext(), "Please wait whilst we load the app.");
                        if (!Utils.isAppOnForeground(ApplicationClass.this)) {
                            // Set before launching, so the foreground transition that this launch
                            // causes skips the refresh broadcast.
                            isFloatingWidgetClicked = true;

                            // Start Main Activity
                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK is required when starting from an application context;
                            // CLEAR_TASK with it makes MainActivity the root of a fresh task.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Request code 0 with FLAG_IMMUTABLE; send() starts the activity at
                            // once, and a cancelled intent is only logged.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                Timber.i(e);
                            }
                        }

                    } catch (Exception e) {
                        Timber.i(e);
                    }
                }
            });

            // Implement logic to move the widget.
            floatingView.findViewById(R.id.img_logo).setOnTouchListener(new View.OnTouchListener() {
                // Kept on the listener between events: the widget position and the raw screen
                // touch point captured at ACTION_DOWN.
                int X_Axis, Y_Axis;
                float TouchX, TouchY;

                @Override
                public boolean onTouch(View v, MotionEvent MEvent) {
                    switch (MEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            X_Axis = params.x;
                            Y_Axis = params.y;

                            TouchX = MEvent.getRawX();
                            TouchY = MEvent.getRawY();

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The widget moves by the finger's raw offset from the down point.
                            // Example: params (0,250) and down at raw (100,300); a move to
                            // (140,320) sets params to (40,270).
                            int X = X_Axis + (int) (MEvent.getRawX() - TouchX);
                            int Y = Y_Axis + (int) (MEvent.getRawY() - TouchY);

                            params.x = X;
                            params.y = Y;

                            // Checked because the view may never have been attached (no
                            // permission) or may already have been removed and set to null.
                            if (floatingView != null && floatingView.isAttachedToWindow()) {
                                windowManager.updateViewLayout(floatingView, params);
                            }
                            break;

                        default:
                            return false;
                    }
                    // Returning false leaves the events unconsumed, so the view's own touch
                    // handling still turns a tap into the img_logo click above.
                    return false;
                }
            });
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    public void removeFloatingWidget() {
        try {
            // isAttachedToWindow exists only from KitKat on, so older versions return early and
            // keep the fields.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            if (floatingView != null && floatingView.isAttachedToWindow()) {
                windowManager.removeView(floatingView);
            }
            // Cleared even when the view was never attached, which makes the touch listener's null
            // check skip any later layout updates.
            floatingView = null;
            collapsedView = null;
            windowManager = null;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    //endregion

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the Maps SDK chose; nothing else depends on the result.
        switch (renderer) {
            case LATEST:
                Timber.d("The latest version of the renderer is used.");
                break;
            case LEGACY:
                Timber.d("The legacy version of the renderer is used.");
                break;
        }
    }
    //endregion
}
