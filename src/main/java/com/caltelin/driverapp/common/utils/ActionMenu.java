/*
 * Fixed list of action-menu entries, each pairing a string resource id with a framework icon id
 * for the caller to resolve.
 */
package com.caltelin.driverapp.common.utils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.excel.cab9.driversapp.R;

/**
 * Entries of the action menu, in the order the menu lists them. Each carries the label and the
 * icon its row shows.
 */
public enum ActionMenu {
    /**
     * Declaration order is the menu order, so inserting a constant here moves the rows below it.
     */
    PROFILE(R.string.action_menu_profile, android.R.drawable.ic_menu_myplaces),
    HISTORY(R.string.action_menu_history, android.R.drawable.ic_menu_recent_history),
    SETTINGS(R.string.action_menu_settings, android.R.drawable.ic_menu_preferences),
    PAYMENTS(R.string.action_menu_payments, android.R.drawable.ic_menu_agenda),
    FEEDBACK(R.string.action_menu_feedback, android.R.drawable.ic_dialog_email),
    LOGOUT(R.string.action_menu_logout, android.R.drawable.ic_lock_power_off);

    /**
     * A resource id, not text; the caller resolves it with getString.
     */
    @StringRes
    public final int nameResId;
    /**
     * Taken from android.R, so the icon looks as the platform draws it.
     */
    @DrawableRes
    public final int iconResId;

    ActionMenu(@StringRes int nameResId, @DrawableRes int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }
}
