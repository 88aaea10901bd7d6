/*
 * Five fixed tabs, each with a lowercase string held in the public final field constant.
 */
package com.caltelin.driverapp.bookings.utils;

/**
 * The job pool tabs. constant is the tab's name as logged to analytics and passed to the job
 * details screen under "type".
 */
public enum JobPoolCategory {
    NEW("new"),
    ARCHIVED("archived"),
    BIDDED("bidded"),
    RECENT("recent"),
    NEARBY("nearby");

    public final String constant;

    JobPoolCategory(String constant) {
        this.constant = constant;
    }
}
