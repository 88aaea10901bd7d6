/*
 * Turns screen requests about driver status, shift end and payments into Retrofit calls and routes
 * each reply to one viewInteract callback. Every public method builds the header as "Bearer " +
 * token, enqueues the call and returns at once; the answer arrives later in the anonymous
 * Callback. An exactly-200 reply goes to the success callback. Any other code goes to the failure
 * callback, with the server's message when its error body parses. A transport failure goes to the
 * failure callback with the common error string, and mContext serves only to read that string.
 */
package com.caltelin.driverapp.driverstate.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.caltelin.driverapp.driverstate.api.DriverStateAPIInterface;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Presenter for the driver's status and payments. Results reach the screen only through
 * viewInteract.
 */
public class DriverStatePresenter implements DriverStateContract {
    /**
     * Held, but used only by the constructor to obtain the Retrofit service.
     */
    ApplicationClass applicationClass;
    DriverStateAPIInterface driverStateAPIInterface;
    viewInteract viewInteract;
    Context mContext;

    /**
     * Builds the Retrofit service proxy once from applicationClass, so all requests made through
     * this presenter reuse it.
     */
    public DriverStatePresenter(Context mContext, viewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.driverStateAPIInterface = applicationClass.getRetrofitInstance(DriverStateAPIInterface.class);
        this.viewInteract = viewInteract;
        this.mContext = mContext;
    }

    /**
     * Online is the status "Available".
     */
    @Override
    public void makeDriverStatusOnline(String accessToken) {
        // Same request and callbacks as changeDriverStatus, so success reports "Available".
        changeDriverStatus(accessToken, "Available");
    }

    /**
     * Success reports the status now set. Every failure reports the status that was asked for,
     * followed by the reason, because the screen shows "Error updating driver status to " before
     * it.
     */
    @Override
    public void changeDriverStatus(String accessToken, String status) {
        try {
            Map<String, String> body = new HashMap<>();
            // A fresh one-key map is serialized as {"Status": status}; status is also captured by
            // the callback below for both outcomes.
            body.put("Status", status);
            Call<Void> postingData = driverStateAPIInterface.changeDriverStatus("Bearer " + accessToken, body);

            postingData.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        // Only 200 counts as success; any other code, a 204 included, takes the
                        // error branch.
                        if (response.code() == 200) {
                            // Echoes the requested status rather than anything from the reply,
                            // since the Void body carries nothing.
                            viewInteract.onSuccessDriverStateAPIResponse(status);
                        } else {
                            // If the error body cannot be parsed as GenericErrorResponse, the
                            // generic message is shown instead.
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                // Example: status "Busy" with a server message "Vehicle not ready"
                                // reports "Busy: Vehicle not ready".
                                viewInteract.onFailureDriverStateAPIResponse(status + ": " + errorResponse.getMessage());
                            } catch (Exception e) {
                                // Logged at info level only: the screen still gets the generic
                                // message on the next line.
                                Timber.i(e);
                                viewInteract.onFailureDriverStateAPIResponse(status + ": " + mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        // Catches anything thrown by the view callbacks above so it does not
                        // escape into Retrofit's callback delivery; it is only logged.
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable err) {
                    Timber.e(err);
                    // Network or conversion failure before any HTTP reply; the status prefix is
                    // kept so the screen message reads the same as for a refused change.
                    viewInteract.onFailureDriverStateAPIResponse(status + ": " + mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws; then no viewInteract callback
            // runs.
            Timber.e(e);
        }
    }

    /**
     * shiftEnd is an ISO-8601 instant. A failure is reported as a status failure of "shift end".
     */
    @Override
    public void setShiftEndTime(String accessToken, String shiftEnd) {
        try {
            Map<String, String> body = new HashMap<>();
            // Sent as given; shiftEnd is not checked or reformatted here.
            body.put("ShiftEnd", shiftEnd);
            driverStateAPIInterface.setShiftEndTime("Bearer " + accessToken, body).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        // Same exactly-200 rule as changeDriverStatus.
                        if (response.code() == 200) {
                            // Echoes the requested instant, as the reply body is Void.
                            viewInteract.onSuccessShiftEndTime(shiftEnd);
                        } else {
                            GenericErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), GenericErrorResponse.class);
                            // Example: a server message "Too late" reports "shift end: Too late"
                            // through the status failure callback.
                            viewInteract.onFailureDriverStateAPIResponse("shift end: " + errorResponse.getMessage());
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable err) {
                    Timber.e(err);
                    // Transport failure: the same "shift end: " prefix with the common error
                    // string.
                    viewInteract.onFailureDriverStateAPIResponse("shift end: " + mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void getDriverPayments(String accessToken) {
        try {
            // A GET with no body; only the header varies between calls.
            Call<List<DriverPayment>> postingData = driverStateAPIInterface.getDriverPayments("Bearer " + accessToken);

            postingData.enqueue(new Callback<List<DriverPayment>>() {
                @Override
                public void onResponse(Call<List<DriverPayment>> call, Response<List<DriverPayment>> response) {
                    try {
                        if (response.code() == 200) {
                            // The parsed list goes to the view as is, with no sorting or filtering
                            // here.
                            viewInteract.onGetDriverPaymentSuccess(response.body());
                        } else {
                            // If the error body cannot be parsed as GenericErrorResponse, the
                            // generic message is shown instead.
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                // Unlike status failures, payment failures carry no prefix; the
                                // message is passed on as the server sent it.
                                viewInteract.onDriverPaymentsFailure(errorResponse.getMessage());
                            } catch (Exception e) {
                                Timber.i(e);
                                viewInteract.onDriverPaymentsFailure(mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<List<DriverPayment>> call, Throwable err) {
                    Timber.e(err);
                    // Transport failure: the common error string alone.
                    viewInteract.onDriverPaymentsFailure(mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * This presenter calls the status, shift-end and payment methods; onPDFLoaded and onPDFFailure
     * are never called from this class.
     */
    public interface viewInteract {
        void onSuccessDriverStateAPIResponse(String status);

        /**
         * Receives failures of both status changes and shift-end updates, always prefixed with the
         * status or "shift end: ".
         */
        void onFailureDriverStateAPIResponse(String errorMsg);

        /**
         * Only the shift sheet sets a shift end, so other screens leave this to the default.
         */
        default void onSuccessShiftEndTime(String shiftEnd) {
        }

        void onGetDriverPaymentSuccess(List<DriverPayment> driverPaymentsList);

        void onDriverPaymentsFailure(String failureMessage);

        void onPDFLoaded(String message);

        void onPDFFailure(String errorMsg);
    }
}
