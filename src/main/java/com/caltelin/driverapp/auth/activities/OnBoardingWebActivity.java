package com.caltelin.driverapp.auth.activities;

import com.caltelin.driverapp.common.activities.BaseActivity;

/**
 * Web onboarding screen. Nothing in the app opens it; BaseActivity names it only to keep booking
 * offers off the screens a driver sees before logging in.
 */
public class OnBoardingWebActivity extends BaseActivity {
}
