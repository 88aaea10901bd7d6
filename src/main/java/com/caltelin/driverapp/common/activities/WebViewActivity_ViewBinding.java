/*
 * ButterKnife binding that assigns the activity's web view and toolbar fields from its view tree,
 * and nulls them again on unbind. An instance holds the activity until unbind, which can succeed
 * only once.
 */
package com.caltelin.driverapp.common.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

/**
 * Binds the web view and its toolbar into the activity; unbind() clears them.
 */
public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Searches from the window's decor view, so the ids are found anywhere in the set content. The
    // layout must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field in that error.
   */
  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.webViewToolbar = Utils.findRequiredViewAsType(source, R.id.webView_toolbar, "field 'webViewToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes a second unbind throw instead of
    // silently repeating.
    this.target = null;

    target.webView = null;
    target.webViewToolbar = null;
  }
}
