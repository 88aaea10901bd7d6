/*
 * Drives ApplicationService under Robolectric as the driver signed in by openHome, then checks its
 * effects through the text log that standInLog and StubServers.fetchLog return and through the
 * shadow of AlarmManager. startService runs onCreate and onStartCommand and waits for a connected
 * socket, so each test begins with a live mSocket. Location fixes are handed straight to
 * onLocationChanged, and the log lines they cause, tagged with driver id 102, are matched. The
 * second test gives the stored login an expiry in the past, so the next fix has to sign in again
 * and open a new socket.
 */
package com.caltelin.driverapp.common.services;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.timesLogged;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;
import com.excel.cab9.driversapp.stub.StubServers;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

import io.socket.client.Socket;

/** Live location and silent re-login, through ApplicationService and the socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationServiceTest {
    /**
     * The cast holds only while the manifest names ApplicationClass as the application; tests read
     * its login, prefs and mobile state directly.
     */
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    private MainActivity main;

    @Before
    public void openHomeAsSecondDriver() throws Exception {
        main = openHome("second@example.com", "Other456");
    }

    private ApplicationService startService() throws InterruptedException {
        // The controller calls onCreate, then onStartCommand with flags 0 and start id 1, on the
        // test thread; get() hands back the instance so tests can reach mSocket and
        // onLocationChanged.
        ApplicationService service = Robolectric.buildService(ApplicationService.class, new Intent().setAction("start_service"))
                .create().startCommand(0, 1).get();
        // mSocket is checked for null before connected(), since the field may still be unset when
        // this first runs.
        idleUntil(() -> service.mSocket != null && service.mSocket.connected());
        return service;
    }

    /**
     * A fix from the "fused" provider moving at 8 m/s; accuracy and time are left at zero.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(8);
        return fix;
    }

    @Test
    public void fixesAndShiftStatusReachTheSocketAndTheWatchdogIsSet() throws Exception {
        ApplicationService service = startService();
        // Only the presence of a scheduled alarm is asserted, not its time or its intent.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        service.onLocationChanged(fix(51.5033, -0.1196));
        idleUntil(() -> standInLog().contains("socket 102 SEND_LOCATION"));
        String log = StubServers.fetchLog();
        // With (?s), .* also spans line breaks; the payload must begin with DriverId, Latitude and
        // Longitude in that order with these exact decimals, so a change of field order or
        // rounding fails, and the whole log is printed as the message.
        assertTrue(log, log.matches("(?s).*socket 102 SEND_LOCATION \\{\"DriverId\":\"102\",\"Latitude\":51.5033,\"Longitude\":-0.1196.*"));
        // The shift status goes out 4 s after the start.
        idleUntil(() -> standInLog().matches("(?s).*socket 102 DRIVER_SHIFT_UPDATE [^\\n]*\"DriverId\":\"102\".*"));
    }

    @Test
    public void anExpiredTokenSignsInAgainAndReconnectsTheSocket() throws Exception {
        // Online, so the service keeps the driver signed in.
        tap(main.findViewById(R.id.textView_start));
        idleUntil(() -> !"Offline".equals(app.getMobileState().getDriverStatus()));
        LoginResponse stored = app.getLoginResponseData();
        // The expiry is set 60 s before now, in the ISO-8601 form that Instant.toString gives, and
        // is also written back to the prefs as JSON before the service starts.
        stored.setExpires(Instant.now().minusSeconds(60).toString());
        app.getSharedPrefsInstance().setStringValue("login_response", new Gson().toJson(stored));
        ApplicationService service = startService();
        // The first socket is kept so that the last assertion can check it was disconnected.
        Socket expired = service.mSocket;
        // Counts are taken after start, so the comparisons below see only what the one fix caused.
        long logins = timesLogged("apim POST /token"), connects = timesLogged("socket connect 102");

        // The next fix finds the token expired and signs in with the stored credentials.
        service.onLocationChanged(fix(51.5, -0.12));
        idleUntil(() -> timesLogged("socket connect 102") > connects);
        // Exactly one more token request: one sign-in, not a retry loop.
        assertEquals(logins + 1, timesLogged("apim POST /token"));
        assertNotEquals(stored.getAccessToken(), app.getAccessToken());
        assertTrue(FunctionUtils.getInstance().isValidToken(app.getLoginResponseData().getExpires()));
        // The socket of the expired token is closed, not left open beside the new one.
        assertFalse(expired.connected());
    }
}
