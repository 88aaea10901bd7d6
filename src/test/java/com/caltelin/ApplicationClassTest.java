package com.caltelin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.utils.ReleaseTree;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

/** J01: the process start-up runs whole and the lifecycle callbacks track the screens. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    @Test
    public void onCreateInitialisesSdksAndTracksActivities() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof ReleaseTree));

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(app.isForeground());
        splash.pause().stop();
        assertFalse(app.isForeground());
    }
}
