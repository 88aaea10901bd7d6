/*
 * Signs a driver in and then hands off to the main screen. A tap on Login, or a recognised
 * biometric that first fills the fields from the stored credentials, sends the typed name and
 * password to the presenter and disables the button. The presenter answers through one of the
 * ViewInteract methods. Each hides the progress view, then either shows the message line or saves
 * the credentials and opens MainActivity. The "user_name" and "password" saved on success are what
 * later offer and feed the biometric sign-in.
 */
package com.caltelin.driverapp.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.auth.utils.BiometricHandler;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import retrofit2.Response;

/**
 * Driver login with user name and password (or a biometric, when switched on), and the
 * forgot-password request. After a login the
 * main screen opens with whatever extras this screen was started with (a tapped notification's
 * "type" and "payload").
 */
public class LoginActivity extends BaseActivity implements AuthPresenter.ViewInteract, BiometricHandler.Callbacks {

    /**
     * The same access key AuthPresenter sends for its silent re-login.
     */
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

    /**
     * Every request sent through the presenter is answered through the ViewInteract methods below,
     * never through a return value.
     */
    private AuthContract authContract;
    private EditText edtUserName;
    private EditText edtPassword;
    private Button btnLogin;
    private TextView txtMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUserName = findViewById(R.id.edt_user_name);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        txtMessage = findViewById(R.id.txt_login_message);
        // Built before any listener can fire, since login() and forgotPassword() both go through
        // it; it is given this activity twice and the application.
        authContract = new AuthPresenter(this, this, getApplicationInstance());

        btnLogin.setOnClickListener(v -> login());
        findViewById(R.id.txt_forgot_password).setOnClickListener(v -> forgotPassword());
        // Last in onCreate because it may open the prompt at once, and a success calls login(),
        // which needs the fields and the presenter set above.
        offerBiometricLogin();
    }

    /**
     * With biometric login switched on in the settings and the credentials of the last sign-in
     * kept, the driver may sign in with a biometric instead of typing. The prompt opens by itself
     * the first time it is offered, so the driver learns it is there.
     */
    private void offerBiometricLogin() {
        SessionManager sessionManager = SessionManager.getInstance(getApplication());
        SharedPreferencesRepository prefs = getApplicationInstance().getSharedPrefsInstance();
        // Only onSuccessLogin writes both credentials, so before the first successful login the
        // biometric button keeps the visibility the layout gives it.
        if (!sessionManager.isBiometricLoginEnabled() || StringUtils.isNullOrEmpty(prefs.getStringValue("user_name"))
                || StringUtils.isNullOrEmpty(prefs.getStringValue("password"))) {
            return;
        }
        View btnBiometricLogin = findViewById(R.id.btn_biometric_login);
        btnBiometricLogin.setVisibility(View.VISIBLE);
        // A new handler for each tap, with fromEnrollment false; its result comes back to this
        // activity's two Callbacks methods.
        btnBiometricLogin.setOnClickListener(v -> new BiometricHandler(this, this, false).authenticate());
        if (!sessionManager.hasShownBiometricLoginOption()) {
            // Marked as shown before the click, so the prompt opens by itself only once, even if
            // the driver cancels it.
            sessionManager.biometricLoginTutorialDone(true);
            btnBiometricLogin.performClick();
        }
    }

    /**
     * The driver is recognised: the kept credentials sign in as if typed.
     */
    @Override
    public void onBiometricAuthenticationSuccess(boolean fromEnrollment) {
        SharedPreferencesRepository prefs = getApplicationInstance().getSharedPrefsInstance();
        edtUserName.setText(prefs.getStringValue("user_name"));
        edtPassword.setText(prefs.getStringValue("password"));
        // The fields now hold the kept credentials, so the same checks and request follow as for a
        // typed login, and onSuccessLogin stores them again unchanged.
        login();
    }

    /**
     * Cancelled or failed: the driver types the password instead.
     */
    @Override
    public void onBiometricAuthenticationError(boolean fromEnrollment, int errorCode, String errString) {
        // For the Cancel button errString is the button's own text; the login button stays usable.
        showMessage(errString);
    }

    private void login() {
        // The name is trimmed but the password is not, so spaces in a password are sent;
        // onSuccessLogin reads both the same way, so what is stored matches what was sent.
        String userName = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_enter_credentials));
            return;
        }
        txtMessage.setVisibility(View.GONE);
        // Disabled until the reply, so repeated taps send one request.
        btnLogin.setEnabled(false);
        UIStyleUtils.getInstance().showProgressingView(this);
        authContract.loginUser(userName, password, ACCESS_KEY);
    }

    private void forgotPassword() {
        // Only the trimmed user name is needed; the password field is not read.
        String userName = edtUserName.getText().toString().trim();
        if (userName.isEmpty()) {
            showMessage(getString(R.string.login_enter_user_name));
            return;
        }
        UIStyleUtils.getInstance().showProgressingView(this);
        authContract.forgotPwd(userName);
    }

    private void showMessage(String message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }

    /**
     * AuthPresenter has already stored "login_response". The credentials are kept because the
     * presenter logs in again with them when the token expires.
     */
    @Override
    public void onSuccessLogin(Response<LoginResponse> response) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        SharedPreferencesRepository prefs = getApplicationInstance().getSharedPrefsInstance();
        prefs.setStringValue("user_name", edtUserName.getText().toString().trim());
        prefs.setStringValue("password", edtPassword.getText().toString());
        prefs.setBooleanValue("is_logged_in", true);
        prefs.setBooleanValue("is_already_logged_in", true);

        // Copied as a whole, so MainActivity receives exactly the keys this screen was started
        // with; a plain launch has no extras and passes none.
        Intent mainIntent = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mainIntent.putExtras(extras);
        }
        startActivity(mainIntent);
        // Finished so that Back from the main screen does not return to the login form.
        finish();
    }

    @Override
    public void onFailureLogin(String tittle, String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // Re-enabled only on failure, so the driver can try again; the title argument is not
        // shown.
        btnLogin.setEnabled(true);
        showMessage(message);
    }

    @Override
    public void onSuccessForgotPwd(String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        showMessage(message);
    }

    @Override
    public void onFailureForgotPwd(String errorMsg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        showMessage(errorMsg);
    }

    /**
     * Only the silent re-login of AuthPresenter reports here, and this screen never starts it.
     */
    @Override
    public void onFinishNewToken(String accessTokenNew) {
    }
}
