/*
 * Timber calls isLoggable first, and only lines that pass reach log, which splits them into
 * Logcat-sized pieces.
 */
package com.caltelin.driverapp.common.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timber.log.Timber;

/**
 * The only Timber tree the app plants. Verbose and debug lines (location fixes every few seconds,
 * flow traces) are dropped; info and above go to Logcat, because the code logs most caught
 * exceptions with Timber.i.
 */
public class ReleaseTree extends Timber.Tree {

    /**
     * Logcat truncates longer entries, so longer messages are written in pieces of this size.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    @Override
    protected boolean isLoggable(@Nullable String tag, int priority) {
        // Drops VERBOSE and DEBUG; INFO, WARN, ERROR and ASSERT pass.
        return priority >= Log.INFO;
    }

    @Override
    protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t) {
        // Timber has already appended the stack trace of t to message.
        for (int start = 0; start < message.length(); start += MAX_LOG_LENGTH) {
            int end = Math.min(message.length(), start + MAX_LOG_LENGTH);
            // Every piece keeps the original priority and tag.
            Log.println(priority, tag, message.substring(start, end));
        }
    }
}
