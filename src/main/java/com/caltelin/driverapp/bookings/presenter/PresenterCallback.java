/*
 * Routes Retrofit replies for a subclass to one of two callbacks. onResponse sends status 200 to
 * onSuccess, and every other status goes through getErrorMessage to onError. onFailure sends the
 * generic text to onError. The Context is held only to read that generic string resource.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;

import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.io.Reader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Shared reply handling of the booking presenters. Only HTTP 200 is a success. Any other reply
 * is expected to carry {"message": ...}, which is reported; without a readable message, or when
 * the request does not reach the server, the generic error text is reported instead. Exceptions
 * thrown while reporting are only logged.
 */
abstract class PresenterCallback<T> implements Callback<T> {

    private final Context mContext;

    PresenterCallback(Context mContext) {
        this.mContext = mContext;
    }

    abstract void onSuccess(T body);

    abstract void onError(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // The check is for exactly 200. A 201 or 204 reply takes the error branch, like a 4xx
            // one.
            if (response.code() == 200) {
                onSuccess(response.body());
            } else {
                // Every non-200 code lands here, including other 2xx codes. Retrofit gives those
                // no errorBody, so getErrorMessage returns the generic text for them.
                onError(getErrorMessage(response));
            }
        } catch (Exception e) {
            // This also catches exceptions thrown by the subclass's onSuccess or onError, so a
            // failing handler never propagates back into Retrofit.
            Timber.e(e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable err) {
        Timber.e(err);
        try {
            onError(mContext.getString(R.string.common_error_message));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private String getErrorMessage(Response<T> response) {
        try {
            Gson gson = new Gson();
            // A null error body throws here. It then ends in the generic text, the same way a body
            // that is not JSON does.
            Reader reader = response.errorBody().charStream();
            GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
            // A body that parses to no object makes getMessage throw, and the catch below handles
            // that the same way.
            if (errorResponse.getMessage() != null) {
                return errorResponse.getMessage();
            }
        } catch (Exception e) {
            Timber.i(e);
        }
        return mContext.getString(R.string.common_error_message);
    }
}
