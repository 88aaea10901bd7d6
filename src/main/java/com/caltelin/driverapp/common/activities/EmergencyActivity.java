/*
 * A CountDownTimer started in onCreate updates the text each second and calls callEmergencyNumber
 * when it ends. The call button calls it at once, and the cancel button only finishes.
 * callEmergencyNumber and onDestroy both cancel the timer through stopCountdown, so it cannot fire
 * after the screen has dialed or closed.
 */
package com.caltelin.driverapp.common.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import timber.log.Timber;

/**
 * Emergency countdown opened from the ride screen. Unless the driver cancels within the countdown,
 * the phone's dialer opens with the emergency number; "Call now" skips the wait.
 */
public class EmergencyActivity extends BaseActivity {

    private static final int COUNTDOWN_SECONDS = 5;

    private CountDownTimer mCountDownTimer;
    private TextView txtCountdown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        txtCountdown = findViewById(R.id.txt_emergency_countdown);
        findViewById(R.id.btn_emergency_call).setOnClickListener(v -> callEmergencyNumber());
        findViewById(R.id.btn_emergency_cancel).setOnClickListener(v -> finish());

        // The full count is shown before the first tick arrives, so the text is never blank.
        txtCountdown.setText(getString(R.string.emergency_countdown, COUNTDOWN_SECONDS));
        // 5 * 1000L gives 5000 ms in total with a tick every 1000 ms. The L suffix keeps the
        // product a long.
        mCountDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the text counts 5, 4, ... 1 and never shows 0 before the call.
                int seconds = (int) ((millisUntilFinished + 999) / 1000);
                txtCountdown.setText(getString(R.string.emergency_countdown, seconds));
            }

            @Override
            public void onFinish() {
                callEmergencyNumber();
            }
        }.start();
    }

    /**
     * ACTION_DIAL needs no permission and Android does not let ACTION_CALL ring emergency
     * numbers, so the dialer opens with the number filled in.
     */
    private void callEmergencyNumber() {
        stopCountdown();
        try {
            // The number comes from a string resource, so a localized resource can give a
            // different number.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.emergency_number))));
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
        // finish() runs even when no dialer could be found, so the driver is not left on a stopped
        // countdown.
        finish();
    }

    private void stopCountdown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Nulling the field makes a second stopCountdown a no-op, for example the one in
            // onDestroy after callEmergencyNumber.
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen by back or cancel stops the call.
        stopCountdown();
        super.onDestroy();
    }
}
