/*
 * Position function for marker animation: the caller supplies the fraction each frame, and
 * Spherical hands it to the maps utility library.
 */
package com.caltelin.driverapp.common.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Gives the intermediate positions of a marker that glides from a to b, fraction running from 0
 * (at a) to 1 (at b).
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Moves along the great circle between the two points, so the path stays right across long
     * distances and the antimeridian.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // SphericalUtil takes the fraction last, unlike this interface, so the arguments are
            // reordered here.
            return SphericalUtil.interpolate(a, b, fraction);
        }
    }
}
