/*
 * Abstract, lifecycle-bound helper that runs card payments for an activity through the SumUpAPI
 * reader SDK. checkout checks the amount and, when the SDK is logged in, opens the SDK checkout
 * screen. Otherwise it fetches an OAuth access token on a background AsyncTask through
 * SumUpWebService and then opens the SDK login screen. The host activity must pass its results to
 * onActivityResult, which turns payment and login results into calls to the abstract callbacks a
 * subclass implements. The activity is held weakly and released in onDestroy, which also cancels
 * any running token task and hides the progress view.
 */
package com.caltelin.driverapp.sumup;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.models.Result;
import com.caltelin.driverapp.common.models.SumupDetails;
import com.caltelin.driverapp.common.network.OnResponseListener;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import timber.log.Timber;

public abstract class SumUpPaymentService implements DefaultLifecycleObserver {

    public static final String SUMUP_MODE_COMPANY = "Company";
    public static final String SUMUP_MODE_DRIVER = "Driver";
    public static final String SUMUP_MODE_NONE = "None";
    public static final String PENDING = "PENDING";
    public static final String FAILED = "FAILED";
    public static final String CANCELLED = "CANCELLED";
    public static final String SUCCESSFUL = "SUCCESSFUL";

    public static final String SUMUP_APP_PACKAGE_NAME = "com.kaching.merchant";

    /**
     * Request codes given to the SDK screens; onActivityResult switches on them to tell which
     * screen returned, so the three values must stay distinct.
     */
    private static final int REQUEST_CODE_PAYMENT = 1001;
    private static final int REQUEST_CODE_SUMUP_SETTINGS = 3003;
    private static final int REQUEST_CODE_SUMUP_LOGIN = 2002;

    /**
     * Weak so this observer does not keep a destroyed activity alive; onDestroy clears it, and
     * after that get() returns null.
     */
    private final WeakReference<BaseActivity> uiContext;

    private final SumUpWebService apiService;
    private final SumupDetails mSumUpDetail;

    /**
     * Holds at most one token task, because fetchAccessToken cancels and replaces any earlier one.
     */
    private AsyncSumUpAccessToken asyncSumUpAccessTokenTask;

    /**
     * Lets showLoading and hideLoading act once per show/hide cycle, so repeated calls do not
     * stack or double-hide the progress view.
     */
    private boolean isShowingProgress = false;

    public SumUpPaymentService(BaseActivity activity, @NonNull Lifecycle lifecycle) {
        this.uiContext = new WeakReference<>(activity);
        this.apiService = SumUpWebService.getInstance(activity.getApplication());
        this.mSumUpDetail = activity.getApplicationInstance().getMobileState().getSumupDetails();

        // When a session already exists, the SDK is prepared before the first checkout.
        if (SumUpAPI.isLoggedIn()) {
            SumUpAPI.prepareForCheckout();
        }

        // Registering here is what makes onDestroy run when the owner is destroyed.
        lifecycle.addObserver(this);
    }

    /**
     * Returns true only when the details exist and all five fields (API key, password, client
     * secret, username, client id) are non-null and non-empty; any exception while reading the
     * state is logged and also gives false.
     */
    public static boolean isAvailable(ApplicationClass applicationClass) {

        try {

            SumupDetails sumupDetails = applicationClass.getMobileState().getSumupDetails();

            return sumupDetails != null &&
                    sumupDetails.getAPIKey() != null &&
                    !sumupDetails.getAPIKey().isEmpty() &&
                    sumupDetails.getPassword() != null &&
                    !sumupDetails.getPassword().isEmpty() &&
                    sumupDetails.getClientSecret() != null &&
                    !sumupDetails.getClientSecret().isEmpty() &&
                    sumupDetails.getUsername() != null &&
                    !sumupDetails.getUsername().isEmpty() &&
                    sumupDetails.getClientId() != null &&
                    !sumupDetails.getClientId().isEmpty();

        } catch (Exception e) {
            Timber.e(e);
        }

        return false;

    }

    /**
     * Builds a deep-link intent for a separate merchant app instead of using the SDK. The amount
     * goes in through Double's string form, so 12.5 gives total=12.5, the currency is always GBP,
     * and job id 42 gives the title "Job 42". The mobile state must hold SumUp details, which
     * isAvailable checks.
     */
    public static Intent createSumUpAppPaymentIntent(ApplicationClass applicationClass, String jobId, Double amount) {

        // Callback uri identifying this application
        final String callback = "app://" + applicationClass.getPackageName();

        // Payment intent uri for the SumUp merchant app
        Uri uri = Uri.parse("sumupmerchant://pay/1.0" +

                "?affiliate-key=" + applicationClass.getMobileState().getSumupDetails().getAPIKey() +

                "&app-id=" + applicationClass.getPackageName() +

                "&total=" + amount +

                "&currency=GBP" +

                "&title=" + "Job " + jobId +

                "&skip-screen-success=true" +

                "&callback=" + callback

        );

        // ACTION_VIEW lets the system pick the app that handles the sumupmerchant scheme.
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Ends the SDK session and clears the stored refresh token, so the next token fetch falls back
     * to the password grant.
     */
    public static void logout(Application context) {
        SumUpAPI.logout();
        SumUpWebService.getInstance(context).reset();
    }

    /**
     * Gets the token task's result on the main thread: a token opens the SDK login screen, and an
     * error message is shown as a short toast.
     */
    private final OnResponseListener<String> sumUpTokenListener = new OnResponseListener<String>() {

        @Override
        public void onSuccess(String accessToken) {
            doLogin(accessToken);
        }

        @Override
        public void onFailure(String errorMessage) {
            Toast.makeText(uiContext.get().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Builds the SDK login from the configured API key and the fetched token. Its result returns
     * to onActivityResult under REQUEST_CODE_SUMUP_LOGIN; exceptions are only logged.
     */
    private void doLogin(@NonNull String accessToken) {
        try {

            SumUpLogin sumupLogin = SumUpLogin.builder(mSumUpDetail.getAPIKey())
                    .accessToken(accessToken)
                    .build();

            SumUpAPI.openLoginActivity(uiContext.get(), sumupLogin, REQUEST_CODE_SUMUP_LOGIN);

        } catch (Exception e) {
            Timber.e(e, "Error while SumUp login!");
        }
    }

    public void checkout(@NonNull String jobId, Double amount) {

        // Amounts below 1.0 are rejected with a banner, so 0.99 never reaches the SDK.
        if (amount < 1.0) {
            UIStyleUtils.showBannerToast(uiContext.get().getApplicationContext(), "Minimum amount should be \u00a31.0");
            return;
        }

        // When not logged in, this call starts no payment: it only fetches a token and opens
        // login, so a payment needs a second checkout call after onSumUpLoginComplete(true).
        if (SumUpAPI.isLoggedIn()) {

            try {

                // BigDecimal.valueOf uses the Double's string form, so 12.5 becomes exactly 12.5
                // and not its binary expansion.
                SumUpPayment payment = SumUpPayment.builder()
                        // mandatory parameters
                        .total(BigDecimal.valueOf(amount))  // minimum 1.00
                        .currency(SumUpPayment.Currency.GBP)
                        // optional: add details
                        .title("Job " + jobId)
                        .build();

                // The result arrives in onActivityResult under REQUEST_CODE_PAYMENT; build or
                // launch errors are only logged, and no failure callback fires.
                SumUpAPI.checkout(uiContext.get(), payment, REQUEST_CODE_PAYMENT);

            } catch (Exception e) {

                Timber.e(e, "Error while SumUp checkout!");
            }
        } else {
            fetchAccessToken();
        }

    }

    public void openSettings() {

        SumUpAPI.openPaymentSettingsActivity(uiContext.get(), REQUEST_CODE_SUMUP_SETTINGS);

    }

    /**
     * The host activity must call this with its request code and result intent; the activity
     * result code is not used, only values read from the extras.
     */
    public void onActivityResult(int requestCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CODE_PAYMENT:

                if (data != null) {

                    try {

                        Bundle extra = data.getExtras();

                        // read the result code
                        final int resultCode = extra.getInt(SumUpAPI.Response.RESULT_CODE);

                        // read the message
                        final String message = extra.getString(SumUpAPI.Response.MESSAGE);

                        Timber.d("Result code: " + resultCode);

                        Timber.d("Message: " + message);

                        // transaction info
                        TransactionInfo transactionInfo = extra.getParcelable(SumUpAPI.Response.TX_INFO);

                        Timber.d(transactionInfo == null ? "Transaction Failed!" : "Transaction Info : " + transactionInfo.toString());

                        // verify transaction
                        if (transactionInfo != null) {

                            String transactionCode = extra.getString(SumUpAPI.Response.TX_CODE);
                            boolean receiptSent = extra.getBoolean(SumUpAPI.Response.RECEIPT_SENT);

                            Timber.d("Transaction Code: " + transactionCode);
                            Timber.d("Receipt sent: " + receiptSent);

                            // Reached whenever transaction info is present, whatever the result
                            // code. The first argument is the request code (REQUEST_CODE_PAYMENT),
                            // not the SDK result code.
                            onTransactionComplete(requestCode, message, transactionInfo);

                        } else {

                            // With no transaction info, the SDK's own result code and message are
                            // passed on.
                            onTransactionFailed(resultCode, message);
                        }

                    } catch (Exception e) {

                        Timber.e(e, "Error while SumUp payment response!");

                        // Any exception while reading the extras, for example null extras, is
                        // reported as a failure with code -1, the same code used when no data came
                        // back.
                        onTransactionFailed(-1, "Transaction failed!");
                    }

                } else {

                    onTransactionFailed(-1, "Transaction failed!");
                }

                break;

            case REQUEST_CODE_SUMUP_LOGIN:

                if (data != null) {

                    try {

                        Bundle extra = data.getExtras();

                        // read the result code
                        final int resultCode = extra.getInt(SumUpAPI.Response.RESULT_CODE);

                        // read the message
                        final String message = extra.getString(SumUpAPI.Response.MESSAGE);

                        Timber.d("Result code:" + resultCode);

                        Timber.d("Message:" + message);

                        // Only a SUCCESSFUL result code counts as a login success. With null data,
                        // no login callback fires at all.
                        this.onSumUpLoginComplete(resultCode == SumUpAPI.Response.ResultCode.SUCCESSFUL);

                    } catch (Exception e) {

                        // A login result that cannot be read is only logged, and
                        // onSumUpLoginComplete is not called.
                        Timber.e(e, "Error while SumUp login response!");
                    }

                }
                break;

            // Settings results are only logged; no callback fires.
            case REQUEST_CODE_SUMUP_SETTINGS:

                if (data != null) {

                    Bundle extra = data.getExtras();

                    // read the result code
                    final int resultCode = extra.getInt(SumUpAPI.Response.RESULT_CODE);

                    // read the message
                    final String message = extra.getString(SumUpAPI.Response.MESSAGE);

                    Timber.d("Result code:" + resultCode);

                    Timber.d("Message:" + message);

                }
                break;
        }
    }

    public abstract void onSumUpLoginComplete(boolean isSuccessful);

    public abstract void onTransactionComplete(int requestCode, @NonNull String message, @NonNull TransactionInfo info);

    /**
     * errorCode is either the SDK result code or -1 when no readable result came back.
     */
    public abstract void onTransactionFailed(int errorCode, @NonNull String message);

    //
    // Access Token
    // --------------------------------------------

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // hideLoading needs uiContext.get(), so it must run before the reference is cleared below.
        hideLoading();
        stopAccessTokenTask();
        this.uiContext.clear();
    }

    private void fetchAccessToken() {
        // Cancels any earlier task first, so repeated checkout calls do not run token requests in
        // parallel.
        stopAccessTokenTask();
        asyncSumUpAccessTokenTask = new AsyncSumUpAccessToken(this, sumUpTokenListener);
        asyncSumUpAccessTokenTask.execute();
    }

    private void stopAccessTokenTask() {

        // Only a RUNNING task is cancelled. cancel(true) interrupts its thread, and a cancelled
        // AsyncTask skips onPostExecute, so neither listener method is called.
        if (asyncSumUpAccessTokenTask != null &&
                asyncSumUpAccessTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncSumUpAccessTokenTask.cancel(true);
        }

        asyncSumUpAccessTokenTask = null;
    }

    /**
     * Static and holding weak references, so the background task does not keep the service or
     * listener alive; it reuses the service's SumUpWebService singleton.
     */
    private static class AsyncSumUpAccessToken extends AsyncTask<Void, Void, Result<String>> {

        private final WeakReference<OnResponseListener<String>> listener;
        private final WeakReference<SumUpPaymentService> paymentService;
        private final SumUpWebService apiService;

        AsyncSumUpAccessToken(@NonNull SumUpPaymentService paymentService,
                              @Nullable OnResponseListener<String> listener) {
            this.listener = new WeakReference<>(listener);
            this.paymentService = new WeakReference<>(paymentService);
            this.apiService = paymentService.apiService;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch and shows the progress view.
            paymentService.get().isProcessing(true);
        }

        @Override
        protected Result<String> doInBackground(Void... voids) {

            try {
                // The blocking network call runs off the main thread; exceptions become an error
                // Result, so onPostExecute always gets a value.
                return apiService.fetchAccessToken();
            } catch (Exception e) {
                Timber.e(e, "SumUp access token task failed!");
                return Result.error(e);
            }
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            super.onPostExecute(result);

            // Progress is hidden back on the main thread before either listener method is called.
            paymentService.get().isProcessing(false);

            if (result.isSuccess()) {
                listener.get().onSuccess(result.getData());
            } else {
                listener.get().onFailure(result.getErrorMessage());
            }

        }

    }


    //
    // UI STATE CONTROL
    // -----------------------------

    private void showLoading() {

        if (!isShowingProgress) {
            UIStyleUtils.getInstance().showProgressingView(uiContext.get());
            isShowingProgress = true;
        }
    }

    private void hideLoading() {
        if (isShowingProgress) {
            UIStyleUtils.getInstance().hideProgressingView(uiContext.get());
            isShowingProgress = false;
        }
    }


    /**
     * Maps the token task's start and end to showing and hiding the progress view.
     */
    private void isProcessing(boolean isProcessing) {

        if (isProcessing) {

            showLoading();

        } else {

            hideLoading();

        }


    }


}
