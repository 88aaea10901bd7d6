/*
 * Handles driver login, password reset and a silent re-login by building Retrofit calls on the
 * driver API interface, enqueuing them and reporting each outcome to the ViewInteract held in a
 * field. A successful login that carries a driver id does two things before the view is notified.
 * It sets the application-wide Google Maps key, and it saves the whole LoginResponse as JSON under
 * "login_response" in the shared preferences repository. Non-200 error bodies are parsed with Gson
 * and their message is passed on. Parse failures and transport failures fall back to the common
 * error string from resources. Every callback path calls viewInteract, so it has to be set before
 * responses arrive, either through the three-argument constructor or through
 * setOnGetNewTokenListener.
 */
package com.caltelin.driverapp.auth.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.api.AuthAPIInterface;
import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginErrorResponse;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.io.Reader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AuthPresenter implements AuthContract {
    ApplicationClass applicationClass;
    AuthAPIInterface authAPIInterfaceLogin,forgotPwdAPIInterface;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Holds the last token obtained by loginUserForTokenExpiry; it starts empty and is only
     * overwritten by a successful re-login whose response has a driver id.
     */
    String accessToken="";
    ViewInteract viewInteract;
    Context mContext;

    /**
     * Leaves viewInteract null, so setOnGetNewTokenListener has to be called before any request
     * made through this instance gets a response.
     */
    public AuthPresenter(Context mContext, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.authAPIInterfaceLogin = applicationClass.getDriverRetrofitInstance(AuthAPIInterface.class);
        this.mPreferencesRepository=this.applicationClass.getSharedPrefsInstance();
        this.mContext=mContext;
    }

    public AuthPresenter(Context mContext,ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        this.authAPIInterfaceLogin = applicationClass.getDriverRetrofitInstance(AuthAPIInterface.class);
        this.forgotPwdAPIInterface = applicationClass.getRetrofitInstance(AuthAPIInterface.class);
        this.viewInteract=viewInteract;
        this.mPreferencesRepository=this.applicationClass.getSharedPrefsInstance();
        this.mContext=mContext;
    }


    @Override
    public void loginUser(String user_name, String password, String accessKey) {
        Call<LoginResponse> postingData;
        try {
            postingData = authAPIInterfaceLogin.login(accessKey, user_name
                    , password, "password");

            postingData.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    try{
                        // Only HTTP 200 counts as success; any other status, including other 2xx
                        // codes, goes to the error-body branch.
                        if (response.code()==200)
                        {
                            LoginResponse lg=response.body();
                            // A 200 response without a driver id is reported as an invalid driver
                            // account, and nothing is stored.
                            if(lg.getDriverId()!=null)
                            {
                                // Both the Maps key and the cached JSON are in place before
                                // onSuccessLogin runs, so the view's handler can read either.
                                ApplicationClass.setGoogleMapsApiKey(response.body().getGoogleApiKey());
                                Gson g=new Gson();
                                String data=g.toJson(lg);
                                // The full response, not only the token, is kept as one JSON
                                // string, replacing whatever an earlier login stored under this
                                // key.
                                mPreferencesRepository.setStringValue("login_response",data);
                                viewInteract.onSuccessLogin(response);
                            }
                            else
                            {
                                viewInteract.onFailureLogin("Error","Invalid driver account");
                            }

                        }
                        else
                        {
                            try
                            {
                                Gson gson = new Gson();
                                // A null error body, malformed JSON or a null parse result throws
                                // here and lands in the catch below, which shows the generic
                                // message instead of the server's description.
                                Reader reader = response.errorBody().charStream();
                                LoginErrorResponse errorResponse= gson.fromJson(reader, LoginErrorResponse.class);
                                viewInteract.onFailureLogin("Error",errorResponse.getErrorDescription());
                            }
                            catch(Exception e)
                            {
                                // The fallback is wrapped again because resolving the string or
                                // calling the view can itself throw; that second failure is only
                                // logged.
                                try{
                                    Timber.e(e);
                                    viewInteract.onFailureLogin("Error",mContext.getString(R.string.common_error_message));
                                }
                                catch(Exception es)
                                {
                                    Timber.e(es);
                                }

                            }
                        }

                    }
                    catch(Exception e)
                    {
                        // An exception in the success path, such as a null body, is logged and
                        // reported to the view as a failed login.
                        try{
                            Timber.e(e);
                            viewInteract.onFailureLogin("Error",mContext.getString(R.string.common_error_message));
                        }
                        catch(Exception es)
                        {
                            Timber.e(es);
                        }

                    }

                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable err) {
                    // Network errors and timeouts always show the generic message; every login
                    // failure path uses the fixed title "Error".
                    viewInteract.onFailureLogin("Error",mContext.getString(R.string.common_error_message));
                    Timber.e(err);
                }
            });
        }catch(Exception e)
        {
            // Failures while building or enqueuing the call are only logged, so the view receives
            // no login callback in that case.
            Timber.e(e);
        }
    }

    @Override
    public void forgotPwd(String user_name) {
        try{
            Call<Void> postingData;

            postingData = authAPIInterfaceLogin.forgotPassword(user_name
            );

            postingData.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try{
                        // The body type is Void, so the status code is the only thing checked on
                        // success.
                        if (response.code() == 200) {
                            viewInteract.onSuccessForgotPwd(mContext.getString(R.string.forgot_pwd_success));
                        }
                        else
                        {
                            try {
                                Gson gson = new Gson();
                                Reader reader = response.errorBody().charStream();
                                // The server's message is forwarded unchanged; if it cannot be
                                // parsed, the catch below substitutes the generic message.
                                GenericErrorResponse errorResponse= gson.fromJson(reader, GenericErrorResponse.class);
                                viewInteract.onFailureForgotPwd(errorResponse.getMessage());

                            }
                            catch(Exception e)
                            {
                                Timber.i(e);
                                viewInteract.onFailureForgotPwd(mContext.getString(R.string.common_error_message));
                            }

                        }
                    }
                    catch(Exception e)
                    {
                        Timber.i(e);
                        viewInteract.onFailureForgotPwd(mContext.getString(R.string.common_error_message));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable err) {
                    // Transport failures get the generic message prefixed with "Error ", while
                    // server errors above pass the parsed message with no prefix.
                    viewInteract.onFailureForgotPwd("Error " + mContext.getString(R.string.common_error_message));
                }
            });
        }
        catch(Exception e)
        {
            Timber.i(e);
        }
    }

    /**
     * Logs in again with the user name and password cached in preferences and reports through
     * onFinishNewToken, where every failure path sends an empty string. Because the request is
     * asynchronous, the returned value is the accessToken field as it stands when this method
     * returns, not the result of this request.
     */
    public String loginUserForTokenExpiry() {
        Call<LoginResponse> postingData;
        try {
            String user_name = mPreferencesRepository.getStringValue("user_name");
            String password = mPreferencesRepository.getStringValue("password");
            String accessKey = "YOUR_ACCESS_KEY";
            postingData = authAPIInterfaceLogin.login(accessKey, user_name
                    , password, "password");

            postingData.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    try {
                        if (response.code() == 200) {
                            LoginResponse lg = response.body();
                            if (lg.getDriverId() != null) {
                                // The field is updated before the listener is called, so a later
                                // call to this method returns this token.
                                accessToken = response.body().getAccessToken();
                                ApplicationClass.setGoogleMapsApiKey(response.body().getGoogleApiKey());
                                Gson g = new Gson();
                                String data = g.toJson(lg);
                                mPreferencesRepository.setStringValue("login_response", data);
                                viewInteract.onFinishNewToken(accessToken);
                            } else {
                                viewInteract.onFinishNewToken("");
                            }

                        } else {
                            viewInteract.onFinishNewToken("");
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                        // Exceptions thrown while handling a response, such as a null body on a
                        // 200, are reported as an empty token, like any other failure.
                        viewInteract.onFinishNewToken("");
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable err) {
                    viewInteract.onFinishNewToken("");
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            // Unlike loginUser, a failure while building the call still notifies the listener with
            // an empty token.
            viewInteract.onFinishNewToken("");
        }
        return accessToken;
    }

    /**
     * The callbacks read the field only when they fire, so replacing the listener also redirects
     * responses to requests already in flight.
     */
    public void setOnGetNewTokenListener(ViewInteract viewInteract) {
        this.viewInteract = viewInteract;
    }

    public interface ViewInteract {
        void onSuccessLogin(Response<LoginResponse> response);

        void onFailureLogin(String tittle,String message);

        void onSuccessForgotPwd(String message);

        void onFailureForgotPwd(String errorMsg);

        /**
         * Receives the fresh access token, or an empty string when the re-login failed for any
         * reason.
         */
        void onFinishNewToken(String accessTokenNew);

    }
}
