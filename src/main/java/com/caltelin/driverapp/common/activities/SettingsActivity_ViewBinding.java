/*
 * Connects SettingsActivity to its layout. The constructor assigns the three title TextViews and
 * wires the back image and the four settings cards to their handler methods. Each clickable view
 * is kept in its own field so unbind can remove its listener, and unbind also nulls the activity's
 * text fields and its own target, so the binding works for one call only.
 */
package com.caltelin.driverapp.common.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View view7f0a01c1;

  private View view7f0a013f;

  private View view7f0a0510;

  private View view7f0a00ce;

  private View view7f0a00d8;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Roots the view search at the window's decor view, so every id in the activity window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes this throw with the quoted field name in the message,
    // so layout ids and fields must stay in step.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.lblDisplay = Utils.findRequiredViewAsType(source, R.id.lbl_display, "field 'lblDisplay'", TextView.class);
    target.lblVehicle = Utils.findRequiredViewAsType(source, R.id.lbl_vehicle, "field 'lblVehicle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'goBack'");
    view7f0a01c1 = view;
    // The debouncing listener drops quick repeat taps, so a fast double tap on a card starts one
    // sub-screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.display_card_settings, "method 'openDisplaySettings'");
    view7f0a013f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDisplaySettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicle_settings_card, "method 'openVehicleSettings'");
    view7f0a0510 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVehicleSettings();
      }
    });
    // SettingsActivity may hide this card, but it is still bound, so the layout must contain it
    // either way or this lookup throws.
    view = Utils.findRequiredView(source, R.id.card_biometric_settings, "method 'openBiometricSettings'");
    view7f0a00ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBiometricSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_navigation_settings, "method 'openNavigationSettings'");
    view7f0a00d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNavigationSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Throws on a second call because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.lblDisplay = null;
    target.lblVehicle = null;

    view7f0a01c1.setOnClickListener(null);
    view7f0a01c1 = null;
    view7f0a013f.setOnClickListener(null);
    view7f0a013f = null;
    view7f0a0510.setOnClickListener(null);
    view7f0a0510 = null;
    view7f0a00ce.setOnClickListener(null);
    view7f0a00ce = null;
    view7f0a00d8.setOnClickListener(null);
    view7f0a00d8 = null;
  }
}
