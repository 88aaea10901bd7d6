/*
 * Hosts a web page in a WebView and connects it to native driver features through a JSON
 * web-message channel. The page is loaded with the access token and booking id as query
 * parameters. Messages the page sends to the listener registered as cab9GoWeb close the screen,
 * open navigation, report a finished job or start a card payment. Location broadcasts and payment
 * outcomes are posted back to the page with postWebMessage. isPageLoadFinished gates both location
 * pushes and back-button handling. The payment flow keeps its booking id, local id and amount in
 * fields, because checkout, login and the server status update all complete later through
 * callbacks.
 */
package com.caltelin.driverapp.cab9go;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.network.OnRefreshLoginResponseListener;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.caltelin.driverapp.sumup.AsyncUpdateSumUpPaymentStatus;
import com.caltelin.driverapp.sumup.OnSumUpPaymentStatusUpdateListener;
import com.caltelin.driverapp.sumup.SumUpPaymentService;
import com.caltelin.driverapp.sumup.UpdateSumUpPaymentRequest;
import com.caltelin.driverapp.sumup.UpdateSumUpPaymentResponse;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements OnRefreshLoginResponseListener so that a refreshed token reloads the page, and
 * OnSumUpPaymentStatusUpdateListener to receive the server's answer to a payment status update.
 */
public class Cab9GoWebFragment extends BaseFragment implements OnRefreshLoginResponseListener, OnSumUpPaymentStatusUpdateListener {
    public static final String TAG = "Cab9GoWebFragment";
    private static final String BUNDLE_BOOKING_ID = "booking_Id";
    /**
     * The page's scripts reach the listener under this object name, and onDestroyView removes the
     * listener by the same constant.
     */
    private static final String CAB9_GO_JS = "cab9GoWeb";
    /**
     * Used three ways: as the base of the loaded URL, as the only origin allowed to message the
     * app, and as the target origin of every posted message.
     */
    private static final String CAB9_GO_WEB_ORIGIN = "https://portal.driverweb.example";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";
    private static final String KEY_LAT = "lat";
    /**
     * Outbound location messages use the key "lon" for longitude, while inbound openMap messages
     * are read with "longitude".
     */
    private static final String KEY_LNG = "lon";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_BEARING = "bearing";
    private static final String KEY_STATUS = "status";
    private static final String KEY_BODY = "body";
    private static final String TYPE_GEO_LOCATION = "geoLocation";
    private static final String TYPE_UI = "ui";
    private static final String TYPE_SUM_UP = "sumUp";
    /**
     * Sent to the page as {type: ui, message: physicalBack} when back is pressed on a loaded page
     * that shows no error.
     */
    private static final String MESSAGE_PHYSICAL_BACK = "physicalBack";

    /**
     * The message values below are matched against the "message" field of incoming page messages
     * in mWebMessageListener.
     */
    private static final String MESSAGE_OPEN_MAP = "openMap";
    private static final String MESSAGE_CLOSE_WEB = "navigateBack";
    private static final String MESSAGE_DESTROY_PAGE = "destroyPage";
    private static final String KEY_DRIVER_ID = "driverId";
    private static final String KEY_TYPE = "type";
    private static final String MESSAGE_PAYMENT_STATUS = "paymentStatus";
    private static final String MESSAGE_SUM_UP = "sumUp";
    private static final String MESSAGE_JOURNEY_COMPLETED = "journeyCompleted";
    @BindView(R.id.cab9_go_web)
    WebView webView;
    @BindView(R.id.cab9_go_progressBar)
    ProgressBar progressBar;
    @BindView(R.id.cab9Go_web_error_container)
    FrameLayout flErrorContainer;
    @BindView(R.id.img_cab9go_error)
    ImageView imgCab9GoError;
    @BindView(R.id.lbl_cab9go_error)
    TextView lblCab9GoError;
    @BindView(R.id.lbl_cab9go_error_desc)
    TextView lblCab9GoErrorDesc;
    private Unbinder mUnBinder;
    private String mAccessToken;
    private String mBookingId;
    private SharedPreferencesRepository mSharedPrefRepo;
    /**
     * Set to false on every page start and to true on finish. Until it is true, location updates
     * are dropped and back closes the fragment instead of being forwarded.
     */
    private boolean isPageLoadFinished = false;
    private SumUpPaymentService mSumUpPaymentService;

    // SumUp Payment Variables
    private String cab9GoBookingId;
    /**
     * Payment context captured from the page's sumUp message. It is read again by the login,
     * failure and completion callbacks, and resetBookingData nulls all three fields.
     */
    private String cab9GoLocalId;
    private Double cab9GoAmount;

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is visible only while progress is below 100; for example, 40 shows it and
            // 100 hides it.
            ViewUtils.visibility(progressBar, newProgress < 100);
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logging is wrapped so that an exception cannot escape the callback, and super's
            // return value keeps the default console handling.
            try {
                // Log web console messages here
                Timber.d("WebView Console Message: " + consoleMessage.message());
            } catch (Exception e) {
                // Ignore
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resetting here makes every reload, including the one after a token refresh, start
            // gated again, and hides the error view left by an earlier failed load.
            isPageLoadFinished = false;
            ViewUtils.visibility(flErrorContainer, false);
            ViewUtils.visibility(webView, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden here as well as in onProgressChanged, so it is always hidden once
            // loading finishes.
            ViewUtils.visibility(progressBar, false);
            isPageLoadFinished = true;
        }

        @Override
        public void onReceivedError(WebView view,  int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.w("Cab9Go WebView Error: " + description + "[" + errorCode + "]");
            // Swaps the page for the error container. This overload supplies the integer error
            // codes that handleWebViewError switches on.
            handleWebViewError(errorCode, description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation links are handed to the external map app, and returning true stops the
            // WebView from loading them. If the app is missing, its Play Store page opens instead.
            if (url.contains("google.com/maps/dir")) {
                try {
                    startActivity(NavigationMode.GOOGLE_MAPS.mapIntent(url));
                } catch (ActivityNotFoundException e) {
                    Utils.openPlayStore(requireContext(), NavigationMode.GOOGLE_MAPS.packageName);
                }
                return true;
            } else if (url.contains("waze.com/ul")) {
                try {
                    startActivity(NavigationMode.WAZE.mapIntent(url));
                } catch (ActivityNotFoundException e) {
                    Utils.openPlayStore(requireContext(), NavigationMode.WAZE.packageName);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.startsWith("sms:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            } else if (url.startsWith("https://www.google.com/search")) {
                // Search links open outside the WebView through the system's handler for
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            // Every other URL loads inside the WebView as usual.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    public static Cab9GoWebFragment newInstance(String bookingId) {

        Cab9GoWebFragment fragment = new Cab9GoWebFragment();
        Bundle args = new Bundle();
        // The booking id is kept in the arguments bundle so that it is available again when
        // onCreate reads it after recreation.
        args.putString(BUNDLE_BOOKING_ID, bookingId);
        fragment.setArguments(args);

        return fragment;
    }

    public String getBookingId() {
        // This is the value read from the arguments, and it is null if none was passed.
        return mBookingId;
    }

    /**
     * This method will post messages to WebView JS end.
     */
    public void postWebMessage(JSONObject message) {
        try {
            // The message is sent as JSON text, and only a page of the given origin receives it.
            // Any exception is logged and the message is dropped.
            WebViewCompat.postWebMessage(webView, new WebMessageCompat(message.toString()), Uri.parse(CAB9_GO_WEB_ORIGIN));
        } catch (Exception e) {
            Timber.e(e, "WebView postWebMessage error!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without newInstance.
        mBookingId = requireArguments().getString(BUNDLE_BOOKING_ID);

        // The token is captured once here and is replaced only in onRefreshLoginResponse.
        mAccessToken = getApplicationInstance().getAccessToken();
        mSharedPrefRepo = getApplicationInstance().getSharedPrefsInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cab9_go_web, container, false);

        // Binds the annotated views and the click handler; mUnBinder is released in onDestroyView
        // after the WebView is destroyed.
        mUnBinder = ButterKnife.bind(this, view);

        // Without listener support the page cannot send messages to the app. The dialog only
        // warns, and the page is still loaded in onViewCreated.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(webView, CAB9_GO_JS, Collections.singleton(CAB9_GO_WEB_ORIGIN), mWebMessageListener);
        } else {
            showUnsupportedWebViewDialog();
        }

        // Listens for local broadcasts with action "receive_location". It is paired with the
        // unregister in onDestroyView, so it follows the view's lifecycle.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mLocationUpdateReceiver, new IntentFilter("receive_location"));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be enabled for the page's scripts to run and to reach the injected
        // cab9GoWeb object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Android WebView");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Both clients are attached before loadCab9GoWeb, so the first load already gets progress,
        // error and URL interception handling.
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);

        // Apply the app theme setting (or device dark mode for "auto") to the web page
        switch (mSharedPrefRepo.getStringValue("app_theme")) {
            case "dark":
                setDarkTheme(true);
                break;
            case "auto":
                setDarkTheme(FunctionUtils.getInstance().isDarkModeOn(requireContext()));
                break;
            case "light":
                setDarkTheme(false);
                break;
        }

        loadCab9GoWeb();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle so the WebView pauses and resumes its processing along
        // with it.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop location updates, detach the page listener, destroy the WebView,
        // and only then unbind the views that hold it.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mLocationUpdateReceiver);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.removeWebMessageListener(webView, CAB9_GO_JS);
        }

        webView.destroy();
        mUnBinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service exists only after a company-mode payment has started. Results are forwarded
        // so it can finish a pending checkout or login.
        if (mSumUpPaymentService != null) {
            mSumUpPaymentService.onActivityResult(requestCode, data);
        }
    }

    /**
     * Sets dark theme on web page.
     *
     * @param enabled enables dark theme on web page.
     */
    private void setDarkTheme(boolean enabled) {
        // Any exception from setForceDark is printed and ignored, so the page keeps whatever
        // setting it had.
        try {
            if (enabled) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                } else {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
            } else {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleWebViewError(int errorCode, String errorDesc) {
        // Shows the error container in place of the page. onCloseWebView and goBack test its
        // visibility to decide what to do.
        ViewUtils.visibility(flErrorContainer, true);
        ViewUtils.visibility(webView, false);

        // Host, connect and timeout errors share the no-internet view, and authentication has its
        // own view. Any other code shows the WebView's description as the title.
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
                imgCab9GoError.setImageResource(R.drawable.ic_no_wifi);
                lblCab9GoError.setText(R.string.label_no_internet);
                lblCab9GoErrorDesc.setText(R.string.no_internet_message);
                break;

            case WebViewClient.ERROR_AUTHENTICATION:
                imgCab9GoError.setImageResource(R.drawable.ic_warning);
                lblCab9GoError.setText(R.string.err_title_unauthorised);
                lblCab9GoErrorDesc.setText(R.string.err_msg_unauthorized);
                break;

            default:
                imgCab9GoError.setImageResource(R.drawable.ic_warning);
                lblCab9GoError.setText(errorDesc);
                lblCab9GoErrorDesc.setText(R.string.common_error_message);
                break;
        }
    }

    /**
     * Listener for the close icon click.
     * Removes the web fragment from the MainActivity while the error view is shown.
     */
    @OnClick(R.id.btn_cab9go_error)
    void onCloseWebView() {
        // The close button acts only while the error view is shown.
        if (flErrorContainer.getVisibility() == View.VISIBLE) {
            removeFragment();
        }
    }

    private void removeFragment() {
        // The activity is called only when the host is a MainActivity, and other hosts are
        // ignored. requireActivity throws if the fragment is detached.
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).onCab9GoWebError();
        }
    }

    private void onJobCompleted() {
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).onCab9GoJobCompletedEvent();
        }
    }

    /**
     * This method will get Cab9Go webpage from the server
     * And loads into {@link #webView}
     */
    private void loadCab9GoWeb() {
        // For example, token "abc" and booking "42" give the origin followed by
        // ?token=abc&bookingId=42, and a null value is appended as "null".
        String cab9GoWebLink = CAB9_GO_WEB_ORIGIN + "?token=" + mAccessToken + "&bookingId=" + mBookingId;
        webView.loadUrl(cab9GoWebLink);
    }

    private void onNewLocationFound(Location location) {
        // Updates arriving before the page finishes loading, or with no location, are discarded.
        if (location != null && isPageLoadFinished) {
            try {
                Timber.w("Update new location on webview...");
                // Builds {type: geoLocation, data: {driverId, lat, lon, speed, bearing}}.
                JSONObject data = new JSONObject();
                data.put(KEY_DRIVER_ID, getApplicationInstance().getDriverId());
                data.put(KEY_LAT, location.getLatitude());
                data.put(KEY_LNG, location.getLongitude());
                data.put(KEY_SPEED, location.getSpeed());
                data.put(KEY_BEARING, location.getBearing());

                JSONObject locationMessage = new JSONObject();
                locationMessage.put(KEY_TYPE, TYPE_GEO_LOCATION);
                locationMessage.put(KEY_DATA, data);

                postWebMessage(locationMessage);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Stores the refreshed {@link LoginResponse} and reloads the web page
     * with the new access token.
     */
    @Override
    public void onRefreshLoginResponse(@Nullable LoginResponse response) {
        // A null response is ignored, so the page keeps running with the old token.
        if (response != null) {
            Timber.d("New access token generated!");
            mAccessToken = response.getAccessToken();

            if (response.getGoogleApiKey() != null) {
                ApplicationClass.setGoogleMapsApiKey(response.getGoogleApiKey());
            }

            String responseString = new Gson().toJson(response);
            // The repository is fetched again if onCreate has not set it yet.
            if (mSharedPrefRepo == null) {
                mSharedPrefRepo = getApplicationInstance().getSharedPrefsInstance();
            }
            mSharedPrefRepo.setStringValue("login_response", responseString);

            // Reloads with the new token. onPageStarted then resets isPageLoadFinished, so the
            // reload starts gated again.
            loadCab9GoWeb();
        }
    }

    /**
     * Close Cab9Go web fragment
     */
    private void close() {
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).closeCab9GoWebFragment();
        }
    }

    /**
     * Handle back button click.
     * Closes the fragment if the page has not finished loading, invokes {@link #removeFragment()}
     * while the error view is shown, else passes the back event to the Cab9Go Webpage.
     */
    public void goBack() {
        try {
            // Order matters: an unloaded page closes the fragment, a shown error removes it, and
            // otherwise the page receives the back event and decides itself.
            if (!isPageLoadFinished) {
                close();
            } else if (flErrorContainer.getVisibility() == View.VISIBLE) {
                removeFragment();
            } else {
                JSONObject message = new JSONObject();
                message.put(KEY_TYPE, TYPE_UI);
                message.put(KEY_MESSAGE, MESSAGE_PHYSICAL_BACK);
                postWebMessage(message);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Opens navigation to the given location with the navigation mode selected
     * in the driver's session.
     */
    private void navigate(double lat, double lng) {
        // The navigation app comes from the driver's saved session setting.
        NavigationMode mode = SessionManager.getInstance(getApplicationInstance()).getNavigationMode();
        try {
            startActivity(mode.createNavigationIntent(lat, lng));
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
            // ASK_ME is excluded from the Play Store fallback; any other mode opens the store page
            // for its package.
            if (mode != NavigationMode.ASK_ME) {
                Utils.openPlayStore(requireContext(), mode.packageName);
            }
        }
    }

    private void verifyAndTakePaymentViaSumUp(final JSONObject sumUpAmountInfo) {
        try {
            // Driver mode opens the separate app, company mode goes through the SDK path, and any
            // other value does nothing. A missing mobile state is caught and logged.
            String sumUpMode = getApplicationInstance().getMobileState().getSumupMode();
            if (Objects.equals(sumUpMode, SumUpPaymentService.SUMUP_MODE_DRIVER)) {
                try {
                    // The intent sets only the package and carries no payment details. If the app
                    // cannot be started, its Play Store page opens.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(SumUpPaymentService.SUMUP_APP_PACKAGE_NAME);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.openPlayStore(requireContext(), SumUpPaymentService.SUMUP_APP_PACKAGE_NAME);
                }
            } else if (Objects.equals(sumUpMode, SumUpPaymentService.SUMUP_MODE_COMPANY)) {
                requestPaymentThroughSumUpSDK(sumUpAmountInfo);
            }
        } catch (Exception e) {
            Timber.e(e, "SumUp Payment Mode not found!");
        }
    }

    private void showBannerMessage(String message) {
        try {
            // The banner is shown only while the fragment is attached, and any exception is
            // swallowed.
            if (getActivity() != null) {
                UIStyleUtils.showBannerToast(getContext(), message);
            }
        } catch (Exception ex) {
            // Logging exception not required
        }
    }

    private void resetBookingData() {
        // Clears the pending payment so that later login or completion callbacks find nothing to
        // reuse.
        cab9GoBookingId = null;
        cab9GoLocalId = null;
        cab9GoAmount = null;
    }

    /**
     * This method is used to make SumUp request for the amount transaction.
     * If SumUp is available on device then makes request for the amount transaction.
     *
     * @param sumUpAmountInfo contains localId, amount and bookingId of the payment
     */
    private void requestPaymentThroughSumUpSDK(JSONObject sumUpAmountInfo) {
        try {
            // The service is created only when the SDK is available. Otherwise a banner is shown
            // and the stored fields are left untouched.
            if (SumUpPaymentService.isAvailable(getApplicationInstance())) {
                initializeSumUpPayment();

                // optString returns "" for a missing localId, which requestPayment then rejects. A
                // missing amount or bookingId throws JSONException, which is caught below and
                // resets the fields. For example, {"amount":12.5,"bookingId":"42"} gives localId
                // "", so a banner is shown and the fields are reset.
                cab9GoLocalId = sumUpAmountInfo.optString("localId");
                cab9GoAmount = sumUpAmountInfo.getDouble("amount");
                cab9GoBookingId = sumUpAmountInfo.getString("bookingId");

                requestPayment(cab9GoBookingId, cab9GoLocalId, cab9GoAmount);
            } else {
                showBannerMessage(getString(R.string.msg_sumup_not_available));
            }
        } catch (JSONException e) {
            Timber.e(e);
            resetBookingData();
            showBannerMessage(getString(R.string.common_error_message));
        }
    }

    private void requestPayment(String currBookingId, String localId, double amount) {
        // Both ids must be non-empty before checkout; the amount is not checked here.
        if (!StringUtils.isNullOrEmpty(currBookingId) && !StringUtils.isNullOrEmpty(localId)) {
            mSumUpPaymentService.checkout(localId, amount);
        } else {
            showBannerMessage(getString(R.string.err_sumup_checkout_detail_not_found));
            resetBookingData();
        }
    }

    /**
     * This is used to initialize {@link #mSumUpPaymentService}.
     * This method will only initialize object of {@link #mSumUpPaymentService} if object is
     * Null, if Object is not null then it simply return from the method.
     */
    private void initializeSumUpPayment() {
        // The service is created once per fragment instance and reused, so its callbacks below are
        // defined only once and are bound to the view lifecycle.
        if (mSumUpPaymentService != null) return;

        mSumUpPaymentService = new SumUpPaymentService((BaseActivity) requireActivity(), getViewLifecycleOwner().getLifecycle()) {

            @Override
            public void onTransactionFailed(int requestCode, String message) {
                // On failure the context is cleared and the page is sent a FAILED status with the
                // message and a null body.
                resetBookingData();
                postSumUpStatusOnWeb(SumUpPaymentService.FAILED, message, null);
            }

            /**
             * If login is completed successfully then proceed for the
             * pending payment request via SumUp.
             *
             * @param loginSuccess is boolean value received from SumUp Activity
             */
            @Override
            public void onSumUpLoginComplete(boolean loginSuccess) {
                // After a successful login, the payment is retried from the stored fields. A
                // failed login leaves the fields set.
                if (loginSuccess)
                    requestPayment(cab9GoBookingId, cab9GoLocalId, cab9GoAmount);
            }

            @Override
            public void onTransactionComplete(int requestCode, String message, TransactionInfo transactionInfo) {
                try {
                    // The status is taken from TransactionInfo and sent to the server. An
                    // exception here is only logged, and the page is not told.
                    String updatedStatus = transactionInfo.getStatus();
                    updateSumUpPaymentStatus(updatedStatus, transactionInfo);
                } catch (Exception e) {
                    Timber.e(e, "SumUp error while reading status!");
                }
            }
        };
    }

    /**
     * This method will send the current payment status to the server,
     * the result is received by {@link #onSumUpPaymentStatusUpdate(UpdateSumUpPaymentResponse)}.
     */
    private void updateSumUpPaymentStatus(String paymentStatus, TransactionInfo transactionInfo) {
        try {
            // A mismatch between the stored and loaded booking ids is only logged, and the update
            // is still sent with cab9GoBookingId.
            if (!cab9GoBookingId.equals(mBookingId)) {
                String errorMessage = "Web load with id [" + mBookingId + "], Cab9Go id is [" + cab9GoBookingId + "]";
                Timber.e(new IllegalArgumentException("Booking Id mismatch!" + errorMessage), errorMessage);
            }
            // Update information
            UpdateSumUpPaymentRequest sumUpStatusRequest = new UpdateSumUpPaymentRequest(paymentStatus);
            // The amount is sent as Double.toString text; for example, 12.5 becomes "12.5".
            sumUpStatusRequest.amount = cab9GoAmount.toString();
            sumUpStatusRequest.bookingId = cab9GoBookingId;
            sumUpStatusRequest.driverId = getApplicationInstance().getDriverId();
            sumUpStatusRequest.localId = cab9GoLocalId;
            if (transactionInfo != null) {
                // The transaction details are sent as a Gson JSON string and are omitted when
                // transactionInfo is null.
                sumUpStatusRequest.transactionInfo = new Gson().toJson(transactionInfo);
            }

            // execute AsyncTask Request to update SumUp Payment status.
            new AsyncUpdateSumUpPaymentStatus(getApplicationInstance(), this).execute(sumUpStatusRequest);
        } catch (Exception e) {
            Timber.e(e, "SumUp error while reading status!");
        }
    }

    /**
     * Method will receive {@link UpdateSumUpPaymentResponse}.
     *
     * @param updateSumUpPaymentResponse Response of {@link AsyncUpdateSumUpPaymentStatus}
     *                                   which contains status of payment updation.
     */

    @Override
    public void onSumUpPaymentStatusUpdate(UpdateSumUpPaymentResponse updateSumUpPaymentResponse) {
        // The response is ignored once the activity is no longer running. A null response shows a
        // banner instead of posting to the page.
        if (isActivityRunning()) {
            if (updateSumUpPaymentResponse != null) {
                // Forwards the server's status and raw response string, with an empty error
                // message.
                postSumUpStatusOnWeb(updateSumUpPaymentResponse.status, "", updateSumUpPaymentResponse.responseString);
            } else {
                showBannerMessage(getString(R.string.common_error_message));
            }
        }
    }

    private void postSumUpStatusOnWeb(String paymentStatus, String errorMessage, String body) {
        try {
            // Builds {type: sumUp, message: paymentStatus, data: {status, message, body}}.
            // org.json drops a key whose value is put as null, so a failed transaction arrives
            // without a body.
            JSONObject data = new JSONObject();
            data.put(KEY_STATUS, paymentStatus);
            data.put(KEY_MESSAGE, errorMessage);
            data.put(KEY_BODY, body);

            JSONObject messageJson = new JSONObject();
            messageJson.put(KEY_TYPE, TYPE_SUM_UP);
            messageJson.put(KEY_MESSAGE, MESSAGE_PAYMENT_STATUS);
            messageJson.put(KEY_DATA, data);

            postWebMessage(messageJson);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * This WebMessageListener will handle incoming messages sent from WebView to APP.
     */
    private final WebViewCompat.WebMessageListener mWebMessageListener = (view, message, sourceOrigin, isMainFrame, replyProxy) -> {
        try {
            // Only messages from the allowed origin reach this listener, and each is dispatched on
            // its "message" field. Unknown values are ignored. A missing "message" field or
            // malformed JSON throws, and the exception is caught and logged.
            final String msg = message.getData();
            Timber.d("Web Message Received -> " + msg);
            JSONObject messageJson;
            if (msg != null && !msg.isEmpty()) {
                messageJson = new JSONObject(msg);

                if (messageJson.get(KEY_MESSAGE).equals(MESSAGE_CLOSE_WEB)) {
                    close();
                } else if (messageJson.get(KEY_MESSAGE).equals(MESSAGE_DESTROY_PAGE)) {
                    removeFragment();
                } else if (messageJson.get(KEY_MESSAGE).equals(MESSAGE_JOURNEY_COMPLETED)) {
                    onJobCompleted();
                } else if (messageJson.get(KEY_MESSAGE).equals(MESSAGE_OPEN_MAP)) {
                    // openMap carries its coordinates under the keys "latitude" and "longitude".
                    JSONObject data = messageJson.getJSONObject(KEY_DATA);
                    double lat = data.getDouble("latitude");
                    double lng = data.getDouble("longitude");
                    navigate(lat, lng);
                } else if (messageJson.get(KEY_MESSAGE).equals(MESSAGE_SUM_UP)) {
                    // The data object is passed on unchanged and must contain amount and
                    // bookingId; localId is needed for checkout.
                    JSONObject sumUpAmountInfo = messageJson.getJSONObject(KEY_DATA);
                    verifyAndTakePaymentViaSumUp(sumUpAmountInfo);
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    };

    private void showUnsupportedWebViewDialog() {
        // The dialog only informs: its single button keeps the default action, and the fragment
        // stays open.
        UIStyleUtils.showActionAlertDialog(requireActivity(), "Warning", "This version of WebView does not support Cab9Go feature. " +
                "Please update current WebView framework from PlayStore.", "Ok", "", new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
            }
        });
    }

    /**
     * Broadcast receiver for retrieving new location
     */
    private final BroadcastReceiver mLocationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The location is read from the "location" extra, and a missing extra is then
                // dropped by onNewLocationFound.
                Location location = intent.getParcelableExtra("location");
                onNewLocationFound(location);
            }
        }
    };
}
