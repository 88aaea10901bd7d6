/*
 * Entry screen that decides where the app goes next. onCreate applies the saved or system theme
 * and the font scale, then reads the stored login flag and the launch extras. A logged-in launch
 * with extras either hands them to a running MainActivity or opens MainActivity or LoginActivity
 * based on the stored token, while every other launch opens LoginActivity after two seconds. A
 * booking-offer notification first clears the stored offer and logs an analytics event, and the
 * delayed launch sits in a Handler field so it can be cancelled.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.bookings.models.BookingOfferPayload;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.Objects;

import timber.log.Timber;

public class SplashScreenActivity extends BaseActivity {

    private SharedPreferencesRepository mPreferencesRepo;
    private boolean isUserLoggedIn = false;
    /**
     * Handler of the pending delayed login launch; null until one is scheduled, and set back to
     * null whenever it is cancelled.
     */
    private Handler mSplashHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        mPreferencesRepo = getApplicationInstance().getSharedPrefsInstance();
        isUserLoggedIn = mPreferencesRepo.getBooleanValue("is_logged_in");
        // Any exception during theme setup or routing is logged with Timber instead of
        // propagating.
        try {
            setUIMode();
            UIStyleUtils.adjustFontScale(this, new Configuration(getResources().getConfiguration()));
            if (isUserLoggedIn) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Objects.equals tolerates a missing "type" extra; only a NEW_BOOKING_OFFER
                    // notification clears the stored offer and logs the open event.
                    if (Objects.equals(extras.getString("type"), "NEW_BOOKING_OFFER")){
                            SessionManager.getInstance(getApplication()).clearBookingOffer();
                        logNotificationOfferEvent(extras);
                    }
                    // When MainActivity is already running, the extras go to it through
                    // NotificationUtils instead of through the token check.
                    if (getApplicationInstance().isMainActivityRunning()) {
                        Timber.d("Relaunching Main with notification intent...");
                        NotificationUtils.relaunchMainIntent(getApplicationContext(), extras);
                    } else {
                        openHomeWithTokenCheck(extras);
                    }
                } else {
                    openLoginScreenWithDelay();
                }
            } else {
                openLoginScreenWithDelay();
            }
        } catch (Exception e) {
            Timber.e(e, "Splash crashed!");
        }
    }

    private void openLoginScreenWithDelay(){
        // Cancelling any earlier countdown first keeps at most one delayed login launch pending.
        stopSplashCountdown();
        mSplashHandler = new Handler(Looper.getMainLooper());
        mSplashHandler.postDelayed(() -> {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            // finishAffinity closes this activity and those below it in the task, so back does not
            // return to the splash.
            finishAffinity();
        }, 2000);
    }

    private void openHomeWithTokenCheck(Bundle extras) {
        LoginResponse existingToken = getApplicationInstance().getLoginResponseData();
        Intent tokenIntent;
        // MainActivity is chosen only when a login response exists and isValidToken accepts its
        // expiry; a null response or a failed check leads to LoginActivity.
        if (existingToken != null && FunctionUtils.getInstance().isValidToken(existingToken.getExpires())) {
            Timber.d("Token is valid! Redirecting to Main from Splash...");
            tokenIntent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            tokenIntent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        if (extras != null) {
            // Forwarding the notification extras lets whichever screen opens read the same
            // payload.
            tokenIntent.putExtras(extras);
        }
        startActivity(tokenIntent);
        finishAffinity();
    }

    private void logNotificationOfferEvent(Bundle bundle){
        try {
            // A failure in parsing the payload or in logging is ignored, so a malformed offer just
            // produces no analytics event.
            BookingOfferPayload bookingOfferPayload = NotificationUtils.parseBookingOfferPayload(bundle.getString("payload"));
            getCab9Analytics().logBookingOfferEvent("app_booking_offer_notification_open",String.valueOf(bookingOfferPayload.getLocalId()));
        }catch (Exception ignored){

        }

    }

    private void stopSplashCountdown(){
        if (mSplashHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the delayed login launch.
            mSplashHandler.removeCallbacksAndMessages(null);
            mSplashHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending login launch, so leaving the splash within two seconds does not start
        // LoginActivity afterwards.
        stopSplashCountdown();
        super.onDestroy();
    }

    /**
     * check the app theme and set the ui mode
     */
    private void setUIMode() {
        try {
            // When the stored app_theme equals the empty string, the night bits of the current
            // configuration pick "light" or "dark" and store it, and only the dark case changes
            // the default night mode. Night bits that match neither case store nothing.
            if (mPreferencesRepo.getStringValue("app_theme").equals("")) {
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        mPreferencesRepo.setStringValue("app_theme", "light");
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        mPreferencesRepo.setStringValue("app_theme", "dark");
                        break;
                }
            } else {
                // A stored "dark", "light" or "auto" maps to MODE_NIGHT_YES, MODE_NIGHT_NO or
                // MODE_NIGHT_FOLLOW_SYSTEM; any other value leaves the default night mode
                // unchanged.
                if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("light")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("auto")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }
}
