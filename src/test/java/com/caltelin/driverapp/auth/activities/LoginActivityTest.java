/*
 * Exercises the login screen against the stub login host. Each test types credentials into the
 * real fields and clicks. It then runs the main looper until either MainActivity is started or the
 * message view becomes visible. After that it checks the stored preferences, the servers' request
 * log or the text shown.
 */
package com.caltelin.driverapp.auth.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.AppTestSupport;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.excel.cab9.driversapp.R;
import com.excel.cab9.driversapp.stub.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and forgot password against the stand-in login host, through AuthPresenter. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;
    private TextView message;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the first click's request reaches a running server.
        AppTestSupport.awaitStandIns();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        message = activity.findViewById(R.id.txt_login_message);
    }

    private void type(String user, String password) {
        ((EditText) activity.findViewById(R.id.edt_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
    }

    /**
     * Because this waits for the message to become visible, a second call in the same test returns
     * at once unless the view was hidden first.
     */
    private String messageAfter(int clickedId) throws InterruptedException {
        activity.findViewById(clickedId).performClick();
        idleUntil(() -> message.isShown());
        return message.getText().toString();
    }

    @Test
    public void rightPasswordOpensMainAndStoresTheSession() throws Exception {
        type("driver@example.com", "Secret123");
        activity.findViewById(R.id.btn_login).performClick();
        // The start of MainActivity is the only sign of success, and it arrives after the reply
        // has been handled.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesRepository prefs = SharedPreferencesRepository.getInstance(app);
        assertTrue(prefs.getBooleanValue("is_logged_in"));
        assertEquals("driver@example.com", prefs.getStringValue("user_name"));
        assertEquals("Secret123", prefs.getStringValue("password"));
        // The login reply is stored as raw JSON, so the driver id is found by its text.
        assertTrue(prefs.getStringValue("login_response").contains("\"DriverId\":\"101\""));
        // The token request is form-encoded, so the "@" in the user name appears as %40 in the
        // logged body.
        assertTrue(StubServers.fetchLog().contains("apim POST /token body=username=driver%40example.com"));
    }

    @Test
    public void refusedLoginsShowWhy() throws Exception {
        type("driver@example.com", "wrong");
        assertEquals("The user name or password is incorrect.", messageAfter(R.id.btn_login));
        // Hides the message, so the next messageAfter waits for the new answer instead of
        // returning the old text.
        message.setVisibility(android.view.View.GONE);
        type("office@example.com", "Desk789");
        assertEquals("Invalid driver account", messageAfter(R.id.btn_login));
        // Neither refusal, a wrong password or a non-driver account, marks the session as signed
        // in.
        assertFalse(SharedPreferencesRepository.getInstance(app).getBooleanValue("is_logged_in"));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownUsers() throws Exception {
        // The password is left empty: forgot password uses the user name alone.
        type("nobody@example.com", "");
        assertEquals("No driver account found for nobody@example.com.", messageAfter(R.id.txt_forgot_password));
        message.setVisibility(android.view.View.GONE);
        type("driver@example.com", "");
        assertEquals(activity.getString(R.string.forgot_pwd_success), messageAfter(R.id.txt_forgot_password));
    }
}
