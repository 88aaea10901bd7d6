/*
 * Checks what the application class sets up when the process starts, and how it follows the
 * screens' lifecycles. The first test inspects the SDKs set up in onCreate, then moves real
 * activities through their lifecycles and reads the application's flags. The second stops the only
 * screen so that the floating bubble appears. It then drives the bubble's logo and close icon.
 */
package com.caltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.caltelin.driverapp.auth.activities.SignupActivity;
import com.caltelin.driverapp.common.activities.MainActivity;

import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.utils.ReleaseTree;
import com.excel.cab9.driversapp.R;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import timber.log.Timber;

/** The process start-up runs whole and the lifecycle callbacks track the screens. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    @Test
    public void onCreateInitialisesSdksAndTracksActivities() {
        // Robolectric has already created this application, so its onCreate ran before the test
        // body.
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof ReleaseTree));

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // setup leaves the screen resumed; pausing and stopping it clears the foreground flag.
        assertTrue(app.isForeground());
        splash.pause().stop();
        assertFalse(app.isForeground());
        // Only create is run, yet the flag is already set; MainActivity was never built here, so
        // its flag stays false.
        Robolectric.buildActivity(SignupActivity.class).create();
        assertTrue(app.isSignupActivityRunning());
        assertFalse(app.isMainActivityRunning());
    }

    @Test
    public void bubbleShowsWhenTheLastScreenStopsAndBringsMainBack() {
        // Signed in, with overlays allowed.
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.getSharedPrefsInstance().setBooleanValue("is_logged_in", true);
        ShadowSettings.setCanDrawOverlays(true);
        // Stopping the only screen is what adds the bubble to the window manager.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The bubble is taken to be the most recently added window view.
        View bubble = overlays.get(overlays.size() - 1);

        // With the process reported as cached, the app counts as in the background, and the logo
        // tap starts MainActivity.
        AppTestSupport.processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        bubble.findViewById(R.id.img_logo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Set back to foreground because the reported process list outlives this test.
        AppTestSupport.processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        bubble.findViewById(R.id.widget_close_icon).performClick();
        assertFalse(bubble.isAttachedToWindow());
    }
}
