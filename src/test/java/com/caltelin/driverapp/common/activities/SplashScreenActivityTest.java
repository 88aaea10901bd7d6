/*
 * Drives the splash screen's routing. logIn stores a logged-in flag and a login response whose
 * expiry is the given instant. launch starts the splash with a notification type and an empty
 * payload, then returns the intent it started. A logged-out start opens login only after the
 * delay. A valid token goes to MainActivity and an expired one to login, and both forward the type
 * extra. A booking-offer type also clears any stored offer.
 */
package com.caltelin.driverapp.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;

/** The splash screen routes to login or home, by login state, token expiry and notification extras. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void logIn(Instant expires) {
        SharedPreferencesRepository prefs = SharedPreferencesRepository.getInstance(app);
        prefs.setBooleanValue("is_logged_in", true);
        // The expiry comes from Instant.toString, so it is ISO-8601 in UTC. The tests use one hour
        // ahead for a valid token and sixty seconds behind for an expired one.
        prefs.setStringValue("login_response",
                "{\"access_token\":\"t\",\"expires\":\"" + expires + "\",\"DriverId\":\"101\",\"Name\":\"Alex\"}");
    }

    private Intent launch(String type) {
        Intent intent = new Intent(app, SplashScreenActivity.class).putExtra("type", type).putExtra("payload", "{}");
        // The next started intent is read straight after setup, with no looper time advanced, so
        // the logged-in routes must start their screen without waiting for the delay.
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensLoginAfterTheDelay() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Nothing has started while the delay is still pending.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Advancing the main looper by two seconds runs the delayed start of login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validTokenOpensMainWithTheNotificationExtras() {
        logIn(Instant.now().plusSeconds(3600));
        Intent next = launch("SHIFT_CLOSED_ALERT");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SHIFT_CLOSED_ALERT", next.getStringExtra("type"));
    }

    @Test
    public void expiredTokenOpensLogin() {
        logIn(Instant.now().minusSeconds(60));
        Intent next = launch("SHIFT_CLOSED_ALERT");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The notification type is forwarded even when the route falls back to login.
        assertEquals("SHIFT_CLOSED_ALERT", next.getStringExtra("type"));
    }

    @Test
    public void bookingOfferNotificationClearsTheStoredOffer() {
        logIn(Instant.now().plusSeconds(3600));
        SessionManager.getInstance(app).updateBookingOffer("{\"OfferId\":\"7\"}");
        launch("NEW_BOOKING_OFFER");
        // Launching with the booking-offer type removes the stored offer, so the session no longer
        // returns it.
        assertNull(SessionManager.getInstance(app).getBookingOfferJsonString());
    }
}
