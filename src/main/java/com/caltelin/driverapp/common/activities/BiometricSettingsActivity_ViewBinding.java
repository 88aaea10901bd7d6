/*
 * Binds the settings switch to the activity's field and the back button to goBack. unbind clears
 * the field and detaches the listener, and it may run only once.
 */
package com.caltelin.driverapp.common.activities;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class BiometricSettingsActivity_ViewBinding implements Unbinder {
  private BiometricSettingsActivity target;

  private View view17f80;

  /**
   * Uses the window's decor view as the root, so it must run after setContentView.
   */
  public BiometricSettingsActivity_ViewBinding(BiometricSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BiometricSettingsActivity_ViewBinding(final BiometricSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.switchBiometric = Utils.findRequiredViewAsType(source, R.id.switch_enable_fingerprint, "field 'switchBiometric'", Switch.class);
    // The back button is kept only here, not in a field of the activity, so unbind can still reach
    // it.
    view = Utils.findRequiredView(source, R.id.img_biometric_settings_back, "method 'goBack'");
    view17f80 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    BiometricSettingsActivity target = this.target;
    // A second unbind call fails here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchBiometric = null;

    // Detaching the listener stops the button from keeping a reference to the activity through the
    // click handler.
    view17f80.setOnClickListener(null);
    view17f80 = null;
  }
}
