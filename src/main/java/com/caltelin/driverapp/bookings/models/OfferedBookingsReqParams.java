/*
 * Carries the paging and date bounds that Gson writes as the request body for the bookings the
 * driver has bid on; it has setters only.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for one page of bookings the driver has bid on (the submitted tab). The dates are
 * "yyyy-MM-ddTHH:mm:ssZ" texts bounding the booked time.
 */
public class OfferedBookingsReqParams {

    /**
     * A primitive, so it is sent as 0 when never set.
     */
    @SerializedName("PageNumber")
    @Expose
    private int pageNumber;
    @SerializedName("Records")
    @Expose
    private int records;
    /**
     * Null when unset, and Gson omits null fields by default, so a bound that was never set is
     * left out of the body.
     */
    @SerializedName("StartDate")
    @Expose
    private String startDate;
    @SerializedName("EndDate")
    @Expose
    private String endDate;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
