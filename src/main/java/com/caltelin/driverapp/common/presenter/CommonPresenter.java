/*
 * Runs two authenticated Retrofit calls through CommonAPIInterface, each enqueued asynchronously:
 * fetching the mobile state and removing this device's push token. On a 200 mobile-state reply it
 * stores the state in ApplicationClass, copies the offer flags into SessionManager and only then
 * calls the listener; every other outcome ends in a failure callback. The listener is a single
 * mutable field, so the last one set before a reply arrives is the one told. Retrofit on Android
 * delivers these callbacks on the main thread.
 */
package com.caltelin.driverapp.common.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.api.CommonAPIInterface;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Presenter for the calls every part of the app shares: the driver's mobile state and the removal
 * of this device's push token. Results reach the caller only through viewInteract.
 */
public class CommonPresenter implements CommonAPIContract {
    /**
     * Receives the stored MobileState and serves as the context for SessionManager.
     */
    ApplicationClass applicationClass;
    CommonAPIInterface commonAPIInterface;
    /**
     * Read when each reply arrives, not when the request starts, so replacing it redirects replies
     * already in flight.
     */
    viewInteract viewInteract;
    /**
     * Used only to look up the generic error string.
     */
    Context mContext;

    /**
     * This constructor leaves viewInteract null. Call setOnGetInitialStateListener before the reply
     * arrives, or the callback's use of viewInteract throws.
     */
    public CommonPresenter(Context mContext, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.commonAPIInterface = applicationClass.getRetrofitInstance(CommonAPIInterface.class);
        this.mContext = mContext;
    }

    public CommonPresenter(Context mContext, viewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.commonAPIInterface = applicationClass.getRetrofitInstance(CommonAPIInterface.class);
        this.viewInteract = viewInteract;
        this.mContext = mContext;
    }

    @Override
    public void getInitialState(String accessToken) {
        // Takes the same path as getInitialStateInBackground; only the intended caller differs.
        fetchMobileState(accessToken);
    }

    /**
     * The same request for callers with no screen (services, or a second listener on a screen).
     * They start it first and set their listener afterwards; viewInteract is read only when the
     * reply arrives.
     */
    public void getInitialStateInBackground(String accessToken) {
        fetchMobileState(accessToken);
    }

    public void setOnGetInitialStateListener(viewInteract viewInteract) {
        this.viewInteract = viewInteract;
    }

    private void fetchMobileState(String accessToken) {
        try {
            // The token is prefixed here, so a null accessToken is sent as "Bearer null" instead
            // of throwing.
            Call<MobileState> postingData = commonAPIInterface.getMobileState("Bearer " + accessToken);

            // enqueue returns at once, so the outer catch covers only errors while building or
            // enqueuing the call, never the reply.
            postingData.enqueue(new Callback<MobileState>() {
                @Override
                public void onResponse(Call<MobileState> call, Response<MobileState> response) {
                    try {
                        // Only 200 counts as success; 201, 204 or any other code takes the failure
                        // branch.
                        if (response.code() == 200) {
                            // The state is stored before the view is told, so code that reads it
                            // from ApplicationClass sees the new one.
                            MobileState state = response.body();
                            // A 200 with an empty body stores null here and replaces any earlier
                            // state; the session flags then keep their old values, and the view is
                            // still told of success.
                            applicationClass.setMobileState(state);
                            // The offer sheet reads the tenant's offer flags from the session.
                            if (state != null) {
                                SessionManager sessionManager = SessionManager.getInstance(applicationClass);
                                sessionManager.setOfferCommissionVisibility(state.getShowEstimatedCommissionOnOffer());
                                sessionManager.setOfferDestinationVisibility(state.getShowDestinationOnOffer());
                            }
                            // The whole Response is passed on, so the view can read its headers or
                            // the same body that was stored.
                            viewInteract.onSuccessInitialState(response);
                        } else {
                            // The callback carries no message, so the server's is only logged.
                            try {
                                Gson gson = new Gson();
                                // If errorBody is null or not JSON, the exception is caught just
                                // below and only logged.
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                Timber.w("Mobile state failed: " + response.code() + " " + errorResponse.getMessage());
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            // Reached whether or not the error body parsed, so the listener always
                            // hears of a non-200 reply.
                            viewInteract.onFailureInitialState();
                        }
                    } catch (Exception e) {
                        // Exceptions thrown by the listener itself also end here and are only
                        // logged, so the listener is not told a second time.
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<MobileState> call, Throwable err) {
                    // Network errors, timeouts and cancellations arrive here instead of
                    // onResponse.
                    Timber.e(err);
                    viewInteract.onFailureInitialState();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Asks the server to stop sending pushes to this device. Called at logout, so the result is
     * reported through methods most screens leave to their defaults.
     */
    @Override
    public void removeDeviceToken(String fcmToken, String accessToken) {
        try {
            Map<String, String> body = new HashMap<>();
            // A null fcmToken is stored as a null value, since HashMap allows it.
            body.put("DeviceToken", fcmToken);
            Call<Void> postingData = commonAPIInterface.removeDeviceToken("Bearer " + accessToken, body);

            postingData.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        // Only 200 counts as removed, as with the mobile state.
                        if (response.code() == 200) {
                            viewInteract.onSuccessRemoveDeviceToken();
                        } else {
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                // A parsed body with no message passes null to the listener.
                                viewInteract.onFailureRemoveDeviceToken(errorResponse.getMessage());
                            } catch (Exception e) {
                                Timber.i(e);
                                // Falls back to the generic string when the error body is missing
                                // or unreadable.
                                viewInteract.onFailureRemoveDeviceToken(mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable err) {
                    Timber.e(err);
                    // The string lookup uses mContext, which the presenter holds until the call
                    // ends.
                    viewInteract.onFailureRemoveDeviceToken(mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * This presenter never calls the prediction or geocoding methods; implementers still have to
     * define them because they have no defaults.
     */
    public interface viewInteract {
        void onSuccessInitialState(Response<MobileState> response);

        void onFailureInitialState();

        void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions);

        void onGooglePredictionsFailure(String errorMessage);

        void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding);

        /**
         * No screen acts on the token removal, so these default to doing nothing.
         */
        default void onSuccessRemoveDeviceToken() {
            Timber.d("Device token removed");
        }

        default void onFailureRemoveDeviceToken(String errorMsg) {
            Timber.w("Device token not removed: " + errorMsg);
        }
    }
}
