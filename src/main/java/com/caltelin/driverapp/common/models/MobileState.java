/*
 * Gson model of one mobile-state reply. It holds status strings, the nested shift, booking and
 * payment-account objects, and a set of boolean permission flags. CommonPresenter stores the
 * parsed object and copies the two offer-display flags into SessionManager; other code reads the
 * stored copy through ApplicationClass. The nested objects are null when the server sends none, so
 * readers must check them before use.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The driver's state as the server holds it: status, current shift and booking, tenant and driver
 * permissions and the SumUp set-up. CommonPresenter stores the latest one in ApplicationClass.
 * The permission flags are primitives, so a flag the server leaves out reads as false.
 */
public class MobileState implements Serializable {

    /**
     * One of "Offline", "OnBreak", "Available", "OnJob" or "Clearing".
     */
    @SerializedName("DriverStatus")
    @Expose
    private String driverStatus;
    /**
     * Null when the reply has no CurrentShift.
     */
    @SerializedName("CurrentShift")
    @Expose
    private CurrentShift currentShift;
    /**
     * Null when the reply has no CurrentBooking.
     */
    @SerializedName("CurrentBooking")
    @Expose
    private CurrentBooking currentBooking;
    @SerializedName("TenantFlagDownConfig")
    @Expose
    private boolean tenantFlagDownConfig;
    @SerializedName("IsDriverOnAllocationBreak")
    @Expose
    private boolean driverOnAllocationBreak;
    /**
     * Null when the reply has no SumupDetails.
     */
    @SerializedName("SumupDetails")
    @Expose
    private SumupDetails sumupDetails;
    /**
     * "Driver", "Company" or "None".
     */
    @SerializedName("SumupMode")
    @Expose
    private String sumupMode;
    @SerializedName("CanDriverHandback")
    @Expose
    private boolean canDriverHandback;
    @SerializedName("CanDriverAmendStops")
    @Expose
    private boolean canDriverAmendStops;
    @SerializedName("CanDriverCOA")
    @Expose
    private boolean canDriverCOA;
    /**
     * Boxed, because callers tell "not sent" (null) apart from false.
     */
    @SerializedName("DriverConnect")
    @Expose
    private Boolean driverConnect;
    @SerializedName("CanDriverStartWaiting")
    @Expose
    private boolean canDriverStartWaiting;
    @SerializedName("ShowEstimatedCommissionOnOffer")
    @Expose
    private boolean showEstimatedCommissionOnOffer;
    @SerializedName("ShowDestinationOnOffer")
    @Expose
    private boolean showDestinationOnOffer;

    /**
     * Null when the reply leaves it out. Compare with equals against the exact strings, as
     * ServiceRunningCheckReceiver does with "Offline".
     */
    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public CurrentShift getCurrentShift() {
        return currentShift;
    }

    public void setCurrentShift(CurrentShift currentShift) {
        this.currentShift = currentShift;
    }

    public CurrentBooking getCurrentBooking() {
        return currentBooking;
    }

    /**
     * Also called with a CurrentBooking built from BookingDetails when the stored state is patched
     * locally before the next fetch.
     */
    public void setCurrentBooking(CurrentBooking currentBooking) {
        this.currentBooking = currentBooking;
    }

    public boolean getTenantFlagDownConfig() {
        return tenantFlagDownConfig;
    }

    public void setTenantFlagDownConfig(boolean tenantFlagDownConfig) {
        this.tenantFlagDownConfig = tenantFlagDownConfig;
    }

    public boolean isDriverOnAllocationBreak() {
        return driverOnAllocationBreak;
    }

    public void setDriverOnAllocationBreak(boolean driverOnAllocationBreak) {
        this.driverOnAllocationBreak = driverOnAllocationBreak;
    }

    public SumupDetails getSumupDetails() {
        return sumupDetails;
    }

    public void setSumupDetails(SumupDetails sumupDetails) {
        this.sumupDetails = sumupDetails;
    }

    public String getSumupMode() {
        return sumupMode;
    }

    public void setSumupMode(String sumupMode) {
        this.sumupMode = sumupMode;
    }

    public boolean getCanDriverHandback() {
        return canDriverHandback;
    }

    public void setCanDriverHandback(boolean canDriverHandback) {
        this.canDriverHandback = canDriverHandback;
    }

    public boolean getCanDriverAmendStops() {
        return canDriverAmendStops;
    }

    public void setCanDriverAmendStops(boolean canDriverAmendStops) {
        this.canDriverAmendStops = canDriverAmendStops;
    }

    public boolean getCanDriverCOA() {
        return canDriverCOA;
    }

    public void setCanDriverCOA(boolean canDriverCOA) {
        this.canDriverCOA = canDriverCOA;
    }

    /**
     * Unboxing this straight into a boolean throws NullPointerException when the server sent
     * nothing.
     */
    public Boolean getDriverConnect() {
        return driverConnect;
    }

    public void setDriverConnect(Boolean driverConnect) {
        this.driverConnect = driverConnect;
    }

    public boolean getCanDriverStartWaiting() {
        return canDriverStartWaiting;
    }

    public void setCanDriverStartWaiting(boolean canDriverStartWaiting) {
        this.canDriverStartWaiting = canDriverStartWaiting;
    }

    /**
     * CommonPresenter copies this into SessionManager on every successful fetch that has a body,
     * so the session value follows the latest state.
     */
    public boolean getShowEstimatedCommissionOnOffer() {
        return showEstimatedCommissionOnOffer;
    }

    public void setShowEstimatedCommissionOnOffer(boolean showEstimatedCommissionOnOffer) {
        this.showEstimatedCommissionOnOffer = showEstimatedCommissionOnOffer;
    }

    /**
     * Copied into SessionManager together with the commission flag, under the same conditions.
     */
    public boolean getShowDestinationOnOffer() {
        return showDestinationOnOffer;
    }

    public void setShowDestinationOnOffer(boolean showDestinationOnOffer) {
        this.showDestinationOnOffer = showDestinationOnOffer;
    }
}
