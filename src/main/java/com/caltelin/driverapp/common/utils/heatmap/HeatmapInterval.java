/*
 * Fixed look-back windows for the demand heat map, each carrying its length in minutes.
 */
package com.caltelin.driverapp.common.utils.heatmap;

/**
 * Time windows the driver can pick for the demand heat map. minutes is sent to the heat map API
 * as the look-back period.
 */
public enum HeatmapInterval {
    INTERVAL_15_MINS(15),
    INTERVAL_30_MINS(30),
    INTERVAL_1_HR(60),
    INTERVAL_2_HRS(120);

    /**
     * Whole minutes, so INTERVAL_2_HRS gives 120.
     */
    public final int minutes;

    HeatmapInterval(int minutes) {
        this.minutes = minutes;
    }
}
