/*
 * Connects NavigationModeSettingsActivity to its layout. The constructor finds the three checkmark
 * ImageViews and the three row layouts, writes the images into the activity's fields and gives
 * each row a click listener that forwards to the View overload of onNavigationModeChanged. The row
 * views are kept in fields so unbind can detach those listeners and drop every reference, after
 * which the binding is spent.
 */
package com.caltelin.driverapp.common.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class NavigationModeSettingsActivity_ViewBinding implements Unbinder {
  private NavigationModeSettingsActivity target;

  /**
   * Row view held only so unbind can remove its click listener.
   */
  private View view7f0a031b;

  private View view7f0a031c;

  private View view7f0a031d;

  @UiThread
  public NavigationModeSettingsActivity_ViewBinding(NavigationModeSettingsActivity target) {
    // Roots the view search at the window's decor view, so any id in the activity window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationModeSettingsActivity_ViewBinding(final NavigationModeSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name in its message when the id is
    // absent from the layout or has a different view type.
    target.imgNavigationModeAskMe = Utils.findRequiredViewAsType(source, R.id.img_navigation_mode_ask_me_selected, "field 'imgNavigationModeAskMe'", ImageView.class);
    target.imgNavigationModeGoogleMaps = Utils.findRequiredViewAsType(source, R.id.img_navigation_mode_google_maps_selected, "field 'imgNavigationModeGoogleMaps'", ImageView.class);
    target.imgNavigationModeWaze = Utils.findRequiredViewAsType(source, R.id.img_navigation_mode_waze_selected, "field 'imgNavigationModeWaze'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.navigation_mode_ask_me_layout, "method 'onNavigationModeChanged'");
    view7f0a031b = view;
    // ButterKnife's debouncing listener ignores a rapid repeat click, so one quick double tap
    // stores the mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationModeChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_mode_google_maps_layout, "method 'onNavigationModeChanged'");
    view7f0a031c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationModeChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_mode_waze_layout, "method 'onNavigationModeChanged'");
    view7f0a031d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationModeChanged(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationModeSettingsActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of detaching the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNavigationModeAskMe = null;
    target.imgNavigationModeGoogleMaps = null;
    target.imgNavigationModeWaze = null;

    view7f0a031b.setOnClickListener(null);
    view7f0a031b = null;
    view7f0a031c.setOnClickListener(null);
    view7f0a031c = null;
    view7f0a031d.setOnClickListener(null);
    view7f0a031d = null;
  }
}
