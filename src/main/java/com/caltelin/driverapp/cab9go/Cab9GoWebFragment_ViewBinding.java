/*
 * Looks up the fragment's web view, progress bar and error views in the inflated layout, stores
 * them in the fragment's fields, and wires the error button to the fragment's onCloseWebView.
 * unbind reverses this by clearing those fields and detaching the button's listener, and it may be
 * called only once.
 */
package com.caltelin.driverapp.cab9go;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class Cab9GoWebFragment_ViewBinding implements Unbinder {
  private Cab9GoWebFragment target;

  /**
   * Keeps the error button so unbind can detach its click listener, because the button is not
   * stored in any field of the fragment.
   */
  private View view17f80;

  public Cab9GoWebFragment_ViewBinding(final Cab9GoWebFragment target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.cab9_go_web, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.cab9_go_progressBar, "field 'progressBar'", ProgressBar.class);
    target.flErrorContainer = Utils.findRequiredViewAsType(source, R.id.cab9Go_web_error_container, "field 'flErrorContainer'", FrameLayout.class);
    target.imgCab9GoError = Utils.findRequiredViewAsType(source, R.id.img_cab9go_error, "field 'imgCab9GoError'", ImageView.class);
    target.lblCab9GoError = Utils.findRequiredViewAsType(source, R.id.lbl_cab9go_error, "field 'lblCab9GoError'", TextView.class);
    target.lblCab9GoErrorDesc = Utils.findRequiredViewAsType(source, R.id.lbl_cab9go_error_desc, "field 'lblCab9GoErrorDesc'", TextView.class);
    // findRequiredView throws if the layout has no view with this id, so a missing button fails at
    // bind time rather than on the first tap.
    view = Utils.findRequiredView(source, R.id.btn_cab9go_error, "method 'onCloseWebView'");
    view17f80 = view;
    // The debouncing listener drops a second click that arrives right after the first, so
    // onCloseWebView is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseWebView();
      }
    });
  }

  @Override
  public void unbind() {
    Cab9GoWebFragment target = this.target;
    // target is set to null below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.flErrorContainer = null;
    target.imgCab9GoError = null;
    target.lblCab9GoError = null;
    target.lblCab9GoErrorDesc = null;

    view17f80.setOnClickListener(null);
    view17f80 = null;
  }
}
