/*
 * A started service that, on a "start_service" command with fine-location permission granted, asks
 * the fused location provider for updates about every 10 seconds at balanced power accuracy. The
 * last location of each result is broadcast locally under the "receive_location" action, with
 * "intent" set to "new_offline_location". Any other action stops the service, and onDestroy
 * removes the update request.
 */
package com.caltelin.driverapp.common.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.driverapp.common.utils.LocationCallbackReference;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

public class OfflineLocationTrackerService extends Service  {

    private static final String TAG = "OfflineLocationTrackerService";

    // Location request.
    LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    LocationCallbackReference locationCallbackReference;

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

            mLocationRequest = new LocationRequest();
            // The interval is in milliseconds, so 10000 means about 10 seconds between updates.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    onLocationChanged(locationResult.getLastLocation());

                }
            };

            // The same wrapper object is passed to both requestLocationUpdates and
            // removeLocationUpdates, because removal matches the instance that was registered.
            locationCallbackReference = new LocationCallbackReference(locationCallback);

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            if (intent != null) {

                // A start intent with a null action throws here and is only logged; the service
                // stays started without updates.
                if (intent.getAction().equals("start_service")) {

                    // Only fine location is checked. Without it, the service stays started but
                    // requests nothing.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // Passing the main looper delivers location callbacks, and so the
                        // broadcasts, on the main thread.
                        fusedLocationClient.requestLocationUpdates(mLocationRequest,
                                locationCallbackReference,
                                Looper.getMainLooper());
                    }

                } else {
                    // STOP.
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // tracking resumes only after another start command.
        return START_NOT_STICKY;
    }

    /**
     * Called when the location has changed.
     */
    public void onLocationChanged(Location location) {

        // Send the location to main-activity through local broadcast.
        Intent intent = new Intent("receive_location");
        intent.putExtra("intent", "new_offline_location");
        intent.putExtra("location", location);

        Timber.tag(TAG).i("sending offline location...." + location);

        // Send local broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.tag(TAG).i("onDestroy");

        try {


            // If onCreate failed before the client was set, nothing was registered, and this block
            // is skipped.
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallbackReference);
                locationCallback = null;
                fusedLocationClient = null;
                mLocationRequest = null;
            }


        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start commands.
        return null;
    }

}
