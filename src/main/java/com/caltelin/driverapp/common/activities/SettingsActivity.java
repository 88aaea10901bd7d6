/*
 * Top-level settings menu: it styles the screen labels, shows or hides the biometric and
 * navigation cards, and opens a sub-screen for each card tapped. Each card handler logs its menu
 * name to analytics before starting its activity, and the back image just finishes. The bound
 * TextViews are usable only between ButterKnife.bind in onCreate and unbind in onDestroy.
 */
package com.caltelin.driverapp.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.utils.BiometricHandler;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.caltelin.driverapp.profile.activities.VehicleSettingsActivity;
import com.excel.cab9.driversapp.R;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.lbl_display)
    TextView lblDisplay;

    @BindView(R.id.lbl_vehicle)
    TextView lblVehicle;

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The bound fields are null until this call, so the label styling below must follow it.
        unbinder = ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        Typeface semiBoldTypeface = UIStyleUtils.setSemiBoldFontType(this);
        // These two labels are looked up directly instead of through binding, so unbind does not
        // clear them.
        TextView biometricSettingsLabel = findViewById(R.id.lbl_biometric_settings);
        TextView navigationSettingsLabel = findViewById(R.id.lbl_navigation_settings);
        toolbarTitle.setTypeface(semiBoldTypeface);
        lblDisplay.setTypeface(semiBoldTypeface);
        lblVehicle.setTypeface(semiBoldTypeface);
        biometricSettingsLabel.setTypeface(semiBoldTypeface);
        navigationSettingsLabel.setTypeface(semiBoldTypeface);
        // The biometric card's visibility follows whether the device reports a biometric feature.
        ViewUtils.visibility(findViewById(R.id.card_biometric_settings), BiometricHandler.hasBiometricFeature(getApplicationContext()));
        // The navigation card's visibility follows the negation of Utils.is247App, so
        // NavigationModeSettingsActivity can be reached from here only when that call returns
        // false.
        ViewUtils.visibility(findViewById(R.id.card_navigation_settings), !Utils.is247App());
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.img_back)
    void goBack() {
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.display_card_settings)
    void openDisplaySettings() {
        // The label names the menu entry in the analytics event; the four handlers send Display,
        // Vehicle, Biometric and Navigation.
        getCab9Analytics().logSettingsMenuSelectedEvent("Display");
        startActivity(new Intent(getApplicationContext(), DisplaySettingsActivity.class));
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.vehicle_settings_card)
    void openVehicleSettings() {
        getCab9Analytics().logSettingsMenuSelectedEvent("Vehicle");
        startActivity(new Intent(getApplicationContext(), VehicleSettingsActivity.class));
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.card_biometric_settings)
    void openBiometricSettings() {
        getCab9Analytics().logSettingsMenuSelectedEvent("Biometric");
        startActivity(new Intent(getApplicationContext(), BiometricSettingsActivity.class));
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.card_navigation_settings)
    void openNavigationSettings() {
        getCab9Analytics().logSettingsMenuSelectedEvent("Navigation");
        startActivity(new Intent(getApplicationContext(), NavigationModeSettingsActivity.class));
    }
}
