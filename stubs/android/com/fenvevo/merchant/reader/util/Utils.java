/*
 * Stand-in for com.fenvevo.merchant.reader.util.Utils of the card-reader SDK, which no registry
 * serves to this build. Only the member the app calls: getString() looks a string up in the
 * context given to SumUpState.init, so it works with the app's own string ids.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.api.SumUpState;

public class Utils {

    private Utils() {
    }

    public static String getString(int resId) {
        return SumUpState.getContext().getString(resId);
    }
}
