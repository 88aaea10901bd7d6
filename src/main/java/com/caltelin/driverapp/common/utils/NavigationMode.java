/*
 * Each mode builds ACTION_VIEW intents for a point or a link. viewIntent decides between wrapping
 * the intent in a chooser and binding it to the app's package.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * The driver's preferred turn-by-turn app. SessionManager stores it by name. ASK_ME names no app:
 * its intents open the system chooser. The other two intents are bound to their app's package,
 * so starting them throws ActivityNotFoundException when the app is not installed and callers
 * then open packageName's store page.
 */
public enum NavigationMode {
    /**
     * The null package is what makes viewIntent wrap its intents in a chooser.
     */
    ASK_ME(null),
    GOOGLE_MAPS("com.google.android.apps.maps"),
    WAZE("com.waze");

    /**
     * Null for ASK_ME.
     */
    public final String packageName;

    NavigationMode(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Opens a link that already is a route or place of this app, e.g. a "google.com/maps/dir" or
     * "waze.com/ul" URL, in the app itself instead of the browser.
     */
    public Intent mapIntent(String url) {
        // The URL is passed on unchanged; only the package binding, or the chooser for ASK_ME, is
        // added.
        return viewIntent(Uri.parse(url));
    }

    /**
     * Starts turn-by-turn navigation to the point.
     */
    public Intent createNavigationIntent(double latitude, double longitude) {
        switch (this) {
            case GOOGLE_MAPS:
                // The google.navigation scheme starts guidance right away instead of showing a
                // route preview.
                return viewIntent(Uri.parse("google.navigation:q=" + latitude + "," + longitude));
            case WAZE:
                // navigate=yes makes the app start guidance; without it, the point is only shown,
                // as in createMapIntent.
                return viewIntent(Uri.parse("https://waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes"));
            default:
                // ASK_ME lands here and offers a geo URI to every map app through the chooser.
                return viewIntent(geoUri(latitude, longitude));
        }
    }

    /**
     * Shows the point on the map, without starting navigation.
     */
    public Intent createMapIntent(double latitude, double longitude) {
        // Google Maps and ASK_ME both use the geo URI; Waze gets its own link.
        if (this == WAZE) {
            return viewIntent(Uri.parse("https://waze.com/ul?ll=" + latitude + "," + longitude));
        }
        return viewIntent(geoUri(latitude, longitude));
    }

    private static Uri geoUri(double latitude, double longitude) {
        // The q parameter drops a pin on the point; a bare geo:lat,lng only centres the map.
        return Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
    }

    private Intent viewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName == null) {
            // Null gives the chooser the system's default title.
            return Intent.createChooser(intent, null);
        }
        // Bound to the package, so the intent never falls back to another app.
        intent.setPackage(packageName);
        return intent;
    }
}
