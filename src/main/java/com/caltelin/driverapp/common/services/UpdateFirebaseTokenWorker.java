/*
 * Runs one token upload per queued request. createRequest packs the token into the request's input
 * data, and the caller enqueues it. doWork reads the token back under the same key and saves it in
 * ApplicationClass before any other step. It then checks the stored login flag and access token,
 * posts the token with the bearer token, and maps the outcome to a WorkManager result: success on
 * 200 or when logged out, failure on any other status, and retry on an IOException.
 */
package com.caltelin.driverapp.common.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.api.CommonAPIInterface;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Sends a new FCM token to the server, so pushes reach this device. It runs through WorkManager
 * because FCM hands out tokens when no screen may be alive. The token is kept in ApplicationClass
 * as well, so logout can ask the server to drop it.
 */
public class UpdateFirebaseTokenWorker extends Worker {

    /**
     * Shared by createRequest and doWork, so both must use this same key or doWork reads null.
     */
    private static final String KEY_TOKEN = "token";

    public UpdateFirebaseTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * No constraints are set, so WorkManager may start the work without a network; an IOException
     * then leads to retry.
     */
    public static OneTimeWorkRequest createRequest(String firebaseToken) {
        Data data = new Data.Builder()
                .putString(KEY_TOKEN, firebaseToken)
                .build();

        return new OneTimeWorkRequest.Builder(UpdateFirebaseTokenWorker.class)
                .setInputData(data)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
        String firebaseToken = getInputData().getString(KEY_TOKEN);
        // The token is saved before the login check, so it is kept even when nothing is sent.
        applicationClass.setFcmToken(firebaseToken);

        // The worker may run long after it was queued, so the login is checked again here.
        String accessToken = applicationClass.getAccessToken();
        if (!applicationClass.getSharedPrefsInstance().getBooleanValue("is_logged_in") || accessToken == null) {
            Timber.d("Not logged in, FCM token not sent");
            // Success ends the work, so WorkManager does not retry it while the driver is logged
            // out.
            return Result.success();
        }

        try {
            Map<String, String> body = new HashMap<>();
            body.put("DeviceToken", firebaseToken);
            body.put("DeviceType", "Android");
            Response<Void> response = applicationClass.getRetrofitInstance(CommonAPIInterface.class)
                    .updateDeviceToken("Bearer " + accessToken, body)
                    .execute();

            // Only 200 counts; any other code, including other 2xx codes, goes to the failure
            // path.
            if (response.code() == 200) {
                applicationClass.setIsFCMTokenUpdated(true);
                return Result.success();
            }
            // A refused token is not retried; the error body is only logged.
            try {
                // A missing error body or JSON that cannot be read ends up in the catch below, so
                // the result is failure in every case.
                GenericErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), GenericErrorResponse.class);
                Timber.w("FCM token refused: " + response.code() + " " + errorResponse.getMessage());
            } catch (Exception e) {
                Timber.w(e);
            }
            return Result.failure();
        } catch (IOException e) {
            // No connection: WorkManager runs it again later.
            Timber.w(e);
            // Retry only for transport errors; the call never reached a response.
            return Result.retry();
        }
    }
}
