/*
 * Checks how MainActivity reacts to local broadcasts and what Home asks for when first shown.
 * broadcast sends on the local broadcast manager and then drains the main looper, so the receiver
 * has run by the time it returns. One test sends a state refresh, a chat-count update and a logout
 * in turn. The other builds MainActivity with no active network, overlays allowed and location
 * enabled. It then feeds permission results to Home and finally resumes it with location off.
 */
package com.caltelin.driverapp.common.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.timesLogged;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** MainActivity acting on the app's broadcasts, and Home's prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String name, String value) {
        // Logout goes out under its own action name. Every other key goes as an extra on the app's
        // shared broadcast action, and its value tells the receiver what to do.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(name.equals("Logout") ? "Logout" : "com.hertsexecutive.androidApp.driverapp.broadcast").putExtra(name, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsRefreshTheStateCountMessagesAndLogOut() throws Exception {
        MainActivity main = openHome("driver@example.com", "Secret123");
        // The fetch count is taken before the broadcast. The refresh is proven by the count
        // rising, not by reaching a set total, because earlier steps may already have fetched the
        // state.
        long fetches = timesLogged("GET /v1.1/driver/mobilestate");
        broadcast("broadcast_intent", "refresh_mobile_state");
        idleUntil(() -> timesLogged("GET /v1.1/driver/mobilestate") > fetches);

        broadcast("broadcast_intent", "update_chat_count");
        assertTrue(main.findViewById(R.id.badge_chat).isShown());

        // Clears intents queued during sign-in, so the next one read is the one logout starts.
        shadowOf(app).clearNextStartedActivities();
        broadcast("Logout", null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homePromptsForNetworkPermissionAndLocation() throws Exception {
        Intent home = signIn("driver@example.com", "Secret123");
        // Overlays are allowed and location is enabled, so the missing conditions are only the
        // network and the fine-location permission.
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        // A null active network is how the shadow connectivity manager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();

        // No network: the no-network screen opens. No permission: it is asked for.
        assertEquals(NoNetworkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Refused: the no-GPS layout replaces the content. Granted: the battery exemption is asked for.
        HomeFragment homeFragment = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home_fragment");
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(main.findViewById(R.id.no_gps_layout).isShown());
        // Results are handed straight to the fragment, as the system would deliver them after its
        // permission dialog.
        homeFragment.onRequestPermissionsResult(99, location, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(main.findViewById(R.id.no_gps_layout).isShown());
        // The permission is also granted in the shadow, so later permission checks agree with the
        // granted result.
        shadowOf(app).grantPermissions(location);
        homeFragment.onRequestPermissionsResult(99, location, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivity().getAction());

        // Location turned off: the no-GPS layout shows again when Home comes back.
        shadowOf(locationManager).setLocationEnabled(false);
        // onResume is called directly to act as Home coming back, now with location off.
        homeFragment.onResume();
        assertTrue(main.findViewById(R.id.no_gps_layout).isShown());
    }
}
