/*
 * Covers the settings hub and the screens it opens. openFrom taps a hub card, checks that the
 * started intent names the expected screen, then builds that screen from it. firstVehicle waits
 * for the vehicle list to lay out and reads the first row's registration. The vehicle test picks
 * another vehicle, then rebuilds the list to see which one the server now marks as being driven.
 * The biometric test drives the screen's callbacks directly and then checks that login offers
 * biometric sign-in. The last test stores a theme and a navigation mode and reads them back.
 */
package com.caltelin.driverapp.common.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.laidOut;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.signIn;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.caltelin.driverapp.profile.activities.VehicleSettingsActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

/** The settings hub and what it opens: display, vehicle, biometric login and navigation mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Shared application object, giving the package manager, the started-activity queue and the
     * shared preferences checked below.
     */
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    /**
     * The class name is checked before building, so a card wired to the wrong screen fails with a
     * clear mismatch.
     */
    private <T extends Activity> T openFrom(Activity hub, int cardId, Class<T> screen) {
        tap(hub.findViewById(cardId));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String firstVehicle(RecyclerView list) throws InterruptedException {
        // The list fills after a fetch, and waiting for a laid-out child keeps the first row from
        // being read while the list is still empty.
        idleUntil(() -> laidOut(list).getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_vehicle_registration)).getText().toString();
    }

    @Test
    public void hubOpensItsSettingsAndTheVehicleChosenIsKept() throws Exception {
        openHome("driver@example.com", "Secret123");
        // The fingerprint feature is reported before the hub is built, so the hub's setup sees it
        // and must show the biometric card.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(hub.findViewById(R.id.card_biometric_settings).isShown());

        // Another vehicle chosen is the one the server keeps.
        VehicleSettingsActivity vehicles = openFrom(hub, R.id.vehicle_settings_card, VehicleSettingsActivity.class);
        RecyclerView list = vehicles.findViewById(R.id.vehicles_recyclerView);
        // The vehicle currently driven is listed first, with the marker appended to its
        // registration.
        assertEquals("LX19 ABC (driving now)", firstVehicle(list));
        tap(list.getChildAt(1));
        // Waits until the tapped second row carries the marker, which means the choice came back
        // from the server.
        idleUntil(() -> ((TextView) laidOut(list).getChildAt(1).findViewById(R.id.txt_vehicle_registration)).getText().toString().endsWith("(driving now)"));
        // A freshly built screen fetches the list again. Its first vehicle now has no marker,
        // which shows the server kept the new choice.
        RecyclerView reopened = Robolectric.buildActivity(VehicleSettingsActivity.class).setup().get().findViewById(R.id.vehicles_recyclerView);
        assertEquals("LX19 ABC", firstVehicle(reopened));
        // The remaining two cards are checked against the same hub, each consuming the intent its
        // tap started.
        openFrom(hub, R.id.card_biometric_settings, BiometricSettingsActivity.class);
        openFrom(hub, R.id.card_navigation_settings, NavigationModeSettingsActivity.class);
    }

    @Test
    public void biometricLoginIsRevertedWhenCancelledAndOfferedAtTheNextSignIn() throws Exception {
        // The biometric prompt is the device's; its answers are handed to the screen as it gives them.
        signIn("driver@example.com", "Secret123");
        // The same session instance is read here and by the login screen below, so the stored
        // biometric setting carries across.
        SessionManager session = SessionManager.getInstance(app);
        BiometricSettingsActivity settings = Robolectric.buildActivity(BiometricSettingsActivity.class).setup().get();
        Switch toggle = settings.findViewById(R.id.switch_enable_fingerprint);
        toggle.setChecked(true);
        // A cancel that follows switching on must leave biometric login disabled and turn the
        // switch back off.
        settings.onBiometricAuthenticationError(true, 10, "Cancelled");
        assertFalse(session.isBiometricLoginEnabled());
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        // The same switch followed by a success stores the setting as enabled.
        settings.onBiometricAuthenticationSuccess(true);
        assertTrue(session.isBiometricLoginEnabled());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.btn_biometric_login).isShown());
        // Showing the button also records that the biometric option has been offered.
        assertTrue(session.hasShownBiometricLoginOption());
        // A successful biometric login signs in and starts MainActivity. The result comes later,
        // so the test waits for a started activity.
        login.onBiometricAuthenticationSuccess(false);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeAndNavigationModeAreStoredForTheScreensThatReadThem() throws Exception {
        // The theme is stored and applied. Applying it recreates every open screen, and screens
        // that earlier tests left open cannot be recreated here, so AppCompat forgets them first.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DisplaySettingsActivity display = openFrom(hub, R.id.display_card_settings, DisplaySettingsActivity.class);
        // sActivityDelegates is a private static field, so reflection is needed to reach it.
        // Clearing it affects every screen built so far in this process.
        Field openScreens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        openScreens.setAccessible(true);
        ((Collection<?>) openScreens.get(null)).clear();
        tap(display.findViewById(R.id.radio_theme_dark));
        // The choice is both stored under app_theme and applied as AppCompat's default night mode.
        assertEquals("dark", app.getSharedPrefsInstance().getStringValue("app_theme"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static, so it is reset here to keep it from carrying into
        // later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);

        NavigationModeSettingsActivity navigation = Robolectric.buildActivity(NavigationModeSettingsActivity.class).setup().get();
        tap(navigation.findViewById(R.id.navigation_mode_waze_layout));
        // Tapping the layout stores the mode through the session manager.
        assertEquals(NavigationMode.WAZE, SessionManager.getInstance(app).getNavigationMode());
        // A newly built screen reads the stored mode, so its tick must sit on the chosen mode and
        // not on the ask-me option.
        NavigationModeSettingsActivity again = Robolectric.buildActivity(NavigationModeSettingsActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.img_navigation_mode_waze_selected).isShown());
        assertFalse(again.findViewById(R.id.img_navigation_mode_ask_me_selected).isShown());
    }
}
