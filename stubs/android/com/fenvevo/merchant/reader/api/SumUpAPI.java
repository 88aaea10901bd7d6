/*
 * Stand-in for com.fenvevo.merchant.reader.api.SumUpAPI of the card-reader SDK, which no registry
 * serves to this build. The card reader is a device with sign-in and payment services; here it is
 * a plain stand-in. As in the SDK, login, checkout and settings open an SDK screen
 * (CardReaderActivity) with startActivityForResult, and the outcome comes back to the calling
 * activity's onActivityResult(requestCode, resultCode, data) with the Response extras below.
 * A login succeeds with the access token it is given. A checkout is declined (unpaid) unless a
 * test has called setCheckoutApprovedForTest(true).
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

public class SumUpAPI {

    /** Keys and result codes of the result intent's extras. */
    public static class Response {

        public static final String RESULT_CODE = "smp-result-code";
        public static final String MESSAGE = "smp-message";
        public static final String TX_CODE = "smp-tx-code";
        public static final String RECEIPT_SENT = "smp-receipt-sent";
        public static final String TX_INFO = "tx-info";

        public static class ResultCode {
            public static final int SUCCESSFUL = 1;
            public static final int ERROR_TRANSACTION_FAILED = 2;
            public static final int ERROR_INVALID_TOKEN = 5;
            public static final int ERROR_NOT_LOGGED_IN = 8;
            public static final int ERROR_INVALID_AFFILIATE_KEY = 10;
        }
    }

    /** The access token of the signed-in merchant; null while logged out. */
    static volatile String accessToken;

    /** Set only by tests: whether the card reader approves checkouts. */
    static volatile boolean approveCheckout;

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static void prepareForCheckout() {
        // The stand-in reader is always awake and connected, so there is nothing to prepare.
    }

    public static void logout() {
        accessToken = null;
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        Intent intent = new Intent(activity, CardReaderActivity.class)
                .putExtra(CardReaderActivity.EXTRA_ACTION, CardReaderActivity.ACTION_LOGIN)
                .putExtra(CardReaderActivity.EXTRA_AFFILIATE_KEY, login.affiliateKey)
                .putExtra(CardReaderActivity.EXTRA_ACCESS_TOKEN, login.accessToken);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        Intent intent = new Intent(activity, CardReaderActivity.class)
                .putExtra(CardReaderActivity.EXTRA_ACTION, CardReaderActivity.ACTION_CHECKOUT)
                .putExtra(CardReaderActivity.EXTRA_TOTAL, payment.total.toPlainString())
                .putExtra(CardReaderActivity.EXTRA_CURRENCY, payment.currency.name())
                .putExtra(CardReaderActivity.EXTRA_TITLE, payment.title);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPaymentSettingsActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CardReaderActivity.class)
                .putExtra(CardReaderActivity.EXTRA_ACTION, CardReaderActivity.ACTION_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

    /** For tests only: true makes the card reader approve the following checkouts. */
    public static void setCheckoutApprovedForTest(boolean approved) {
        approveCheckout = approved;
    }
}
