/*
 * Shows a no-connection screen and finishes it as soon as a connectivity check passes. One private
 * check serves both the retry button and every resume, so the two paths always apply the same
 * test.
 */
package com.caltelin.driverapp.common.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;

/**
 * Opened by the home screen when there is no connection. It closes itself as soon as a check
 * finds the connection back: when the driver taps "Try again" or returns to it.
 */
public class NoNetworkActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        findViewById(R.id.btn_no_network_retry).setOnClickListener(v -> closeIfConnected());
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeIfConnected();
    }

    private void closeIfConnected() {
        // If the check fails, nothing happens, so the screen stays until a later tap or resume
        // finds a connection.
        if (FunctionUtils.isInternetConnected(this)) {
            finish();
        }
    }
}
