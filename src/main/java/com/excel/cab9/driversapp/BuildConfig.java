package com.excel.cab9.driversapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.androidApp.driverapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "herts";
  public static final String BUILD_VARIANT = "herts";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "6.9.4";
  public static final String CAB9_GO_WEB_URL = "https://go.taxiplatform.example";
  public static final String PAYMENT_WEB_URL = "https://payments.taxiplatform.example/register/";
  public static final String SUMUP_BASE_URL = "https://api.fenvevo.com/";
  public static final String ONBOARDING_URL = "";
}
