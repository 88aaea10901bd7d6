/*
 * Sends one payment status to the backend off the main thread and hands the outcome back on it.
 * The constructor captures the API client, the bearer header and the listener when the task is
 * built. doInBackground chooses the endpoint from the request's status and runs the call
 * synchronously. onPostExecute then passes the result, or null, to the listener if it is still
 * reachable.
 */
package com.caltelin.driverapp.sumup;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.caltelin.ApplicationClass;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Reports a SumUp payment outcome to the backend. SUCCESSFUL and PENDING go to the success
 * endpoint, since the app counts both as collected; every other status goes to the failure
 * endpoint. The listener may be null and is held weakly, so a pending request does not keep its
 * screen alive. It gets null when the call fails or the reply is not HTTP 200.
 */
public class AsyncUpdateSumUpPaymentStatus extends AsyncTask<UpdateSumUpPaymentRequest, Void, UpdateSumUpPaymentResponse> {

    private final Cab9SumUpAPI apiService;
    private final String authorization;
    private final WeakReference<OnSumUpPaymentStatusUpdateListener> listener;

    public AsyncUpdateSumUpPaymentStatus(ApplicationClass applicationClass, @Nullable OnSumUpPaymentStatusUpdateListener listener) {
        this.apiService = applicationClass.getCab9Instance(Cab9SumUpAPI.class);
        // The token is read once, here, so the header carries whatever token the application held
        // when the task was built, not when it runs.
        this.authorization = "Bearer " + applicationClass.getAccessToken();
        // A null listener still gets a wrapper; its get() returns null, so onPostExecute simply
        // skips the callback.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected UpdateSumUpPaymentResponse doInBackground(UpdateSumUpPaymentRequest... requests) {
        // Only the first request is used, so execute must be given at least one.
        UpdateSumUpPaymentRequest request = requests[0];
        try {
            // equals is called on the constants, so a null status is not collected and goes to the
            // failure endpoint.
            boolean collected = SumUpPaymentService.SUCCESSFUL.equals(request.status)
                    || SumUpPaymentService.PENDING.equals(request.status);
            Call<ResponseBody> call = collected
                    ? apiService.updateSumUpPaymentSuccess(authorization, request)
                    : apiService.updateSumUpPaymentFailed(authorization, request);

            // Blocks this worker thread; network errors thrown here fall into the catch below and
            // produce null.
            Response<ResponseBody> response = call.execute();
            // Only exactly 200 counts as stored: a 201 or 204 is logged and also yields null.
            if (response.code() == 200) {
                ResponseBody body = response.body();
                // string() reads the whole body; an IOException from it is caught below.
                return new UpdateSumUpPaymentResponse(request.status, body == null ? null : body.string());
            }
            Timber.e("SumUp payment status %s not stored, HTTP %d", request.status, response.code());
        } catch (Exception e) {
            Timber.e(e, "SumUp payment status update failed!");
        }
        return null;
    }

    @Override
    protected void onPostExecute(UpdateSumUpPaymentResponse response) {
        super.onPostExecute(response);
        // Runs on the main thread after doInBackground has returned.
        OnSumUpPaymentStatusUpdateListener statusListener = listener.get();
        if (statusListener != null) {
            statusListener.onSumUpPaymentStatusUpdate(response);
        }
    }

}
