/*
 * A settings screen with one switch that turns biometric login on or off, with the choice stored
 * through SessionManager. Turning the switch on stores the choice right away, then either sends
 * the user to enroll biometrics, when none are enrolled, or starts authentication. The enrollment
 * result arrives in startForResult, which authenticates if biometrics are now available and
 * otherwise turns the setting and the switch back off. BiometricHandler reports outcomes to the
 * two callbacks, and cancellation errors also undo the setting.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.utils.BiometricHandler;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import timber.log.Timber;

public class BiometricSettingsActivity extends BaseActivity implements BiometricHandler.Callbacks {

    @BindView(R.id.switch_enable_fingerprint)
    Switch switchBiometric;
    
    private BiometricHandler biometricHandler;
    private SessionManager sessionManager;
    
    /**
     * The launcher is registered as a field initializer because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> startForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // The returned data is only logged; whether to authenticate is decided
                            // by checking availability again.
                            if (result.getData() != null) {
                                Timber.d(result.toString());
                            }
                            if (biometricHandler.isBiometricAvailable()) {
                                biometricHandler.authenticate();
                            } else {
                                sessionManager.enableBiometric(false);
                                switchBiometric.setChecked(false);
                            }
                        }
                    });

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_settings);
        
        unbinder = ButterKnife.bind(this);
        sessionManager = SessionManager.getInstance(getApplication());
        biometricHandler = new BiometricHandler(this, this, true);
        
        Typeface semiBoldFont = UIStyleUtils.setSemiBoldFontType(this);
        TextView tvTitle = findViewById(R.id.biometric_settings_title);
        tvTitle.setTypeface(semiBoldFont);

        // The saved state is applied before the listener is attached, so opening the screen does
        // not trigger enrollment or authentication.
        switchBiometric.setChecked(sessionManager.isBiometricLoginEnabled());
        switchBiometric.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The choice is stored before authentication succeeds; turning the switch off only
            // stores false and shows no prompt.
            sessionManager.enableBiometric(isChecked);
            if (isChecked) {
                // no biometrics enrolled yet, send the user to enrollment first
                if (biometricHandler.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    startForResult.launch(biometricHandler.createEnrollIntent());
                } else {
                    biometricHandler.authenticate();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.img_biometric_settings_back)
    void goBack() {
        finish();
    }

    @Override
    public void onBiometricAuthenticationSuccess(boolean fromEnrollment) {
        // The setting was already stored when the switch was turned on, so success only shows a
        // confirmation.
        Toast.makeText(getApplication(), getString(R.string.msg_biometric_enabled_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBiometricAuthenticationError(boolean fromEnrollment, int errorCode, String errString) {
        Toast.makeText(getApplication(), errString, Toast.LENGTH_SHORT).show();
        // Only these three cancellation codes revert the setting, and any other error leaves it
        // enabled. setChecked(false) also fires the switch listener, which stores false again and
        // starts nothing.
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON
                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
            sessionManager.enableBiometric(false);
            switchBiometric.setChecked(false);
        }
    }
}
