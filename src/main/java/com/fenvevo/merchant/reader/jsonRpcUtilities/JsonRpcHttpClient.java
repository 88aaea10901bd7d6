/*
 * Sends one JSON-RPC request as an HTTP POST and returns the parsed JSON reply, turning each
 * failure it catches into a JsonRpcException. doJSONRequest derives a fresh OkHttp client per call
 * from the one built in the constructor, picks a read timeout by URL, payment type and method,
 * adds interceptors, and then posts the request's JSON text. The result logger gets each outcome
 * before the method returns or throws. resultIsValidJSON decides whether a reply's result member
 * is acceptable, and the injected trackers and logger must be set before the first call.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Rpc Http Client. Performs a json call over http with an {@link OkHttpClient} and converts
 * http and parsing errors into a {@link JsonRpcException}.
 */
public class JsonRpcHttpClient extends JsonRpcClient {

    /**
     * Sent only when the caller passes a non-null authorization value.
     */
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final MediaType MEDIA_TYPE_JSON =
        MediaType.parse("application/json; charset=utf-8");
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;
    /**
     * Computed once when the class loads, so it is fixed for the process. The prefix depends on
     * SDK mode and the suffix is the device's Android release.
     */
    private static final String USER_AGENT_NAME = (ReaderModuleCoreState.Instance().isSDK()
        ? "sumupsdk" : "sumup") + "/" + "3.4.0" + " android/"
        + Build.VERSION.RELEASE;

    /**
     * Per-request clients derive from this one through newBuilder, so they share its connection
     * pool and dispatcher, and this client's own settings are never changed after construction.
     */
    private final OkHttpClient mHttpClient;

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Field injection runs after the constructor. The certificate-failure branch of doJSONRequest
     * reads this field, so it must be set before any request.
     */
    @Inject
    public Analytics mAnalyticsTracker;
    @Inject
    public CrashTracker mCrashTracker;

    @Inject
    public JsonRpcCallResultLogger mJsonRpcCallResultLogger;


    private static final int JSON_INDENTATION_SPACES = 3;

    @Inject
    public JsonRpcHttpClient(OkHttpClient httpClient) {
        OkHttpClient.Builder builder = httpClient.newBuilder();

        // In proxy mode every request from this instance goes through an HTTP proxy; otherwise the
        // injected client's proxy settings are kept.
        if (ReaderModuleCoreState.isProxyMode()) {
            String proxyHost = "";
            int proxyPort = Utils.asInt(StringUtils.getAltString("", "8888"));
            SocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
            builder.proxy(proxy);
        }
        mHttpClient = builder.build();

    }

    @Override
    public JSONObject doJSONRequest(JSONObject jsonRequest, String paymentType, String method,
        String url, String authorization) {

        OkHttpClient httpClient = mHttpClient;

        // All four branches below replace this timeout, so the value set here never reaches a
        // request.
        httpClient = httpClient.newBuilder().readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT,
            TimeUnit.MILLISECONDS).build();

        // The endpoint is url and paymentType joined with no separator, so url must already end
        // where the type belongs.
        Request.Builder httpRequestBuilder = new Request.Builder().url(url + paymentType)
            .addHeader("Content-Type", CONTENT_TYPE_JSON)
            .addHeader("Accept", CONTENT_TYPE_JSON)
            .addHeader("User-Agent", USER_AGENT_NAME)
            .addHeader("Accept-Language", Locale.getDefault().toString());

        if (authorization != null) {
            httpRequestBuilder.addHeader(AUTHORIZATION_KEY, authorization);
        }

        String transactionId = OrderModel.Instance().getClientUniqueTransactionId();

        // A null or empty id both leave the header out.
        if (!TextUtils.isEmpty(transactionId)) {
            httpRequestBuilder = httpRequestBuilder.addHeader("X-Transaction-Id", transactionId);
        }

        // The gateway check comes first and wins, so a payment call to a gateway URL waits 300 s,
        // not 160 s. A non-gateway "auth" call gets 20 s and any other call 10 s.
        if (url.contains(ReaderModuleCoreState.getApiTransactionGatewayUrl())) {
            httpClient = httpClient.newBuilder().readTimeout(300L, TimeUnit.SECONDS).build();
        } else if (paymentType.equals("payment") || method.equals("checkout")) {// for payment case or checkout method
            httpClient = httpClient.newBuilder().readTimeout(160L, TimeUnit.SECONDS).build();
        } else if (paymentType.equals("auth")) {// for auth case
            httpClient = httpClient.newBuilder().readTimeout(20L, TimeUnit.SECONDS).build();
        } else {
            httpClient = httpClient.newBuilder().readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS).build();
        }

        // The interceptors go on this per-call builder, so they never pile up on mHttpClient
        // across calls.
        OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.addInterceptor(
            new ScreenAndReaderCommandsInterceptor(mCrashTracker, ReaderModuleCoreState.getApiTransactionGatewayUrl()));

        if (method.equals("login")) {
            builder.addInterceptor(new LoginInterceptor());
        }

        httpClient = builder.build();

        String rawData = jsonRequest.toString();

        Request request =
            httpRequestBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, rawData)).build();

        Response response = null;
        String result = null;
        JSONObject jsonResponse = null;
        Exception exception = null;
        try {
            // The call runs synchronously and blocks the calling thread until a reply arrives or
            // the timeout ends, and Android forbids network calls like this on the main thread.
            Call exeCall = httpClient.newCall(request);
            response = FirebasePerfOkHttpClient.execute(exeCall);

            // 515 signals server maintenance
            if (response.code() == 515) {
                JsonRpcException jsonRpcException = new JsonRpcException("Server Maintenance");
                jsonRpcException.setErrorCode(515);

                mJsonRpcCallResultLogger
                    .logCubeResult(url, response.code(), jsonRequest, null, jsonRpcException.getErrorCode());
                // The body is never read on this path, so closing here releases the connection.
                response.close();
                throw jsonRpcException;
            }
            // string() reads the whole body and closes it.
            result = response.body().string();
            exception = null;

            // A parse failure is kept, not thrown, so its class can be logged below.
            try {
                jsonResponse = new JSONObject(result);
            } catch (Exception e) {
                exception = e;
            }
            // A reply with no "result" key passes unchecked; resultIsValidJSON tests only a result
            // that is present.
            if (jsonResponse == null || (jsonResponse.has("result") && !resultIsValidJSON(jsonResponse))) {
                // When parsing worked but the result is invalid, no exception exists, so
                // JSONException.class is logged in its place.
                Class exceptionClass = exception == null ? JSONException.class : exception.getClass();
                mJsonRpcCallResultLogger
                    .logCubeResultFromJsonResponse(url, response.code(), jsonRequest, exceptionClass,
                        jsonResponse);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
            }

            mJsonRpcCallResultLogger
                .logCubeResultFromJsonResponse(url, response.code(), jsonRequest, null,
                    jsonResponse);


        } catch (JsonRpcException e) {
            // Rethrown unchanged so the maintenance and unexpected-response exceptions thrown
            // above are not rewrapped by the general handler below.
            throw e;
        } catch (IOException e) {
            // Both the cause and the exception's own type are checked, so a certificate error
            // wrapped in an IOException is caught as well as a direct SSLException.
            if (e.getCause() instanceof CertificateException || e instanceof SSLException) {
                Log.e("Certificate exception!", e.getClass().getSimpleName());
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker,
                    e.getClass().getSimpleName());
                JsonRpcException jsonRpcException = new JsonRpcException(
                    Utils.getString(R.string.sumup_app_outdated), e);
                // Certificate failures carry code 8 and the outdated-app message. They are logged
                // with a null HTTP code because no response exists.
                jsonRpcException.setErrorCode(8);
                mJsonRpcCallResultLogger.logCubeResult(url, null, jsonRequest,
                    e.getClass(), jsonRpcException.getErrorCode());
                throw jsonRpcException;
            }

            JsonRpcException jsonRpcException = new JsonRpcException(
                Utils.getString(R.string.sumup_error_io), e);
            // Other IO failures get no error code; the flag lets callers tell network errors apart
            // from server errors.
            jsonRpcException.setIOException(true);
            mJsonRpcCallResultLogger
                .logCubeResult(url, null, jsonRequest, IOException.class, null);
            throw jsonRpcException;

        } catch (Exception e) {
            // Any other exception is logged by its class and wrapped with the unexpected-response
            // message.
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException) e;
            } else {
                mJsonRpcCallResultLogger
                    .logCubeResult(url, null, jsonRequest, e.getClass(), null);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), e);
            }
        }

        // Reached only on success. A null jsonResponse has already thrown above, so this is never
        // null.
        return jsonResponse;
    }

    /**
     * Returns true when the result member's text parses as a JSON object or array, or equals "ok"
     * in any case, so "{}", "[1]" and "OK" pass. Any other text falls to the boolean read, which
     * fails when it gives null or throws ClassCastException.
     */
    public static boolean resultIsValidJSON(JSONObject jsonResponse) {
        String result = jsonUtil.getString(jsonResponse, "result");
        try {
            JSONObject object = new JSONObject(result);
        } catch (JSONException e) {
            try {
                JSONArray object = new JSONArray(result);
            } catch (JSONException e1) {
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                }
                try {
                    Boolean object = jsonUtil.getBool(jsonResponse, "result", null);
                    return object != null;
                } catch (ClassCastException cce) {
                    return false;
                }
            }
        }
        return true;
    }
}
