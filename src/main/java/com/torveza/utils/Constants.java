/*
 * Holds fixed web addresses and one identifier as public static constants shared across the app.
 * BASE_URL_API has a versioned path ending in a slash, so endpoint paths can be appended directly.
 * The socket and login bases are bare hosts.
 */
package com.torveza.utils;

public class Constants {
    public static final String ABOUT_URL = "https://operator.example/about/";
    public static final String PRIVACY_POLICY_URL = "https://operator.example/cookie-privacy-policy/";
    public static final String TERMS_CONDITIONS_URL = "https://operator.example/terms-and-conditions/";
    public static final String BASE_URL_API = "https://nodejs-api.taxiplatform.example/v1.1/";
    public static final String BASE_URL_SOCKET = "https://nodejs-api.taxiplatform.example";
    public static final String BASE_URL_LOGIN = "https://apim.taxiplatform.example";
    public static final String BASE_URL_DASHBOARD="https://chat.taxiplatform.example/driver-dashboard/index.html";
    public static final String BASE_URL_CHAT="https://chat.taxiplatform.example/driver/index.html";
    public static final String TENANT_ID = "00000000-0000-0000-0000-000000000000";

}
