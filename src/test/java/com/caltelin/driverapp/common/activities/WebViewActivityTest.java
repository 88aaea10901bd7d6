/*
 * Checks which page is loaded for each value of the intent extra, and how a certificate error is
 * handled. pageFor builds the screen with the extra and reads the last URL its WebView loaded. The
 * error test hands the screen's WebViewClient an untrusted-certificate error, taps the positive
 * button of the dialog it shows, and checks that the handler was cancelled and never told to
 * proceed.
 */
package com.caltelin.driverapp.common.activities;

import static com.caltelin.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The operator's pages, one per extra (nothing in the app starts this screen). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private String pageFor(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("intent", extra);
        // The page loads during setup, so the last loaded URL can be read as soon as the screen is
        // built.
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void eachExtraLoadsItsPage() {
        assertEquals("https://operator.example/terms-and-conditions/", pageFor("terms"));
        assertEquals("https://operator.example/cookie-privacy-policy/", pageFor("privacy_policy"));
        assertEquals("https://operator.example/about/", pageFor("about"));
    }

    @Test
    public void aPageWithACertificateErrorIsNotLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("intent", "terms");
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
        SslError error = mock(SslError.class);
        // A mocked error whose primary error is an untrusted certificate.
        when(error.getPrimaryError()).thenReturn(SslError.SSL_UNTRUSTED);
        SslErrorHandler handler = mock(SslErrorHandler.class);
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        // Even the positive button must end in cancel, never proceed.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        verify(handler, never()).proceed();
        verify(handler).cancel();
    }
}
