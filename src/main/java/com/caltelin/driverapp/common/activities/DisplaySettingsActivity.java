/*
 * Reads the stored theme once to pre-select a radio button, then on each later change writes the
 * preference and switches AppCompat's night mode. The three stored strings map one-to-one to
 * MODE_NIGHT_NO, MODE_NIGHT_YES and MODE_NIGHT_FOLLOW_SYSTEM.
 */
package com.caltelin.driverapp.common.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

/**
 * Display settings: the app theme. The choice is stored as "app_theme" ("light", "dark" or
 * "auto"), the values SplashScreenActivity and the map and web screens read, and applied at once.
 */
public class DisplaySettingsActivity extends BaseActivity {

    private SharedPreferencesRepository mPreferencesRepo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_settings);
        // Same font scale handling as the splash screen.
        UIStyleUtils.adjustFontScale(this, new Configuration(getResources().getConfiguration()));
        // The repository comes from the application instance, the same source the other screens
        // use for their preferences.
        mPreferencesRepo = getApplicationInstance().getSharedPrefsInstance();

        RadioGroup radioGroupTheme = findViewById(R.id.radio_group_theme);
        // Any value other than "dark" or "auto", including an unknown one, pre-selects light,
        // matching the fallback in the listener below.
        switch (mPreferencesRepo.getStringValue("app_theme")) {
            case "dark":
                radioGroupTheme.check(R.id.radio_theme_dark);
                break;
            case "auto":
                radioGroupTheme.check(R.id.radio_theme_auto);
                break;
            default:
                radioGroupTheme.check(R.id.radio_theme_light);
                break;
        }
        // Set after the initial check, so opening the screen stores nothing.
        radioGroupTheme.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_theme_dark) {
                applyTheme("dark", AppCompatDelegate.MODE_NIGHT_YES);
            } else if (checkedId == R.id.radio_theme_auto) {
                applyTheme("auto", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else {
                // The else branch also takes any id that is neither dark nor auto, so light is the
                // fallback on both the reading and the writing side.
                applyTheme("light", AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
    }

    /**
     * The preference is written before the night mode changes, because the change recreates the
     * open screens and they read the preference again.
     */
    private void applyTheme(String appTheme, int nightMode) {
        mPreferencesRepo.setStringValue("app_theme", appTheme);
        // setDefaultNightMode applies to the whole app, not only to this screen.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
