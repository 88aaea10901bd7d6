/*
 * Supplies a RecyclerView with one card per booking, showing pickup time and date, commission,
 * vehicle type, first and last stop, a count of extra stops, and icons for notes, flight and tags.
 * onCreateViewHolder inflates the row layout, and the ViewHolder fills its view fields through
 * ButterKnife. onBindViewHolder tags the row, clears old listeners, shows or hides the start
 * button by list type, applies fonts and then calls setUpData. setUpData fills the views and
 * builds one RideFlowDetails per bind, which both click listeners share. A start click marks that
 * object "OnRoute", stores it on the application object, then notifies eventListener; a card click
 * only notifies eventListener.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class BookingsRecyclerAdapter extends RecyclerView.Adapter<BookingsRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list object is kept, not copied. getItemCount and onBindViewHolder both read
     * it, so the caller must notify the adapter after changing it.
     */
    private final List<BookingsResponse> upcomingBookingsList;
    /**
     * Only the exact value "history" hides the start button; null or any other value shows it.
     */
    private final String listType; //holds name of current list, to decide state of button, to be displayed
    /**
     * The application object serves two purposes here: it supplies string resources, and it
     * receives the RideFlowDetails when the start button is clicked.
     */
    private final ApplicationClass context;
    private final eventListener eventListener;
    final private Typeface regTypeFace;
    final private Typeface boldTypeFace;
    final private Typeface mediumTypeFace;
    final private Typeface semiBoldTypeFace;

    public BookingsRecyclerAdapter(ApplicationClass context, List<BookingsResponse> upcomingBookingsList, eventListener eventListener, String listType) {
        this.context = context;
        this.upcomingBookingsList = upcomingBookingsList;
        this.listType = listType;
        this.eventListener = eventListener;
        // The four typefaces are loaded once per adapter and reused on every bind, rather than
        // being loaded for each row.
        regTypeFace = UIStyleUtils.setRegularFontType(context);
        boldTypeFace = UIStyleUtils.setBoldFontType(context);
        mediumTypeFace = UIStyleUtils.setMediumFontType(context);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(context);
    }

    @Override
    public BookingsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the layout params of the item's root be built.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_list_recycler_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The tag is set before the try, so the row carries its booking even if the binding below
        // throws. The previous booking's listeners go too: setUpData sets them last, so a bind that
        // throws leaves the row's buttons doing nothing.
        holder.itemView.setTag(upcomingBookingsList.get(position));
        holder.btnStartRide.setOnClickListener(null);
        holder.cardView.setOnClickListener(null);

        try {

            final BookingsResponse bookings = this.upcomingBookingsList.get(position);

            /* Setting visibility on buttons*/
            if (listType != null && listType.equals("history")) {
                // Visibility is set in both branches because a recycled holder keeps the state
                // left by the booking it showed before.
                holder.btnStartRide.setVisibility(View.GONE);
            } else {
                holder.btnStartRide.setVisibility(View.VISIBLE);
            }

            /*Setting font type faces for the text views*/
            setUpTypeface(holder);

            /*Setting up data on views*/
            setUpData(holder, bookings);

        } catch (Exception e) {

            // The exception is logged as a warning and swallowed, so one bad booking does not stop
            // the rest of the list from drawing.
            Timber.w(e);
        }
    }

    /**
     * to setup font type faces
     */
    void setUpTypeface(ViewHolder holder) {

        holder.txtUpcomingBookingPickupTime.setTypeface(this.boldTypeFace);
        holder.txtUpcomingBookingPickupDate.setTypeface(this.boldTypeFace);
        holder.txtUpcomingBookingCommission.setTypeface(this.boldTypeFace);
        holder.lblUpcomingBookingCommission.setTypeface(this.boldTypeFace);
        holder.txtUpcomingBookingSource.setTypeface(this.mediumTypeFace);
        holder.txtUpcomingBookingDestination.setTypeface(this.mediumTypeFace);
        holder.txtUpcomingBookingSourcePostcode.setTypeface(this.regTypeFace);
        holder.txtUpcomingBookingDestinationPostcode.setTypeface(this.regTypeFace);
        holder.btnStartRide.setTypeface(this.mediumTypeFace);
        holder.txtFlightNo.setTypeface(this.mediumTypeFace);
        holder.txtStopsCount.setTypeface(this.semiBoldTypeFace);
    }

    /**
     * to show and bind data to views
     */
    void setUpData(ViewHolder holder, final BookingsResponse bookings) {

        try {
            holder.txtUpcomingBookingPickupTime.setText(FunctionUtils
                    .getInstance()
                    .getDateAndTimeFromTimeStamp(bookings.getBookedDateTime(), true));

            String bookedDateTime = bookings.getBookedDateTime();
            // The booked time must match this pattern exactly. Otherwise parse throws
            // ParseException, the catch at the end of the method logs it, and every later step is
            // skipped, including the click listeners.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date bookedDate = inputFormat.parse(bookedDateTime);
            String today_or_tomorrow = FunctionUtils.getTodayOrTomorrow(bookedDate);
            // Any non-empty result from getTodayOrTomorrow is shown as is. An empty result falls
            // back to the booked date formatted as two-digit day, month and year separated by
            // dots.
            if (today_or_tomorrow.equals("")) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy");
                String date = outputFormat.format(bookedDate);
                holder.txtUpcomingBookingPickupDate.setText(date);
            } else {
                holder.txtUpcomingBookingPickupDate.setText(today_or_tomorrow);
            }

            if (bookings.getDriverCommission() != null) {
                double amount = bookings.getDriverCommission();
                // "%.2f" rounds to two decimals: 12.5 becomes "12.50" and 7.456 becomes "7.46".
                // The currency symbol comes from a string resource placed in front of the number.
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", amount));
            } else {
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.not_available));
            }

            if (bookings.getVehicleType() != null) {
                holder.lblUpcomingBookingCommission.setText(bookings.getVehicleType());
            }


            if (bookings.getBookingStops() != null) {


                // The source is taken from the first stop and the destination from the last one.
                // With three stops, destination_stop_index is 2 and the stop count reads "+ 1".
                if (bookings.getBookingStops().size() > 1) {
                    //two or more stops available
                    int destination_stop_index = bookings.getBookingStops().size() - 1;
                    // The source text is chosen in this order: address1 if it is non-blank after
                    // trimming, then the part of the stop summary before its first comma, then the
                    // "not available" string. For example, address1 "  " with summary "10 High St,
                    // Town" gives "10 High St".
                    if (bookings.getBookingStops().get(0).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                                holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }

                    // The same three-step fallback is applied to the last stop, filling the
                    // destination view.
                    if (bookings.getBookingStops().get(destination_stop_index).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(destination_stop_index).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingDestination.setText(bookings.getBookingStops().get(destination_stop_index).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(destination_stop_index).getStopSummary() != null) {
                                holder.txtUpcomingBookingDestination.setText(bookings.getBookingStops().get(destination_stop_index).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(destination_stop_index).getStopSummary() != null) {
                            holder.txtUpcomingBookingDestination.setText(bookings.getBookingStops().get(destination_stop_index).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                        }
                    }

                    // Only the stops between the two ends are counted, as the size minus 2: five
                    // stops show "+ 3". With exactly two stops the count view is hidden.
                    if (bookings.getBookingStops().size() > 2) {
                        int stop_size = bookings.getBookingStops().size();
                        holder.txtStopsCount.setVisibility(View.VISIBLE);
                        holder.txtStopsCount.setText("+ " + (stop_size - 2));
                    } else {
                        holder.txtStopsCount.setVisibility(View.GONE);
                    }

                    // A postcode view is shown for any non-null postcode, including an empty one,
                    // and is hidden only when the postcode is null.
                    if (bookings.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(bookings.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }

                    if (bookings.getBookingStops().get(destination_stop_index).getPostcode() != null) {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingDestinationPostcode.setText(bookings.getBookingStops().get(destination_stop_index).getPostcode());
                    } else {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    }

                } else {

                    //has single stop

                    holder.txtStopsCount.setVisibility(View.GONE);
                    // With one stop there is no destination stop, so the destination postcode is
                    // hidden. The destination text is either the "as directed" label or "not
                    // available".
                    holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    if (bookings.getAsDirected()) {
                        holder.txtUpcomingBookingDestination.setText(context.getString(R.string.label_as_directed));
                    } else {
                        holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                    }

                    // This is the same source fallback as in the multi-stop branch, applied to the
                    // only stop.
                    if (bookings.getBookingStops().get(0).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                                holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }

                    if (bookings.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(bookings.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }

                }

            }

            // The notes icon appears for any non-null notes value, even an empty string.
            if (bookings.getDriverNotes() != null) {
                holder.imgNotes.setVisibility(View.VISIBLE);
            } else {
                holder.imgNotes.setVisibility(View.GONE);
            }

            // The whole flight layout is shown or hidden together. Only the flight number text is
            // set from the flight info.
            if (bookings.getFlightInfo() != null) {
                holder.flightInfoLayout.setVisibility(View.VISIBLE);
                holder.txtFlightNo.setText(bookings.getFlightInfo().getFlightNumber());
            } else {
                holder.flightInfoLayout.setVisibility(View.GONE);
            }

            /* Showing the tags icon only when the booking has tags */
            if (bookings.getBookingTags() != null && bookings.getBookingTags().size() > 0) {
                // The tags icon needs a non-null list with at least one entry; both null and empty
                // hide it.
                holder.imgTags.setVisibility(View.VISIBLE);
            } else {
                holder.imgTags.setVisibility(View.GONE);
            }

            // One object is built per bind and captured by both listeners. A status change made by
            // a start click is therefore still present if the same row's card is clicked later,
            // until the row is bound again.
            final RideFlowDetails rideDetails = new RideFlowDetails();
            rideDetails.setId(bookings.getId());
            rideDetails.setActualCost(bookings.getActualCost());
            rideDetails.setAsDirected(bookings.getAsDirected());
            rideDetails.setBookedDateTime(bookings.getBookedDateTime());
            rideDetails.setBookingStatus(bookings.getBookingStatus());
            rideDetails.setBookingStops(bookings.getBookingStops());
            rideDetails.setDriverNotes(bookings.getDriverNotes());
            rideDetails.setDriverCommission(bookings.getDriverCommission());
            rideDetails.setEstimatedDistance(bookings.getEstimatedDistance());
            rideDetails.setFlightInfo(bookings.getFlightInfo());
            rideDetails.setImageUrl(bookings.getImageUrl());
            rideDetails.setJobClearDateTime(bookings.getJobClearDateTime());
            rideDetails.setLocalId(bookings.getLocalId());
            rideDetails.setSignatureRequired(bookings.getSignatureRequired());
            rideDetails.setPaymentMethod(bookings.getPaymentMethod());
            rideDetails.setTenantId(bookings.getTenantId());
            rideDetails.setBookingTags(bookings.getBookingTags());
            rideDetails.setPassengerSignatureImageUrl(bookings.getPassengerSignatureImageUrl());

            holder.btnStartRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status is changed and the object stored on the application object before
                    // the listener runs, so the listener sees both the new status and the stored
                    // ride.
                    rideDetails.setBookingStatus("OnRoute");
                    context.setRideFlowDetails(rideDetails);
                    eventListener.onStartButtonClick(bookings.getId(), rideDetails);
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not at bind time, because rows
                    // can move after binding. It can be RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    eventListener.onShowBookingDetail(rideDetails, holder.getAdapterPosition(), listType);

                }
            });

        } catch (Exception e) {
            // This is an info-level log. A throw at any step skips all the steps after it, so the
            // listeners are attached only after every view has been filled.
            Timber.i(e);
        }

    }


    @Override
    public int getItemCount() {
        // This count must match the list that onBindViewHolder reads by position; otherwise
        // get(position) can go out of range.
        return upcomingBookingsList.size(); // number of items in the data set held by the adapter
    }

    /**
     * These are callbacks for the screen that owns the list, and they are called only from the two
     * click listeners set in setUpData.
     */
    public interface eventListener {
        /**
         * rideID is the booking's id, and rideFlowDetails already carries the "OnRoute" status
         * when this is called.
         */
        void onStartButtonClick(String rideID, RideFlowDetails rideFlowDetails);

        /**
         * listType is passed back unchanged, so the receiver can tell which list the click came
         * from.
         */
        void onShowBookingDetail(RideFlowDetails ride, int latestPosition, String listType);
    }

    /**
     * Holds the views of one row. Its fields are package-private so the matching _ViewBinding
     * class can assign and clear them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_upcoming_booking_pickup_time)
        TextView txtUpcomingBookingPickupTime;
        @BindView(R.id.txt_upcoming_booking_pickup_date)
        TextView txtUpcomingBookingPickupDate;
        @BindView(R.id.flight_info_layout)
        LinearLayout flightInfoLayout;
        @BindView(R.id.img_flight)
        ImageView imgFlight;
        @BindView(R.id.txt_flight_no)
        TextView txtFlightNo;
        @BindView(R.id.img_notes)
        ImageView imgNotes;
        @BindView(R.id.txt_upcoming_booking_commission)
        TextView txtUpcomingBookingCommission;
        @BindView(R.id.lbl_upcoming_booking_commission)
        TextView lblUpcomingBookingCommission;
        @BindView(R.id.txt_upcoming_booking_source)
        TextView txtUpcomingBookingSource;
        @BindView(R.id.txt_upcoming_booking_source_postcode)
        TextView txtUpcomingBookingSourcePostcode;
        @BindView(R.id.txt_stops_count)
        TextView txtStopsCount;
        @BindView(R.id.img_arrow)
        ImageView imgArrow;
        @BindView(R.id.img_tags)
        ImageView imgTags;
        @BindView(R.id.txt_upcoming_booking_destination)
        TextView txtUpcomingBookingDestination;
        @BindView(R.id.txt_upcoming_booking_destination_postcode)
        TextView txtUpcomingBookingDestinationPostcode;
        @BindView(R.id.btn_startRide)
        Button btnStartRide;
        @BindView(R.id.upcoming_booking_card_view)
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills every @BindView field here. If an id is missing from the row
            // layout, construction throws, and onCreateViewHolder fails with it.
            ButterKnife.bind(this, itemView);
        }
    }

}
