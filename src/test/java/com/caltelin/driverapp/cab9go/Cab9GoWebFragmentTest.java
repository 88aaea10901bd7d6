/*
 * Drives the web job fragment inside MainActivity with no real page: a shadow WebView records what
 * the app posts, and send calls the fragment's private message listener as the page's script
 * would. open adds the fragment to the activity's container by hand, and page reaches its shadow.
 * Tests check the loaded URL, the posted messages in order, the intents started, the request log,
 * and the active fragment's tag to see the job close.
 */
package com.caltelin.driverapp.cab9go;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.tap;
import static com.caltelin.AppTestSupport.timesLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.caltelin.driverapp.sumup.SumUpPaymentService;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The web job in MainActivity; the tests play the portal page through the cab9GoWeb bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cab9GoWebFragmentTest.PortalWebView.class)
public class Cab9GoWebFragmentTest {
    /**
     * Base address the fragment loads, and the origin given with every message sent through the
     * bridge.
     */
    private static final String PORTAL = "https://portal.driverweb.example";
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Keeps what the app posts to the page. */
    @Implements(WebView.class)
    public static class PortalWebView extends ShadowWebView {
        /**
         * Holds each posted message's data in the order the app posted it.
         */
        final List<String> posted = new ArrayList<>();

        @Implementation
        protected void postWebMessage(WebMessage message, Uri targetOrigin) {
            // Records the message instead of delivering it to a page.
            posted.add(message.getData());
        }
    }

    /** MainActivity's place for the web job (no screen of the app opens it). */
    private Cab9GoWebFragment open(String bookingId) {
        Cab9GoWebFragment web = Cab9GoWebFragment.newInstance(bookingId);
        // commitNow makes the fragment's view and webView exist by the time open returns.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, web, Cab9GoWebFragment.TAG).commitNow();
        return web;
    }

    private static PortalWebView page(Cab9GoWebFragment web) {
        // Yields the recording shadow because the class's Config installs it for every WebView.
        return Shadow.extract(web.webView);
    }

    /** The page posts to the bridge (Robolectric's WebView registers none). */
    private static void send(Cab9GoWebFragment web, String message) throws Exception {
        Field bridge = Cab9GoWebFragment.class.getDeclaredField("mWebMessageListener");
        bridge.setAccessible(true);
        ((WebViewCompat.WebMessageListener) bridge.get(web)).onPostMessage(web.webView, new WebMessageCompat(message), Uri.parse(PORTAL), true, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWebJobLoadsFollowsThePageAndCloses() throws Exception {
        main = openHome("web112@example.com", "Web112");
        Cab9GoWebFragment web = open("5030");
        PortalWebView page = page(web);
        // The URL joins the portal base, the driver's access token and the booking id.
        assertEquals(PORTAL + "?token=" + app.getAccessToken() + "&bookingId=5030", page.getLastLoadedUrl());
        // The finished-loading callback is fired by hand, since the shadow loads nothing.
        page.getWebViewClient().onPageFinished(web.webView, page.getLastLoadedUrl());

        // Fixes go to the page, and so does the back button.
        Location fix = new Location("fused");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // A fix reaches the fragment as a local broadcast with the action "receive_location".
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("receive_location").putExtra("location", fix));
        shadowOf(Looper.getMainLooper()).idle();
        // While the web job shows, the back press is posted to the page rather than leaving.
        main.onBackPressed();
        // Both messages arrive in order; the driver id comes from the signed-in driver, and speed
        // and bearing are 0 because the fix carried none.
        assertEquals(List.of("{\"type\":\"geoLocation\",\"data\":{\"driverId\":\"112\",\"lat\":51.5,\"lon\":-0.12,\"speed\":0,\"bearing\":0}}",
                "{\"type\":\"ui\",\"message\":\"physicalBack\"}"), page.posted);

        // The chosen navigation mode decides which link the openMap message starts, with the
        // message's coordinates.
        SessionManager.getInstance(app).setNavigationMode(NavigationMode.WAZE);
        send(web, "{\"message\":\"openMap\",\"data\":{\"latitude\":51.47,\"longitude\":-0.45}}");
        assertEquals("https://waze.com/ul?ll=51.47,-0.45&navigate=yes", shadowOf(app).getNextStartedActivity().getDataString());

        // Driver mode: the merchant app takes the payment, or its store page opens when it is missing.
        String sumUp = "{\"message\":\"sumUp\",\"data\":{\"localId\":\"1030\",\"amount\":12.5,\"bookingId\":\"5030\"}}";
        send(web, sumUp);
        assertEquals("com.kaching.merchant", shadowOf(app).getNextStartedActivity().getPackage());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kaching.merchant"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // With activity checking on, starting an intent nothing resolves throws, so the payment
        // app counts as missing and the store page opens instead; only the store intent was given
        // a resolver.
        shadowOf(app).checkActivities(true);
        send(web, sumUp);
        // Turned off again so later starts are recorded without checks.
        shadowOf(app).checkActivities(false);
        assertEquals(store.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());

        // The page ends the job; after a journey the driver's state is fetched again.
        long fetches = timesLogged("GET /v1.1/driver/mobilestate");
        send(web, "{\"message\":\"journeyCompleted\"}");
        // Home shows as soon as the message is handled; the state request follows later.
        assertEquals("home_fragment", main.getActiveFragment().getTag());
        idleUntil(() -> timesLogged("GET /v1.1/driver/mobilestate") > fetches);
        for (String message : new String[] {"navigateBack", "destroyPage"}) {
            // Each message gets a freshly opened job, since the previous one has closed; the
            // assertion names the message that failed.
            send(open("5030"), "{\"message\":\"" + message + "\"}");
            assertEquals(message, "home_fragment", main.getActiveFragment().getTag());
        }
    }

    @Test
    public void aLoadErrorShowsItsPanelAndCloseEndsTheJob() throws Exception {
        main = openHome("web112@example.com", "Web112");
        Cab9GoWebFragment web = open("5030");
        // A host lookup error shows the error panel's text and hides the page.
        page(web).getWebViewClient().onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PORTAL);
        assertEquals("No internet connection", web.lblCab9GoError.getText().toString());
        assertFalse(web.webView.isShown());

        // The panel's button closes the job and returns home.
        tap(main.findViewById(R.id.btn_cab9go_error));
        assertEquals("home_fragment", main.getActiveFragment().getTag());
    }

    @Test
    public void companyModePaysForTheBookingThePageNames() throws Exception {
        main = openHome("web113@example.com", "Web113");
        // Signing out of the payment service means the next payment must sign in, which shows in
        // the log as a token request.
        SumUpPaymentService.logout(app);
        Cab9GoWebFragment web = open("5031");
        String signIn = "fenvevo POST /token body=grant_type=password&client_id=client-113";
        long signIns = timesLogged(signIn);
        // An empty bookingId stops the payment with a toast before any sign-in.
        send(web, "{\"message\":\"sumUp\",\"data\":{\"localId\":\"1031\",\"amount\":20,\"bookingId\":\"\"}}");
        assertEquals("Payment details for this booking were not found.", lastToast());
        assertEquals(signIns, timesLogged(signIn));

        // Another booking than the page's: the payment starts all the same (the app only logs it).
        send(web, "{\"message\":\"sumUp\",\"data\":{\"localId\":\"1031\",\"amount\":20,\"bookingId\":\"9999\"}}");
        idleUntil(() -> timesLogged(signIn) > signIns);
    }

    @Test
    public void aRenewedLoginReloadsThePageWithTheNewToken() throws Exception {
        main = openHome("web112@example.com", "Web112");
        // Starting the shift, then waiting until the driver is no longer "Offline", so the service
        // runs the online path.
        tap(main.findViewById(R.id.textView_start));
        idleUntil(() -> !"Offline".equals(app.getMobileState().getDriverStatus()));
        LoginResponse stored = app.getLoginResponseData();
        // The stored login is given an expiry a minute in the past and saved back as JSON, where
        // the service reads it.
        stored.setExpires(Instant.now().minusSeconds(60).toString());
        app.getSharedPrefsInstance().setStringValue("login_response", new Gson().toJson(stored));
        Cab9GoWebFragment web = open("5030");

        // The service finds the token expired at the next fix and signs in again.
        Robolectric.buildService(ApplicationService.class, new Intent().setAction("start_service")).create().startCommand(0, 1).get()
                .onLocationChanged(new Location("fused"));
        // Done once the app holds a new token and the page has been reloaded with it.
        idleUntil(() -> !stored.getAccessToken().equals(app.getAccessToken()) && page(web).getLastLoadedUrl().contains(app.getAccessToken()));
    }
}
