/*
 * Shows one fixed web page, chosen by the "intent" string extra, in a WebView under a toolbar
 * whose back button closes the screen. onCreate binds the views and styles the toolbar, then maps
 * the extra to link. It then configures the WebView settings and the dark mode taken from the
 * stored "app_theme" preference. Last it loads link, sending names that end in ".pdf" through the
 * googleDocsURL prefix. The WebViewClient logs page start, finish and errors, and on a certificate
 * error shows a dialog whose buttons both cancel the load. applyOverrideConfiguration strips
 * night-mode bits on older API levels before the configuration is applied.
 */
package com.caltelin.driverapp.common.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;

import timber.log.Timber;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    /**
     * Set only from the "intent" extra; it stays null when the extra matches none of the three
     * known values.
     */
    String link;
    @BindView(R.id.webView_toolbar)
    Toolbar webViewToolbar;

    private final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * A PDF address is appended to this prefix as it stands, not encoded, so the whole link
     * becomes the value of the url query parameter.
     */
    String googleDocsURL = "http://docs.google.com/gview?embedded=true&url=";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Must follow setContentView, otherwise the @BindView fields stay null and the toolbar
        // calls below throw.
        ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        // The getDrawable overload that takes a theme exists from API 21, hence the guard; below
        // that the toolbar gets no navigation icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_navigation_back, null));
        }
        webViewToolbar.setTitle(getString(R.string.app_name));
        webViewToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleTypeface);
        webViewToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            Intent intent = getIntent();
            if (intent != null){
                // Only "terms", "privacy_policy" and "about" assign link; each of those three
                // links ends in a slash.
                String redirectFrom = intent.getStringExtra("intent");
                if (redirectFrom.equals("terms")){
                   link = "https://operator.example/terms-and-conditions/";
                } else if (redirectFrom.equals("privacy_policy")){
                   link = "https://operator.example/cookie-privacy-policy/";
                } else if (redirectFrom.equals("about")){
                   link = "https://operator.example/about/";
                }
            }
            // Overview mode with a wide viewport scales the page to the screen width, and built-in
            // zoom lets the user pinch to enlarge it.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setBuiltInZoomControls(true);

            // "auto" defers to the system night setting through FunctionUtils. Any value other
            // than the three leaves the WebView's default dark setting untouched.
            if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark")){
                setDarkTheme(true);
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("light")){
                setDarkTheme(false);
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("auto")){
                if (FunctionUtils.getInstance().isDarkModeOn(this)){
                    setDarkTheme(true);
                } else {
                    setDarkTheme(false);
                }
            }
            // For example, a link ending in "file.pdf" loads as googleDocsURL + link. The three
            // fixed links end in "/", so isPdfUrl is false and they load directly.
            if (isPdfUrl(link)) {
                String pdfUrl = googleDocsURL + link;
                webView.loadUrl(pdfUrl);
            } else {
                webView.loadUrl(link);
            }
            // No URL loading is overridden, so links tapped on the page open inside this same
            // WebView.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Timber.tag(TAG).i("onPageStarted URL: " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Timber.tag(TAG).i("Finished loading URL: " + url);
                }

                // Load errors are only logged; nothing is shown to the user.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    String message = "SSL Certificate error.";
                    // Only the primary error picks the wording; any other code keeps the generic
                    // text, and " The page was not loaded." is always appended.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                    }
                    message += " The page was not loaded.";

                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    // Both buttons call handler.cancel(), so the page never proceeds past a
                    // certificate error, whichever button is pressed.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } catch (Exception e){
            // Any exception during the setup above is logged at info level, and link is then
            // loaded directly, with no PDF prefix.
            Timber.i(e);
            webView.loadUrl(link);
        }
    }

    /**
     * Sets force-dark through the androidx.webkit compat layer. enable=true turns it on only when
     * FORCE_DARK is reported as supported, and every other path turns it off. Exceptions are
     * logged and swallowed, so a failed theme change never stops onCreate from loading the page.
     */
    void setDarkTheme(boolean enable) {
        try {
            if (enable) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                } else {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
            } else {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            }
        } catch (Exception e){
            Timber.i(e);
        }
    }

    /**
     * ANDing with the inverted mask zeroes only the night bits, which is UI_MODE_NIGHT_UNDEFINED,
     * and leaves the type bits as they were. super must run afterwards so that the altered object
     * is the one applied.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Clears the night-mode bits on API 21 to 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~(Configuration.UI_MODE_NIGHT_MASK);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Finds the last ".pdf" in the trimmed, lowercased name and checks that the text from there on
     * equals ".pdf", so only names ending in it pass. For example, "a.PDF" gives index 1 and
     * ".PDF", so true. "a.pdf?x=1" gives ".pdf?x=1", so false. Null or empty input gives false.
     */
    private boolean isPdfUrl(String filename){
        if (!TextUtils.isEmpty(filename)) {

            filename = filename.trim();

            int ext = filename.toLowerCase().lastIndexOf(".pdf");

            if (ext != -1) {
                String supportedExt = filename.substring(ext);
                return supportedExt.equalsIgnoreCase(".pdf");
            }
        }

        return false;
    }
}
