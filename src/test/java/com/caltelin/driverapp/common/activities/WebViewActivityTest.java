package com.caltelin.driverapp.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.excel.cab9.driversapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: the operator's pages, one per extra (nothing in the app starts this screen). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private String pageFor(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("intent", extra);
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void eachExtraLoadsItsPage() {
        assertEquals("https://operator.example/terms-and-conditions/", pageFor("terms"));
        assertEquals("https://operator.example/cookie-privacy-policy/", pageFor("privacy_policy"));
        assertEquals("https://operator.example/about/", pageFor("about"));
    }
}
