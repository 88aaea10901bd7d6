/*
 * Holds one booking as Gson maps it from JSON, with each field bound to the key named in its
 * @SerializedName. Because the class is Serializable, a whole instance can be written through Java
 * serialization. Plain getters and setters expose the fields. A few methods at the end work out
 * display text, flags and a tax-inclusive total from those fields each time they are called, and
 * store nothing. Every field is a boxed type or an object, so it is null when the JSON has no such
 * key, and callers must check for null before unboxing.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the lists and nested objects held in the fields. BookingStop,
 * FlightInfo, Passenger, Adjustment, BookingExtras and BookingTags must therefore be serializable
 * too, or writing an instance fails with NotSerializableException.
 */
public class BookingDetails implements Serializable {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("TenantId")
    @Expose
    private String tenantId;
    @SerializedName("LocalId")
    @Expose
    private Integer localId;
    @SerializedName("BookingStatus")
    @Expose
    private String bookingStatus;
    @SerializedName("PaymentMethod")
    @Expose
    private String paymentMethod;
    @SerializedName("BookedDateTime")
    @Expose
    private String bookedDateTime;
    @SerializedName("AsDirected")
    @Expose
    private Boolean asDirected;
    @SerializedName("EstimatedDistance")
    @Expose
    private Double estimatedDistance;
    @SerializedName("DriverNotes")
    @Expose
    private String driverNotes;
    @SerializedName("ActualCost")
    @Expose
    private Double actualCost;
    @SerializedName("DriverCommission")
    @Expose
    private Double driverCommission;
    @SerializedName("FlagDown")
    @Expose
    private Boolean flagDown;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("PassengerNotificationPhone")
    @Expose
    private String passengerNotificationPhone;
    @SerializedName("NextStop")
    @Expose
    private String nextStop;
    @SerializedName("JobClearDateTime")
    @Expose
    private String jobClearDateTime;
    @SerializedName("PassengerSignatureImageUrl")
    @Expose
    private String passengerSignatureImageUrl;
    @SerializedName("SignatureRequired")
    @Expose
    private Boolean signatureRequired;
    @SerializedName("BookingStops")
    @Expose
    private List<BookingStop> bookingStops = null;
    @SerializedName("FlightInfo")
    @Expose
    private FlightInfo flightInfo;
    @SerializedName("Passenger")
    @Expose
    private Passenger passenger;
    @SerializedName("IsBookingEnRouteAfterAccept")
    @Expose
    private Boolean isBookingEnRouteAfterAccept;
    @SerializedName("VehicleType")
    @Expose
    private String VehicleType;
    @SerializedName("DoesDriverHardAcknowledge")
    @Expose
    private Boolean DoesDriverHardAcknowledge;
    @SerializedName("DriverAck")
    @Expose
    private Boolean DriverAck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public Boolean getFlagDown() {
        return flagDown;
    }

    public void setFlagDown(Boolean flagDown) {
        this.flagDown = flagDown;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public void setPassengerNotificationPhone(String passengerNotificationPhone) {
        this.passengerNotificationPhone = passengerNotificationPhone;
    }

    public String getNextStop() {
        return nextStop;
    }

    public void setNextStop(String nextStop) {
        this.nextStop = nextStop;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(String jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public void setPassengerSignatureImageUrl(String passengerSignatureImageUrl) {
        this.passengerSignatureImageUrl = passengerSignatureImageUrl;
    }

    public Boolean getSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(Boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    public Boolean getBookingEnRouteAfterAccept() {
        return isBookingEnRouteAfterAccept;
    }

    public void setBookingEnRouteAfterAccept(Boolean bookingEnRouteAfterAccept) {
        isBookingEnRouteAfterAccept = bookingEnRouteAfterAccept;
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }

    public Boolean getDoesDriverHardAcknowledge() {
        return DoesDriverHardAcknowledge;
    }

    public void setDoesDriverHardAcknowledge(Boolean doesDriverHardAcknowledge) {
        DoesDriverHardAcknowledge = doesDriverHardAcknowledge;
    }

    public Boolean getDriverAck() {
        return DriverAck;
    }

    public void setDriverAck(Boolean driverAck) {
        DriverAck = driverAck;
    }

    @SerializedName("WaitingCost")
    @Expose
    private Float WaitingCost;

    @SerializedName("Bax")
    @Expose
    private Integer Bax;

    @SerializedName("Pax")
    @Expose
    private Integer Pax;


    public Float getWaitingCost() {
        return WaitingCost;
    }

    public Integer getBax() {
        return Bax;
    }

    public void setBax(Integer bax) {
        Bax = bax;
    }

    public Integer getPax() {
        return Pax;
    }

    public void setPax(Integer pax) {
        Pax = pax;
    }

    public void setWaitingCost(Float waitingCost) {
        WaitingCost = waitingCost;
    }

    @SerializedName("WaitingTime")
    @Expose
    private Integer WaitingTime;

    public Integer getWaitingTime() {
        return WaitingTime;
    }

    public void setWaitingTime(Integer waitingTime) {
        WaitingTime = waitingTime;
    }

    @SerializedName("ClientName")
    @Expose
    private String ClientName;

    @SerializedName("ClientId")
    @Expose
    private String ClientId;

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    @SerializedName("Adjustments")
    @Expose
    private List<Adjustment> adjustments = null;

    public List<Adjustment> getAdjustments() {
        return adjustments;
    }

    public void setAdjustments(List<Adjustment> adjustments) {
        this.adjustments = adjustments;
    }

    @SerializedName("WaitingTotal")
    @Expose
    private Double WaitingTotal;

    public Double getWaitingTotal() {
        return WaitingTotal;
    }

    public void setWaitingTotal(Double waitingTotal) {
        WaitingTotal = waitingTotal;
    }

    @SerializedName("Extras")
    @Expose
    private List<BookingExtras> extras = null;

    public List<BookingExtras> getExtras() {
        return extras;
    }

    public void setExtras(List<BookingExtras> extras) {
        this.extras = extras;
    }

    @SerializedName("BookingTags")
    @Expose
    private List<BookingTags> BookingTags = null;

    public List<BookingTags> getBookingTags() {
        return BookingTags;
    }

    public void setBookingTags(List<BookingTags> bookingTags) {
        BookingTags = bookingTags;
    }

    @SerializedName("TaxAmount")
    @Expose
    private Double TaxAmount;

    public void setTaxAmount(Double taxAmount) {
        TaxAmount = taxAmount;
    }

    public Double getTaxAmount() {
        return TaxAmount;
    }

    @SerializedName("WaitingTax")
    @Expose
    private Double WaitingTax;

    public void setWaitingTax(Double waitingTax) {
        WaitingTax = waitingTax;
    }

    public Double getWaitingTax() {
        return WaitingTax;
    }

    @SerializedName("CardPaymentStatus")
    @Expose
    private String CardPaymentStatus;


    public String getCardPaymentStatus() {
        return CardPaymentStatus;
    }

    public void setCardPaymentStatus(String cardPaymentStatus) {
        CardPaymentStatus = cardPaymentStatus;
    }

    @SerializedName("WaitingTimeInSeconds")
    @Expose
    private Integer WaitingTimeInSeconds;

    public Integer getWaitingTimeInSeconds() {
        return WaitingTimeInSeconds;
    }

    public void setWaitingTimeInSeconds(Integer waitingTimeInSeconds) {
        WaitingTimeInSeconds = waitingTimeInSeconds;
    }

    @SerializedName("EstimatedDuration")
    @Expose
    private String EstimatedDuration;

    public String getEstimatedDuration() {
        return EstimatedDuration;
    }

    public void setEstimatedDuration(String estimatedDuration) {
        EstimatedDuration = estimatedDuration;
    }

    /**
     * Adds the fare and its tax, every adjustment and extra with its tax, and the waiting charge
     * with its tax. An adjustment or extra with no amount adds nothing, as on the signature
     * screen. The first addition unboxes ActualCost and TaxAmount, so both must be non-null or
     * this throws NullPointerException. Example: cost 20.0 and tax 4.0, one adjustment of 2.0 +
     * 0.4, and waiting of 3.0 + 0.6 give 30.0.
     */
    public Double getTotalAmountWithTaxes() {
        // The sum starts from the fare and its tax. Each += below unboxes the total, adds to it
        // and boxes the result into a new Double.
        Double totalAmount = getActualCost() + getTaxAmount();

        // A null list and an empty list both add nothing.
        if (getAdjustments() != null && !getAdjustments().isEmpty()) {
            for (Adjustment adjustment : getAdjustments()) {
                // An entry whose amount is null is skipped whole, so its tax is not added either.
                if (adjustment.getAmount() != null) {
                    totalAmount += (adjustment.getAmount() + adjustment.getTaxAmount());
                }
            }
        }
        if (getExtras() != null && !getExtras().isEmpty()) {
            for (BookingExtras extras : getExtras()) {
                // Same rule as for adjustments: an extra with a null amount contributes neither
                // its amount nor its tax.
                if (extras.getAmount() != null) {
                    totalAmount += (extras.getAmount() + extras.getTaxAmount());
                }
            }
        }

        // WaitingTax is unboxed whenever WaitingTotal is present, so the two must be set together.
        // For example, a total of 3.0 with a tax of 0.6 adds 3.6.
        if (getWaitingTotal() != null) {
            totalAmount += getWaitingTotal() + getWaitingTax();
        }

        return totalAmount;
    }

    /**
     * Shows WaitingTime as a minutes:seconds counter with the seconds fixed at 00. For example, 5
     * gives "05:00", and 125 gives "125:00" because %02d only pads and never truncates. A null,
     * zero or negative value gives "00:00".
     */
    public String getWaitTimeAsMinuteCounter() {
        if (getWaitingTime() != null && getWaitingTime() > 0) {
            return String.format("%02d", getWaitingTime()) + ":00";
        } else {
            return "00:00";
        }
    }

    /**
     * Returns an empty string rather than null when no passenger is attached, so callers can
     * display or concatenate the result without a null check.
     */
    public String getPassengerName() {
        if (getPassenger() != null) {
            return getPassenger().getFullName();
        }
        return "";
    }

    /**
     * Null-safe. "success", "Success" and "SUCCESS" all give true; any other text, or null, gives
     * false.
     */
    public boolean isPaymentCompleted() {
        return (CardPaymentStatus != null) && CardPaymentStatus.equalsIgnoreCase("success");
    }

    /**
     * An exact, case-sensitive match: "Cash" and "Card" give true, while "card", "CASH", null or
     * any other method give false.
     */
    public boolean isEligibleForSumUpPayment() {
        return paymentMethod != null && (paymentMethod.equals("Cash") || paymentMethod.equals("Card"));
    }

}
