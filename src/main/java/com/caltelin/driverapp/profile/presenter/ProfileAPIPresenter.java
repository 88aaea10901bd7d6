/*
 * Turns profile and vehicle requests into Retrofit calls and sends each reply to one ViewInteract
 * callback. Each public method builds the "Bearer " header, enqueues the call and returns at once.
 * An exactly-200 reply goes to the success callback. Any other code goes to the matching failure
 * callback, with the server's message when the error body parses, and a transport failure brings
 * the common error string. The profile reply is also stored in applicationClass, which
 * ProfilePageActivity checks before deciding to fetch.
 */
package com.caltelin.driverapp.profile.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.caltelin.driverapp.profile.api.ProfileAPIInterface;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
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
 * Presenter for the driver's profile and vehicles. Results reach the screen only through
 * viewInteract.
 */
public class ProfileAPIPresenter implements ProfileAPIContract {
    /**
     * Supplies the Retrofit service and receives the fetched profile.
     */
    ApplicationClass applicationClass;
    ProfileAPIInterface profileAPIInterface;
    ViewInteract viewInteract;
    /**
     * Used only to read the common error string.
     */
    Context mContext;

    /**
     * Builds the service proxy once; all three requests from this presenter share it.
     */
    public ProfileAPIPresenter(Context mContext, ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.profileAPIInterface = applicationClass.getRetrofitInstance(ProfileAPIInterface.class);
        this.viewInteract = viewInteract;
        this.mContext = mContext;
    }

    @Override
    public void getDriverProfile(String accessToken) {
        try {
            // A GET with no body; only the header changes.
            Call<DriverProfile> postingData = profileAPIInterface.getDriverProfile("Bearer " + accessToken);

            postingData.enqueue(new Callback<DriverProfile>() {
                @Override
                public void onResponse(Call<DriverProfile> call, Response<DriverProfile> response) {
                    try {
                        // Only 200 is success; other codes, other 2xx included, take the error
                        // branch.
                        if (response.code() == 200) {
                            // Kept in ApplicationClass before the view is told, so later screens
                            // use it instead of asking again.
                            applicationClass.setDriverProfile(response.body());
                            // body() is read again rather than held in a variable; both calls
                            // return the same converted object.
                            viewInteract.onSuccessDriverProfile(response.body());
                        } else {
                            // If the error body cannot be parsed as GenericErrorResponse, the
                            // generic message is shown instead.
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                // The server's message goes to the view unchanged, with no prefix.
                                viewInteract.onFailureDriverProfile(errorResponse.getMessage());
                            } catch (Exception e) {
                                // Info level only, because the view still gets the generic message
                                // next.
                                Timber.i(e);
                                viewInteract.onFailureDriverProfile(mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        // Catches exceptions from the view callbacks or from storing the profile;
                        // they are logged and go no further.
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<DriverProfile> call, Throwable err) {
                    Timber.e(err);
                    // Transport failure before any HTTP reply: the common error string.
                    viewInteract.onFailureDriverProfile(mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws; no callback reaches the view
            // then.
            Timber.e(e);
        }
    }

    @Override
    public void getDriverVehicles(String accessToken) {
        try {
            Call<List<DriverVehicle>> postingData = profileAPIInterface.getDriverVehicles("Bearer " + accessToken);

            postingData.enqueue(new Callback<List<DriverVehicle>>() {
                @Override
                public void onResponse(Call<List<DriverVehicle>> call, Response<List<DriverVehicle>> response) {
                    try {
                        if (response.code() == 200) {
                            // The list is passed as parsed; a null body reaches the view as null,
                            // which VehicleSettingsActivity treats as empty.
                            viewInteract.onSuccessGetVehicles(response.body());
                        } else {
                            // If the error body cannot be parsed as GenericErrorResponse, the
                            // generic message is shown instead.
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                GenericErrorResponse errorResponse = gson.fromJson(reader, GenericErrorResponse.class);
                                // Same callback as a refused vehicle switch, so the view cannot
                                // tell which request failed from the callback alone.
                                viewInteract.onFailureDriverVehicles(errorResponse.getMessage());
                            } catch (Exception e) {
                                Timber.i(e);
                                viewInteract.onFailureDriverVehicles(mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<List<DriverVehicle>> call, Throwable err) {
                    Timber.e(err);
                    // Transport failure: the common error string.
                    viewInteract.onFailureDriverVehicles(mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Success reports the server's message; a refusal goes to onFailureDriverVehicles.
     */
    @Override
    public void setDriverVehicle(String accessToken, String vehicleId) {
        try {
            Map<String, String> body = new HashMap<>();
            // Serialized as {"VehicleId": vehicleId}; vehicleId is sent as given.
            body.put("VehicleId", vehicleId);
            profileAPIInterface.setDriverVehicle("Bearer " + accessToken, body).enqueue(new Callback<GenericBooleanResponse>() {
                @Override
                public void onResponse(Call<GenericBooleanResponse> call, Response<GenericBooleanResponse> response) {
                    try {
                        if (response.code() == 200) {
                            // The reply's message is what the vehicle screen shows in its banner
                            // before it refetches the list.
                            viewInteract.onSuccessUpdateVehicles(response.body().getMessage());
                        } else {
                            GenericErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), GenericErrorResponse.class);
                            // The vehicle screen then hides its progress bar exactly as it does
                            // for a failed fetch.
                            viewInteract.onFailureDriverVehicles(errorResponse.getMessage());
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onFailure(Call<GenericBooleanResponse> call, Throwable err) {
                    Timber.e(err);
                    // Transport failure: the common error string, through the same vehicles
                    // failure callback.
                    viewInteract.onFailureDriverVehicles(mContext.getString(R.string.common_error_message));
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Callbacks for a screen; this presenter calls the profile and vehicle ones but none of the
     * four payment-card methods.
     */
    public interface ViewInteract {
        void onSuccessDriverProfile(DriverProfile profile);

        void onFailureDriverProfile(String errorMsg);

        void onSuccessUpdateVehicles(String msg);

        void onFailureDriverVehicles(String errorMsg);

        void onSuccessGetVehicles(List<DriverVehicle> vehiclesList);

        void onSuccessPaymentCardAdd(PaymentCardsResponse cardDetails);

        void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCardsList);

        void onFailurePaymentCard(String errorMsg);

        void onSuccessCardAction(String msg);
    }
}
