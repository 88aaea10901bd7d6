/*
 * Exercises the action menu reached from Home's avatar. Setup signs in, waits for the driver
 * profile, taps the avatar and builds the menu from the intent that tap started. One test opens
 * each row's screen from the intent the row starts and checks the driver's data on it, then checks
 * the feedback mail intent. The other checks that logout is refused for every on-duty status and,
 * once the status is Offline, clears the session, returns to login and sends the device-token
 * removal. Both tests share the menu built in setup, and every read of the next started intent
 * consumes it.
 */
package com.caltelin.driverapp.common.activities;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.laidOut;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.bookings.activities.HistoryBookingsListActivity;
import com.caltelin.driverapp.common.utils.ActionMenu;
import com.caltelin.driverapp.driverstate.activities.DriverPaymentListActivity;
import com.caltelin.driverapp.profile.activities.ProfilePageActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The action menu and logout, opened from Home's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ActionMenuActivityTest {
    /**
     * The application object holds the session state the tests set and inspect: mobile state,
     * driver profile and shared preferences.
     */
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ActionMenuActivity menu;

    @Before
    public void openMenuFromHome() throws Exception {
        main = openHome("driver@example.com", "Secret123");
        // The avatar is tapped only after the profile has loaded, so the menu opens with the
        // driver's data already available.
        idleUntil(() -> app.getDriverProfile() != null);
        tap(main.findViewById(R.id.textView_profileImg));
        // The avatar tap only records an intent. Building the menu from that intent gives the
        // activity the same extras a real launch would.
        menu = Robolectric.buildActivity(ActionMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Taps the menu row and answers the screen it opens, set up. */
    private <T extends android.app.Activity> T open(ActionMenu item, Class<T> screen) {
        RecyclerView rows = laidOut(menu.findViewById(R.id.menu_recycler_view));
        // A row's position is taken from the item's place in ActionMenu.values(), so this relies
        // on the list showing rows in enum order with all of them laid out. An index past the
        // laid-out children makes getChildAt return null.
        tap(rows.getChildAt(Arrays.asList(ActionMenu.values()).indexOf(item)).findViewById(R.id.menu_card));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The test fails here, before building, if the row opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rowsShown(RecyclerView list) throws InterruptedException {
        // Rows arrive after a fetch, so the count is read only once at least one child is laid
        // out. An empty list never satisfies this wait.
        idleUntil(() -> laidOut(list).getChildCount() > 0);
        return list.getChildCount();
    }

    @Test
    public void menuItemsOpenScreensWithTheDriversData() throws Exception {
        ProfilePageActivity profile = open(ActionMenu.PROFILE, ProfilePageActivity.class);
        assertEquals("Callsign: A101", ((TextView) profile.findViewById(R.id.txt_profile_page_callsign)).getText().toString());

        HistoryBookingsListActivity history = open(ActionMenu.HISTORY, HistoryBookingsListActivity.class);
        RecyclerView past = history.findViewById(R.id.history_bookings_recyclerView);
        assertEquals(1, rowsShown(past));
        // History rows are past bookings, so the start-ride button on the single row is expected
        // to be hidden.
        assertFalse(past.getChildAt(0).findViewById(R.id.btn_startRide).isShown());

        DriverPaymentListActivity payments = open(ActionMenu.PAYMENTS, DriverPaymentListActivity.class);
        assertEquals(2, rowsShown(payments.findViewById(R.id.driver_payments_recyclerView)));

        open(ActionMenu.SETTINGS, SettingsActivity.class);

        // Feedback is mailed, signed with the callsign.
        RecyclerView rows = laidOut(menu.findViewById(R.id.menu_recycler_view));
        // Feedback opens no screen of its own, so open is not used. ordinal() gives the same index
        // as the values() lookup in open.
        tap(rows.getChildAt(ActionMenu.FEEDBACK.ordinal()).findViewById(R.id.menu_card));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(menu.getString(R.string.feedback_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must carry the same callsign that the profile screen showed above.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("A101"));
    }

    @Test
    public void logoutOnlyWhenOfflineClearsTheSessionAndDropsThePushToken() throws Exception {
        // Logout is refused on shift, on break and on a job.
        String[][] refusals = {{"Available", menu.getString(R.string.cannot_logout_on_shift)},
                {"OnBreak", menu.getString(R.string.cannot_logout_on_break)}, {"OnJob", menu.getString(R.string.cannot_logout_on_job)}};
        // Each on-duty status is set in turn. The toast must match that status's refusal, and the
        // logged-in flag must stay true, which shows nothing was cleared.
        for (String[] refusal : refusals) {
            app.getMobileState().setDriverStatus(refusal[0]);
            menu.checkForLogout();
            assertEquals(refusal[1], lastToast());
            assertTrue(app.getSharedPrefsInstance().getBooleanValue("is_logged_in"));
        }

        app.getMobileState().setDriverStatus("Offline");
        // Earlier taps left started intents queued. Clearing them makes the next intent read below
        // the one logout starts.
        shadowOf(app).clearNextStartedActivities();
        menu.checkForLogout();
        // Work that logout posted to the main looper runs here, before its effects are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPrefsInstance().getBooleanValue("is_logged_in"));
        assertNull(app.getDriverProfile());
        assertTrue(menu.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The device-token removal request is awaited in standInLog before the success toast is
        // compared.
        idleUntil(() -> standInLog().contains("POST /v1.1/driver/removedevicetoken"));
        assertEquals(menu.getString(R.string.logout_success), lastToast());
    }
}
