/*
 * Static helpers for testing a string for null or empty, and for picking a localized count text
 * that uses its own string for zero.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;

import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

/**
 * String checks and quantity texts.
 */
public class StringUtils {

    /**
     * Private, so the class only serves its static methods.
     */
    private StringUtils() {
    }

    /**
     * A string of spaces is not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Picks the plural form of pluralsRes for quantity, with quantity as its format argument, e.g.
     * "1 min" or "5 mins". Zero has its own string, because English plural rules give zero the
     * "other" form.
     */
    public static String getQuantityText(Context context, @PluralsRes int pluralsRes, @StringRes int zeroStringRes, int quantity) {
        // Checked before the plurals lookup, so a quantity of 0 never reaches getQuantityString.
        if (quantity == 0) {
            return context.getString(zeroStringRes);
        }
        // The first quantity picks the plural form and the second fills the format, so 5 gives the
        // "other" form with 5 in it.
        return context.getResources().getQuantityString(pluralsRes, quantity, quantity);
    }
}
