/*
 * Stand-in for the screens of the card-reader SDK (login, checkout on the reader, reader
 * settings), which no registry serves to this build. It shows nothing: it answers the request at
 * once with the SDK's result extras and finishes, so the result reaches the calling activity's
 * onActivityResult. Must be declared in the manifest (exported false, Theme.NoDisplay).
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.reader.api.SumUpAPI.Response;
import com.fenvevo.merchant.reader.api.SumUpAPI.Response.ResultCode;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class CardReaderActivity extends Activity {

    static final String EXTRA_ACTION = "stand-in-action";
    static final String EXTRA_AFFILIATE_KEY = "stand-in-affiliate-key";
    static final String EXTRA_ACCESS_TOKEN = "stand-in-access-token";
    static final String EXTRA_TOTAL = "stand-in-total";
    static final String EXTRA_CURRENCY = "stand-in-currency";
    static final String EXTRA_TITLE = "stand-in-title";

    static final String ACTION_LOGIN = "login";
    static final String ACTION_CHECKOUT = "checkout";
    static final String ACTION_SETTINGS = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getStringExtra(EXTRA_ACTION);
        Intent result;
        if (ACTION_LOGIN.equals(action)) {
            result = login(request.getStringExtra(EXTRA_AFFILIATE_KEY), request.getStringExtra(EXTRA_ACCESS_TOKEN));
        } else if (ACTION_CHECKOUT.equals(action)) {
            result = checkout(new BigDecimal(request.getStringExtra(EXTRA_TOTAL)), request.getStringExtra(EXTRA_CURRENCY));
        } else {
            // Any other action, null included, is answered as settings from the sign-in state
            // alone, success or not-logged-in; the SDK's settings screen is where a reader is set
            // up.
            result = SumUpAPI.isLoggedIn()
                    ? answer(ResultCode.SUCCESSFUL, "Card reader settings closed")
                    : answer(ResultCode.ERROR_NOT_LOGGED_IN, "Not logged in");
        }
        boolean successful = result.getIntExtra(Response.RESULT_CODE, 0) == ResultCode.SUCCESSFUL;
        setResult(successful ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    /** Signs the merchant in with the given token, which then stays valid until logout. */
    private static Intent login(String affiliateKey, String accessToken) {
        if (affiliateKey == null || affiliateKey.isEmpty()) {
            return answer(ResultCode.ERROR_INVALID_AFFILIATE_KEY, "Invalid affiliate key");
        }
        if (accessToken == null || accessToken.isEmpty()) {
            return answer(ResultCode.ERROR_INVALID_TOKEN, "Invalid access token");
        }
        SumUpAPI.accessToken = accessToken;
        return answer(ResultCode.SUCCESSFUL, "Logged in");
    }

    /**
     * Charges the card on the reader: approved only when a test has set it, otherwise declined.
     * Both outcomes carry the transaction, as the SDK reports a transaction that was attempted.
     */
    private static Intent checkout(BigDecimal total, String currency) {
        if (!SumUpAPI.isLoggedIn()) {
            return answer(ResultCode.ERROR_NOT_LOGGED_IN, "Not logged in");
        }
        boolean approved = SumUpAPI.approveCheckout;
        // The transaction code is made up here, TX plus ten upper-case hex characters of a random
        // UUID, where the SDK reports the code that its payment service gave the transaction.
        String transactionCode = "TX" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
        TransactionInfo info = new TransactionInfo(transactionCode, approved ? "SUCCESSFUL" : "FAILED",
                total.setScale(2, RoundingMode.HALF_UP), currency);
        Intent result = approved
                ? answer(ResultCode.SUCCESSFUL, "Transaction successful")
                : answer(ResultCode.ERROR_TRANSACTION_FAILED, "Transaction declined");
        return result.putExtra(Response.TX_INFO, info)
                .putExtra(Response.TX_CODE, transactionCode)
                .putExtra(Response.RECEIPT_SENT, false);
    }

    private static Intent answer(int resultCode, String message) {
        return new Intent()
                .putExtra(Response.RESULT_CODE, resultCode)
                .putExtra(Response.MESSAGE, message);
    }
}
