/*
 * Stand-in for com.fenvevo.merchant.reader.api.SumUpState of the card-reader SDK, which no
 * registry serves to this build. init() keeps the application context, which the SDK's own
 * helpers (util.Utils) use.
 */
package com.fenvevo.merchant.reader.api;

import android.content.Context;

public class SumUpState {

    private static Context appContext;

    private SumUpState() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Stand-in internal: the context given to init(). */
    public static Context getContext() {
        return appContext;
    }
}
