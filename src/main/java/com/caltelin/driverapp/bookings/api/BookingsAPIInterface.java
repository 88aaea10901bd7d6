/*
 * Declares the Retrofit service for bookings, booking offers and the job pool. A Retrofit instance
 * turns each method into an HTTP request whose Call the caller must execute or enqueue, once per
 * Call object. Every method takes the whole Authorization header value, so the "Bearer " prefix
 * has to be on it already. @Path values are substituted into the URL, @Query values are appended
 * to it, and a null @Query string is left out. Map and model bodies are serialised by the
 * configured converter. Replies are a GenericBooleanResponse flag, a booking, a list of job pool
 * rows, or a bare price.
 */
package com.caltelin.driverapp.bookings.api;

import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.GenericBooleanResponse;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Booking, booking-offer and job-pool calls of the platform REST API. Paths are relative to the
 * API base, and every call takes the "Bearer <token>" header value. Error replies carry
 * {"message": ...}.
 */
public interface BookingsAPIInterface {

    // Booking offers; the body is {"offerId": ...}.
    @POST("booking-offers/read")
    Call<GenericBooleanResponse> bookingOfferRead(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    /**
     * Takes the same {"offerId": ...} body as bookingOfferRead.
     */
    @POST("booking-offers/accept")
    Call<GenericBooleanResponse> bookingOfferAccept(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    /**
     * Same body again; read, accept and reject differ only in their path.
     */
    @POST("booking-offers/reject")
    Call<GenericBooleanResponse> bookingOfferReject(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    // The body is {"bookingId": ...}.
    @POST("bookings/details")
    Call<BookingDetails> getBookingDetails(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    /**
     * The header is the only input.
     */
    @GET("bookings/upcoming")
    Call<List<BookingsResponse>> getUpcomingBookings(@Header("Authorization") String authorization);

    /**
     * Same shape as the upcoming list: the header only, with a list of BookingsResponse back.
     */
    @GET("bookings/history")
    Call<List<BookingsResponse>> getBookingHistory(@Header("Authorization") String authorization);

    // The body is {"status": "OnRoute" | "Arrived" | "InProgress" | "Completed"}.
    @PUT("bookings/{bookingId}/status")
    Call<GenericBooleanResponse> updateBookingStatus(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // The body is {"nextStop": <index of the stop now headed for>}.
    @PUT("bookings/{bookingId}/next-stop")
    Call<GenericBooleanResponse> updateBookingNextStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // The body is {"stop": <address or postcode>}; the platform finds the place and adds it before the drop-off.
    @POST("bookings/{bookingId}/stops")
    Call<GenericBooleanResponse> addBookingStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // The body is {"index": <stop after the pickup>, "stop": <address or postcode>}.
    @PUT("bookings/{bookingId}/stops")
    Call<GenericBooleanResponse> amendBookingStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // The body is {"latitude": <number>, "longitude": <number>}, where the ride ended.
    @POST("bookings/{bookingId}/complete-as-directed")
    Call<GenericBooleanResponse> completeAsDirectedBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // A street hail picked up where the driver is: {"PickupLatitude", "PickupLongitude"}, absent
    // when no fix is known. The reply is the new booking.
    @POST("bookings/flag-down")
    Call<BookingDetails> createFlagDownBooking(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    /**
     * The body is a FlagDownBookingParams model rather than a map. The reply is its own
     * FlagDownBookingComplete type, not the boolean wrapper.
     */
    @POST("bookings/{bookingId}/flag-down/complete")
    Call<FlagDownBookingComplete> completeFlagDownBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body FlagDownBookingParams body);

    // The body is {"actualCost": "<amount as typed>"}.
    @PUT("bookings/{bookingId}/flag-down/cost")
    Call<GenericBooleanResponse> updateFlagDownBookingCost(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // The body is {"waitingTime": "<minutes to add>"}; the reply is the booking with its new
    // waiting figures.
    @PUT("bookings/{bookingId}/waiting-time")
    Call<BookingDetails> updateWaitingTime(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * A POST with no body; the booking id in the path is the whole request.
     */
    @POST("bookings/{bookingId}/coa")
    Call<GenericBooleanResponse> bookingCOA(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    /**
     * No body; the path alone names both the booking and the action.
     */
    @POST("bookings/{bookingId}/hand-back")
    Call<GenericBooleanResponse> bookingHandBack(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    /**
     * No body, like the COA and hand-back calls.
     */
    @POST("bookings/{bookingId}/passenger-callback")
    Call<GenericBooleanResponse> requestPassengerCallback(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    // The body is {"latitude": "<text>", "longitude": "<text>"}; Success tells whether the ride may
    // start now.
    @POST("bookings/{bookingId}/can-start")
    Call<GenericBooleanResponse> checkDriverStart(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // One multipart part "signature", a PNG image.
    @Multipart
    @POST("bookings/{bookingId}/signature")
    Call<GenericBooleanResponse> updatePassengerSignature(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Part MultipartBody.Part signature);

    // The body is {"rating": <1 to 5>}.
    @POST("bookings/{bookingId}/rating")
    Call<GenericBooleanResponse> ratePassenger(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    // Job pool. Dates are "yyyy-MM-ddTHH:mm:ssZ" bounds of the booked time.
    @GET("job-pool")
    Call<List<JobPoolBidding>> getJobPoolBookings(@Header("Authorization") String authorization, @Query("pageNumber") int pageNumber, @Query("records") int records, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * POST rather than GET because the filters travel in an ArchivedBookingsReqParams body. The
     * reply has the same row type as the open pool.
     */
    @POST("job-pool/archived")
    Call<List<JobPoolBidding>> getArchivedBookings(@Header("Authorization") String authorization, @Body ArchivedBookingsReqParams body);

    /**
     * Same pattern as the archived list, with an OfferedBookingsReqParams body.
     */
    @POST("job-pool/offered")
    Call<List<JobPoolBidding>> getOfferedBookings(@Header("Authorization") String authorization, @Body OfferedBookingsReqParams body);

    /**
     * No parameters beyond the header.
     */
    @GET("job-pool/recent")
    Call<List<JobPoolBidding>> getRecentJobs(@Header("Authorization") String authorization);

    /**
     * Coordinates go as query parameters in Java's default double text, for example latitude=51.5.
     */
    @GET("job-pool/nearby")
    Call<List<JobPoolBidding>> getNearByJobs(@Header("Authorization") String authorization, @Query("latitude") double latitude, @Query("longitude") double longitude);

    // The body is {"amount": <number>}.
    @POST("job-pool/{bookingId}/bid")
    Call<GenericBooleanResponse> setBidOfferOnBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * No body; only the booking id in the path.
     */
    @POST("job-pool/{bookingId}/archive")
    Call<GenericBooleanResponse> setBookingAsArchive(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    // Success tells whether the booking is still open to bids.
    @GET("job-pool/{bookingId}/can-bid")
    Call<GenericBooleanResponse> checkBookingAvailableToBid(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    // The reply is the price as a bare JSON number.
    @GET("job-pool/{bookingId}/price")
    Call<Double> getBiddingBookingPrice(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);
}
