/*
 * Callbacks from the location client arrive here first and reach the real callback only while it
 * has not been collected.
 */
package com.caltelin.driverapp.common.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;

/**
 * The callback registered with the fused location client. The location client holds its callback
 * strongly until removeLocationUpdates, so registering the service's own callback would keep the
 * service alive after it is destroyed. This wrapper holds the real callback weakly and forwards to
 * it while it exists.
 */
public class LocationCallbackReference extends LocationCallback {

    /**
     * Only a weak reference, so once the service is gone, this link no longer keeps its callback
     * reachable.
     */
    private final WeakReference<LocationCallback> locationCallbackRef;

    public LocationCallbackReference(LocationCallback locationCallback) {
        locationCallbackRef = new WeakReference<>(locationCallback);
    }

    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        // Read once into a local, so the callback cannot be collected between the null check and
        // the call.
        LocationCallback callback = locationCallbackRef.get();
        // After collection, updates are dropped; this wrapper stays registered until
        // removeLocationUpdates is called on it.
        if (callback != null) {
            callback.onLocationResult(locationResult);
        }
    }

    @Override
    public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
        // Same read-once pattern as onLocationResult.
        LocationCallback callback = locationCallbackRef.get();
        if (callback != null) {
            callback.onLocationAvailability(locationAvailability);
        }
    }
}
