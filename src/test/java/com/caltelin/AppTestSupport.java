package com.caltelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.excel.cab9.driversapp.stub.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in servers, signing in, and running the main looper until a reply has arrived. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static void awaitStandIns() throws Exception {
        StubServers.awaitUp(60_000);
    }

    /** Runs the main looper until the condition holds (a Retrofit reply is posted to it from OkHttp's thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in through LoginActivity, as a driver does, and answers the intent that opens MainActivity. */
    public static Intent signIn(String user, String password) throws Exception {
        awaitStandIns();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A phone ready for the home screen (location allowed and on, overlays allowed), signed in as
     * the given driver, with MainActivity open.
     */
    public static MainActivity openHome(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(user, password)).setup().get();
        // MainActivity asks for the driver's state as it opens.
        idleUntil(() -> ((ApplicationClass) app).getMobileState() != null);
        return main;
    }

    /**
     * Taps the view and lets the main looper run, as it does after a tap on a phone: ButterKnife
     * ignores taps until a message it posts has run, and a test that ends before it would leave
     * the next test's taps ignored.
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out as a screen would, so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
