/*
 * Builds its whole content in onCreate from the launching intent: two texts come from extras, and
 * the button's only action is finish().
 */
package com.caltelin.driverapp.common.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.excel.cab9.driversapp.R;

/**
 * Shows an alert pushed by the server (shift closed, booking unallocated, ...) as a dialog over
 * whatever is on screen. Push handling starts it with the "title", "message" and "button" texts;
 * the button only closes it.
 */
public class AlertDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        // Only the button closes the alert, so a stray touch cannot hide it unread.
        setFinishOnTouchOutside(false);

        TextView txtTitle = findViewById(R.id.txt_alert_title);
        TextView txtMessage = findViewById(R.id.txt_alert_message);
        Button btnAlert = findViewById(R.id.btn_alert);

        // A missing "title" or "message" extra gives null, which a TextView shows as empty text.
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtMessage.setText(getIntent().getStringExtra("message"));
        String button = getIntent().getStringExtra("button");
        btnAlert.setText(button != null ? button : getString(R.string.title_ok));
        // finish() uncovers whatever screen was under the dialog; nothing is sent back to it.
        btnAlert.setOnClickListener(v -> finish());
    }
}
