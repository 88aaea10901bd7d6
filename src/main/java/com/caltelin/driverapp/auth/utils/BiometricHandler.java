/*
 * Decides whether biometric sign-in can be offered and runs it. hasBiometricFeature asks only
 * about hardware, while canAuthenticate and isBiometricAvailable also need something enrolled;
 * createEnrollIntent opens the screen that supplies that. authenticate shows the prompt and
 * reports to Callbacks, each handler carrying the fromEnrollment flag it was built with.
 */
package com.caltelin.driverapp.auth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.excel.cab9.driversapp.R;

import java.util.concurrent.Executor;

/**
 * Wraps the framework's biometric prompt and the enrollment settings screen. The prompt exists
 * from API 28, so older devices report no biometric hardware. Results and errors go to the
 * Callbacks with the framework's codes (0 success, 11 none enrolled, 12 no hardware; errors 5
 * canceled, 10 user canceled, 13 negative button). fromEnrollment is handed back unchanged with
 * every callback, so one Callbacks can tell the settings flow from another use.
 */
public class BiometricHandler {

    /**
     * Both methods run on the activity's main thread, as the prompt is given the main executor,
     * except the immediate error below API 28, which runs on the caller's thread.
     */
    public interface Callbacks {

        void onBiometricAuthenticationSuccess(boolean fromEnrollment);

        void onBiometricAuthenticationError(boolean fromEnrollment, int errorCode, String errString);
    }

    /** Class 2 (weak) biometrics are enough: the prompt only unlocks, nothing is decrypted. */
    private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK;

    private final Activity activity;
    private final Callbacks callbacks;
    /**
     * Never read here except to be passed back.
     */
    private final boolean fromEnrollment;

    public BiometricHandler(Activity activity, Callbacks callbacks, boolean fromEnrollment) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.fromEnrollment = fromEnrollment;
    }

    /**
     * True when the device has a fingerprint, face or iris sensor and the prompt can be shown,
     * whether or not anything is enrolled yet.
     */
    public static boolean hasBiometricFeature(Context context) {
        // FEATURE_FACE and FEATURE_IRIS exist only from API 29, hence the second check; on API 28
        // only a fingerprint sensor counts, so a face-only device there returns false, as does
        // anything below API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS));
    }

    public boolean isBiometricAvailable() {
        // False for every other code, including none enrolled (11); use canAuthenticate to tell
        // that case from missing hardware (12).
        return canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * One of BiometricManager's codes. API 28 has no BiometricManager, so there the fingerprint
     * sensor and its enrolled fingerprints are asked.
     */
    @SuppressWarnings("deprecation")
    public int canAuthenticate() {
        // From API 30 the strength to check is passed in; API 29 has only the no-argument check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getSystemService(BiometricManager.class).canAuthenticate(AUTHENTICATORS);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return activity.getSystemService(BiometricManager.class).canAuthenticate();
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            // A null manager and a missing sensor both count as no hardware; a sensor with no
            // fingerprints counts as none enrolled.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            }
            return fingerprintManager.hasEnrolledFingerprints()
                    ? BiometricManager.BIOMETRIC_SUCCESS
                    : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }
        // Below API 28 there is no prompt at all, so this reports no hardware, matching
        // hasBiometricFeature.
        return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    /**
     * The system screen where the user enrolls a biometric. Before API 30 there is only the
     * fingerprint one (API 28) or, older still, the security settings.
     */
    @SuppressWarnings("deprecation")
    public Intent createEnrollIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The extra limits the enrollment screen to the same strength the prompt asks for.
            return new Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                    .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, AUTHENTICATORS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        }
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }

    /**
     * Shows the system prompt. A finger or face that is not recognised only makes the prompt ask
     * again; the callbacks fire once, on success, on an error, or on the Cancel button (13).
     */
    public void authenticate() {
        // No prompt exists here, so the error is reported at once, with the not-supported text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callbacks.onBiometricAuthenticationError(fromEnrollment, BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT,
                    activity.getString(R.string.biometric_not_supported));
            return;
        }
        // getMainExecutor, from API 28, makes every prompt callback, the Cancel button's included,
        // run on the UI thread.
        Executor executor = activity.getMainExecutor();
        final String cancelText = activity.getString(R.string.biometric_prompt_cancel);

        // BiometricPrompt.Builder needs a negative button unless device credentials are allowed,
        // and build() throws without one; a press is reported as error 13 with the button's text.
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.biometric_prompt_title))
                .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
                .setNegativeButton(cancelText, executor, (dialog, which) ->
                        callbacks.onBiometricAuthenticationError(fromEnrollment, BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, cancelText));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // setAllowedAuthenticators exists only from API 30; before that the prompt uses the
            // platform's default.
            builder.setAllowedAuthenticators(AUTHENTICATORS);
        }

        // The CancellationSignal is not kept, so nothing here can close the prompt; it ends only
        // on success, an error or the Cancel button.
        builder.build().authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callbacks.onBiometricAuthenticationSuccess(fromEnrollment);
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // errString is converted because Callbacks takes a String; errorCode is passed on
                // unchanged.
                callbacks.onBiometricAuthenticationError(fromEnrollment, errorCode, errString.toString());
            }
        });
    }
}
