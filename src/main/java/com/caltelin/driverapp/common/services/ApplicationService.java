/*
 * Keeps the driver's position streaming to a socket.io server while the app runs as a foreground
 * service. onCreate builds a 5-second high-accuracy location request, opens a websocket authorised
 * with the stored access token, schedules a periodic shift-status emit and arms a 15-minute check
 * alarm. onStartCommand with "start_service" promotes the service to the foreground and starts
 * location updates, and each fix is emitted as SEND_LOCATION when online with a valid token and
 * connected socket, then broadcast locally with the socket state. When the token has expired, a
 * re-login yields a new token, and the socket is rebuilt with it through the shared fields
 * mSocket, accessToken and loginResponseData.
 */
package com.caltelin.driverapp.common.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LocationCallbackReference;
import com.caltelin.driverapp.common.utils.Utils;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

public class ApplicationService extends Service {
    ApplicationClass applicationClass;
    BookingsAPIPresenter bookingsAPIPresenter;
    String driverId;
    String accessToken;
    /**
     * Both startForeground branches use this id, so the legacy and channel-based notifications
     * occupy the same slot.
     */
    private final int NOTIFICATION_ID = 999;
    LoginResponse loginResponseData;
    AuthPresenter authPresenter;
    CommonPresenter commonPresenter;
    Location mLocation;
    Socket mSocket;
    /**
     * Created with the service; setUpTimer schedules on it and onDestroy cancels it, and a
     * cancelled java.util.Timer accepts no new tasks.
     */
    Timer timer = new Timer();
    /**
     * One Bundle is reused for every location broadcast; its two keys are overwritten on each fix
     * rather than rebuilt.
     */
    Bundle bundle = new Bundle();
    String lastStatusReceived = "NA";
    String SHIFT_STATUS_EVENT = "DRIVER_SHIFT_UPDATE";
    boolean isWaitingAPICalled = false;
    // location
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    LocationRequest mLocationRequest;
    /**
     * The same wrapper object is handed to both requestLocationUpdates and removeLocationUpdates,
     * because removal matches the exact object that was registered.
     */
    LocationCallbackReference locationCallbackReference;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
            mLocationRequest = new LocationRequest();
            // Updates are requested roughly every 5000 ms, so sendLocationData and the local
            // broadcast run at about that rate while the service is started.
            mLocationRequest.setInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A result can carry several fixes; only the newest is forwarded.
                    onLocationChanged(locationResult.getLastLocation());
                }
            };

            locationCallbackReference = new LocationCallbackReference(locationCallback);

            // If there is no login data, the exception is caught here and socket, timer and alarm
            // setup are all skipped for this service instance.
            applicationClass = getApplicationInstance();
            loginResponseData = applicationClass.getLoginResponseData();
            accessToken = loginResponseData.getAccessToken();
            // The socket is built before the timer starts, since each timer tick reads mSocket.
            setUpSockets();
            setUpTimer();
            startAlarmService();
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Timber.d("inside onStartCommand");
            if (intent != null) {
                // "start_service" promotes the service and begins tracking; any other action
                // leaves the foreground and stops the service, and a null intent does neither.
                if (intent.getAction().equals("start_service")) {
                    // From Android O a foreground notification needs a channel, so a proper
                    // notification is built; older versions accept a bare Notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startMyForeground();
                    } else {
                        Notification notification = new Notification();
                        startForeground(NOTIFICATION_ID,
                            notification);
                    }
                    // Without fine or coarse permission the service stays in the foreground but
                    // requests no updates, so no fixes arrive until it is started again.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return START_STICKY;
                    }
                    // Callbacks run on the main looper, so onLocationChanged and the SEND_LOCATION
                    // emit happen on the main thread.
                    fusedLocationClient.requestLocationUpdates(mLocationRequest,
                            locationCallbackReference,
                            Looper.getMainLooper());
                } else {
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        // START_STICKY is returned even after a caught exception, asking the system to recreate
        // the service if it is killed.
        return START_STICKY;
    }

    private void startMyForeground() {
        try {
            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this on every start keeps one.
            String NOTIFICATION_CHANNEL_ID = "com.hertsexecutive.androidApp.driverapp";
            String channelName = "Driver App";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification serviceNotification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notifications_launcher)
                    .setContentTitle(getString(R.string.app_name) + " Tracking")
                    .setOngoing(true)
                    .setNotificationSilent()
                    .setPriority(3)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();
            startForeground(NOTIFICATION_ID, serviceNotification);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    void setUpSockets() {
        try {
            // The socket of the old token has its own manager, so it is closed before it is
            // replaced.
            disconnectSocket();
            // The driver id is re-read on every rebuild, so a reconnect after re-login carries the
            // current id in later emits.
            driverId = applicationClass.getDriverId();
            IO.Options opts = new IO.Options();
            String[] transports = {"websocket"};
            opts.path = "/socket.io";
            opts.transports = transports;
            // forceNew stops the client from reusing a cached Manager, so each call gets a
            // separate connection.
            opts.forceNew = true;
            // The token travels in the connection query, so a new token takes effect only once a
            // new socket is built, which is why callLoginAPI calls setUpSockets rather than
            // reconnecting.
            opts.query = "authorization=" + accessToken;
            mSocket = IO.socket("https://socket-api.example", opts);
            setUpSocketEvent();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    void setUpSocketEvent() {
        try {
            // Listeners go on mSocket, the one connected below and used for every emit; the
            // earlier ones are removed first, as this runs again on each update while it is down.
            mSocket.off()
                    .on(Socket.EVENT_CONNECT, args -> Timber.d("socket connected"))
                    .on(Socket.EVENT_DISCONNECT, args -> {
                        Timber.i("EVENT_DISCONNECT " + args[0]);
                        // Only an expired token triggers a refresh here; after a disconnect with a
                        // still-valid token, the next location fix sees the socket down and calls
                        // setUpSocketEvent to reconnect.
                        if (!FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires())) {
                            Timber.i("refreshing token ");
                            getFreshAccessToken();
                        }
                    })
                    .on(Socket.EVENT_CONNECT_ERROR, args -> Timber.i("EVENT_CONNECT_ERROR: " + args[0]));

            // connect returns before the handshake finishes, so connected() can stay false for the
            // next few fixes, each of which calls setUpSocketEvent again.
            mSocket.connect();
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    public void onLocationChanged(Location location) {
        try {
            mLocation = location;
            // The fix is also stored on the application object so other parts of the app can read
            // the latest position.
            applicationClass.setLocation(mLocation);
            sendLocationData();
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void sendLocationData() {
        try {
            // Without a connection nothing is emitted and no refresh is tried, but the local
            // broadcast below still goes out.
            boolean isInternetConnected = FunctionUtils.isInternetConnected(getApplicationContext());
            if (isInternetConnected) {
                // With an expired token this fix is not emitted; the refresh rebuilds the socket
                // and later fixes are sent on it.
                if (FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires())) {
                    if (mSocket != null && mSocket.connected()) {
                        if (mLocation != null) {
                            JSONObject data = new JSONObject();
                            data.put("DriverId", driverId);
                            data.put("Latitude", mLocation.getLatitude());
                            data.put("Longitude", mLocation.getLongitude());
                            data.put("Speed", mLocation.getSpeed());
                            data.put("Bearing", mLocation.getBearing());
                            // DeviceId is read from the application object on every send rather
                            // than cached.
                            data.put("DeviceId", getApplicationInstance().getActiveDeviceId());
                            mSocket.emit("SEND_LOCATION", data);
                            try {
                                Timber.d("Driver id -> " + driverId);
                                Timber.d("Location -> " + "[Lat:" + mLocation.getLatitude() +
                                        " | Lng:" + mLocation.getLongitude() +
                                        " | Acc:" + mLocation.getAccuracy() +
                                        " | Speed:" + mLocation.getSpeed() + "]");
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        setUpSocketEvent();
                    }
                } else {
                    Timber.i("refreshing token ");
                    getFreshAccessToken();
                }
            }

            // This broadcast is sent on every fix whatever happened above, so listeners see socket
            // state even while offline or expired.
            Intent intent = new Intent("receive_location");
            intent.putExtra("intent", "new_location");
            intent.putExtra("location", mLocation);
            // Read after any reconnect attempt above; because connecting is asynchronous, the flag
            // usually stays false until a later fix.
            bundle.putBoolean("socket", mSocket != null && mSocket.connected());
            bundle.putString("status_received", lastStatusReceived);
            intent.putExtra("bundle", bundle);
            Timber.i("sending location....");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void setUpTimer() {
        try {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Timber.i("emitting DRIVER_SHIFT_UPDATE after 60secs");
                    // While the socket is down the tick does nothing, not even the mobile-state
                    // fetch.
                    if (mSocket != null && mSocket.connected()) {
                        try {
                            // With no cached state, the emit is left to getMobileState's callback,
                            // using the status returned by the server.
                            if (applicationClass.getMobileState() != null) {
                                Map<String, String> emitData = new HashMap<>();
                                emitData.put("DriverId", driverId);
                                emitData.put("Status", applicationClass.getMobileState().getDriverStatus());
                                JSONObject jsonObject = new JSONObject(emitData);
                                mSocket.emit(SHIFT_STATUS_EVENT, jsonObject);
                            } else {
                                // get a new mobile state
                                getMobileState();
                            }
                        } catch (Exception e) {
                            Timber.i(e);
                        }
                    }
                }
            };

            // First run 4000 ms after onCreate, then every 60000 ms, on the timer's own background
            // thread rather than the main thread.
            timer.schedule(timerTask, 4000, 60000); //delay in milliseconds
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    // get a new token unless the driver is offline; fetch the mobile state too when it is unknown
    void getFreshAccessToken() {
        try {
            MobileState currentState = applicationClass.getMobileState();
            if (currentState != null) {
                // The match is exact and case-sensitive; any other status gets a new token, while
                // "Offline" leaves the expired socket as it is.
                if (!currentState.getDriverStatus().equals("Offline")) {
                    callLoginAPI(false);
                }
            } else {
                // current state unknown
                Timber.i("getting new mobile state");
                // true makes the login callback fetch the mobile state before rebuilding the
                // socket.
                callLoginAPI(true);
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void callLoginAPI(boolean callMobileState) {
        try {
            // A fresh presenter is made on each refresh; the listener is attached after the
            // request is started, so its result must arrive asynchronously to be seen.
            authPresenter = new AuthPresenter(getApplicationContext(), applicationClass);
            authPresenter.loginUserForTokenExpiry();
            authPresenter.setOnGetNewTokenListener(new AuthPresenter.ViewInteract() {
                @Override
                public void onSuccessLogin(Response<LoginResponse> response) {

                }

                @Override
                public void onFailureLogin(String msgResponse, String email) {

                }

                @Override
                public void onFinishNewToken(String token) {

                    Timber.i("new token received");
                    // An empty token leaves accessToken, loginResponseData and the socket
                    // unchanged.
                    if (!token.equals("")) {
                        // set access token
                        accessToken = token;
                        // Re-reading the login data picks up the new expiry; otherwise
                        // isValidToken would keep failing and every fix would start another login.
                        loginResponseData = applicationClass.getLoginResponseData();
                        // MainActivity hands the new login on to an open Cab9Go web job, whose
                        // page carries the token.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(
                                "com.hertsexecutive.androidApp.driverapp.broadcast").putExtra("broadcast_intent", "refresh_login"));
                        if (callMobileState) {
                            // fetch the mobile state before reconnecting the socket
                            commonPresenter = new CommonPresenter(getApplicationContext(), applicationClass);
                            commonPresenter.getInitialStateInBackground(token);
                            commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                                @Override
                                public void onSuccessInitialState(Response<MobileState> response) {
                                    // The socket is rebuilt only when the state fetch succeeds; on
                                    // failure the new token is kept but the old socket stays in
                                    // place.
                                    setUpSockets();
                                }

                                @Override
                                public void onFailureInitialState() {
                                    Timber.i("failed to get mobile state");
                                }

                                @Override
                                public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

                                }

                                @Override
                                public void onGooglePredictionsFailure(String errorMessage) {

                                }

                                @Override
                                public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {
                                }
                            });
                        } else {
                            setUpSockets();
                        }
                    }
                }

                @Override
                public void onSuccessForgotPwd(String message) {

                }

                @Override
                public void onFailureForgotPwd(String message) {

                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    void getMobileState() {
        try {
            commonPresenter = new CommonPresenter(getApplicationContext(), applicationClass);
            // Uses whatever token is current; a refresh running at the same time is not awaited.
            commonPresenter.getInitialStateInBackground(accessToken);
            commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                @Override
                public void onSuccessInitialState(Response<MobileState> response) {
                    try {
                        Map<String, String> emitData = new HashMap<>();
                        emitData.put("DriverId", driverId);
                        // A null body or status throws here and is caught, so that tick sends
                        // nothing.
                        emitData.put("Status", response.body().getDriverStatus());
                        JSONObject jsonObject = new JSONObject(emitData);
                        // mSocket is read when the response arrives and may have been rebuilt or
                        // set to null since the tick; a null socket throws and is caught.
                        mSocket.emit(SHIFT_STATUS_EVENT, jsonObject);
                    } catch (Exception e) {
                        Timber.i(e);
                    }
                }

                @Override
                public void onFailureInitialState() {

                }

                @Override
                public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

                }

                @Override
                public void onGooglePredictionsFailure(String errorMessage) {

                }

                @Override
                public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Timber.i("onDestroy");
            // The socket is closed first, then location updates are removed, then the timer is
            // cancelled so no tick fires after teardown.
            disconnectSocket();
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallbackReference);
            }
            fusedLocationClient = null;
            locationCallback = null;
            mLocationRequest = null;
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    void disconnectSocket() {
        if (mSocket != null) {
            Timber.i("removing sockets");
            mSocket.off("SEND_LOCATION");
            mSocket.disconnect();
            // With mSocket null, every null-or-connected check in this class treats the socket as
            // down until setUpSockets assigns a new one.
            mSocket = null;
        }
    }

    void startAlarmService() {
        Timber.i("inside startAlarmService");
        try {
            Calendar calendar = Calendar.getInstance();
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = Utils.createServiceRunningAlarmIntent(getApplicationContext());
            // FLAG_NO_CREATE only looks up an existing PendingIntent with the same request code
            // and equal intent, returning null when none exists and never creating one.
            boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), ClassConstants.ALARM_INTENT_REQUEST_CODE, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);

            Timber.d("inside alarm is " + (alarmUp ? "" : "not") + " working...");
            // An alarm already set is left alone, so a service restart does not push its firing
            // time back.
            if (!alarmUp) {
                PendingIntent operation = Utils.createServiceRunningCheckAlarmPendingIntent(getApplicationContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // set alarm to fire 15 minutes from current time
                    long alarmTime = calendar.getTimeInMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES;
                    // alarm clocks fire even in Doze mode
                    manager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, operation), operation);
                } else {
                    // Before Android M the alarm wakes the device 15 minutes from now and then
                    // every 15 minutes.
                    manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    private ApplicationClass getApplicationInstance() {
        // The cast holds only while the manifest's application class is ApplicationClass;
        // otherwise it throws ClassCastException.
        return (ApplicationClass) getApplication();
    }
}
