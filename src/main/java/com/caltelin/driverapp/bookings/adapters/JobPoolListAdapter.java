/*
 * Shows job-pool bids in a RecyclerView, one card per JobPoolBidding, and sends taps on a card or
 * its refresh icon back to the owning screen. ListAdapter diffs each submitted list with
 * JobPoolDiffCallback. onBindViewHolder turns one bid into pickup time and date, a price or a
 * refresh icon, the vehicle type, pickup and drop-off text, a stop count, and note, tag and flight
 * markers. A tap travels from ViewHolder.onClick through the position-and-id callback built in
 * onCreateViewHolder to OnJobPoolBidSelectedListener, together with this adapter's
 * JobPoolCategory. A price can then be written back through updateBiddingPriceValue, which rebinds
 * that row.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.bookings.utils.OnItemSelectedListener;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobPoolListAdapter extends ListAdapter<JobPoolBidding, JobPoolListAdapter.ViewHolder> {

    /**
     * Used only to resolve string resources while binding.
     */
    private final Context context;
    /**
     * Fixed for the life of the adapter and passed with every listener call, so the listener can
     * tell which list a tap came from.
     */
    private final JobPoolCategory jobPoolCategory;
    private final OnJobPoolBidSelectedListener listener;
    /**
     * Display format for pickup dates that getTodayOrTomorrow does not turn into a word.
     */
    private final SimpleDateFormat outputFormat;

    /**
     * Parses booked date-time strings with no zone part. Both formats use the device's default
     * locale and time zone. parse reads from the start of the string, so text after the seconds is
     * ignored.
     */
    private final SimpleDateFormat dateFormat;

    public JobPoolCategory getJobPoolCategory() {
        return jobPoolCategory;
    }

    public JobPoolListAdapter(Context context, JobPoolCategory jobPoolCategory, OnJobPoolBidSelectedListener listener) {
        // When a new list is submitted, ListAdapter uses this callback to decide which rows to
        // insert, remove, move or rebind.
        super(new JobPoolDiffCallback());
        this.context = context;
        this.listener = listener;
        this.jobPoolCategory = jobPoolCategory;

        outputFormat = new SimpleDateFormat("dd.MM.yy");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Submitting null removes every row. Positions from the old list are invalid for getItem until
     * a new list is submitted.
     */
    public void reset() {
        submitList(null);
    }

    /**
     * Both callbacks are fired from row taps and receive this adapter's category.
     */
    public interface OnJobPoolBidSelectedListener {

        void onJobPoolBidSelected(JobPoolBidding bid, JobPoolCategory jobPoolCategory);

        /**
         * Receives the tapped row's position as well, which updateBiddingPriceValue needs to put a
         * price back into that row.
         */
        void calculateBiddingPrice(JobPoolBidding selectedJobsBidding, int position, JobPoolCategory jobPoolCategory);
    }

    @NonNull
    @Override
    public JobPoolListAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_list_recycler_item, parent, false);
        // Maps the view id reported by ViewHolder.onClick to a listener call. getItem reads the
        // current list at the position given at tap time, which onClick has already checked is not
        // NO_POSITION. Ids other than the two cases are ignored.
        return new ViewHolder(itemView, (position, viewId) -> {
            switch (viewId) {
                case R.id.upcoming_booking_card_view:
                    listener.onJobPoolBidSelected(getItem(position), jobPoolCategory);
                    break;
                case R.id.img_refresh:
                    listener.calculateBiddingPrice(getItem(position), position, jobPoolCategory);
                    // itemView is the row this holder was created for, so the icon that spins is
                    // the one that was tapped. The spin starts only after calculateBiddingPrice
                    // returns.
                    ImageView imageView = itemView.findViewById(R.id.img_refresh);
                    animateRefreshIcon(imageView);
                    break;
            }
        });
    }

    /**
     * Sets the amount on the item object held by the current list, then notifyItemChanged rebinds
     * the row. Because amount is now non-null, the bind shows the formatted price and hides the
     * refresh icon. A null newPrice leaves the row on calculatedPrice or the refresh icon.
     * position must be a valid index in the current list.
     */
    public void updateBiddingPriceValue(Double newPrice, int position) {
        JobPoolBidding jobPoolBidding = getItem(position);
        jobPoolBidding.setAmount(newPrice);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both branches of each check below set the view, shown or hidden, because holders are
        // reused and would otherwise keep a previous bid's state.
        JobPoolBidding jobPoolBidding = getItem(position);
        try {
            // A booked time the parser rejects blanks the time and date; the rest is still bound.
            try {
                // The time text is built by FunctionUtils from the raw string. The date text is
                // worked out separately from dateFormat.
                holder.txtUpcomingBookingPickupTime.setText(FunctionUtils.getInstance().getDateAndTimeFromTimeStamp(jobPoolBidding.getBookedDateTime(), true));
                Date date = dateFormat.parse(jobPoolBidding.getBookedDateTime());
                // An empty result falls back to the dd.MM.yy form of the date. Any other result is
                // shown unchanged.
                String dateText = FunctionUtils.getTodayOrTomorrow(date);
                if (dateText.equals("")) {
                    String pickupTimeDate = outputFormat.format(date);
                    holder.txtUpcomingBookingPickupDate.setText(pickupTimeDate);
                } else {
                    holder.txtUpcomingBookingPickupDate.setText(dateText);
                }
            } catch (ParseException e) {
                holder.txtUpcomingBookingPickupTime.setText("");
                holder.txtUpcomingBookingPickupDate.setText("");
            }
            // The price comes from amount first, then calculatedPrice. Either is shown as the
            // pound_symbol string followed by two decimals in the default locale, so 12.5 becomes
            // 12.50. When both are null the price is hidden and the refresh icon is shown instead.
            if (jobPoolBidding.getAmount() != null) {
                double amount = jobPoolBidding.getAmount();
                holder.txtUpcomingBookingCommission.setVisibility(View.VISIBLE);
                holder.imgRefresh.setVisibility(View.GONE);
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", amount));
            } else if (jobPoolBidding.getCalculatedPrice() != null) {
                double calculatedPrice = jobPoolBidding.getCalculatedPrice();
                holder.txtUpcomingBookingCommission.setVisibility(View.VISIBLE);
                // Stops the spin started by animateRefreshIcon before the icon is hidden.
                holder.imgRefresh.clearAnimation();
                holder.imgRefresh.setVisibility(View.GONE);
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", calculatedPrice));
            } else {
                // With no price, the visible refresh icon is this row's way to trigger
                // calculateBiddingPrice.
                holder.txtUpcomingBookingCommission.setVisibility(View.GONE);
                holder.imgRefresh.setVisibility(View.VISIBLE);
            }

            // setAllCaps changes only how the text is shown, not the value read from the bid.
            holder.txtVehicleType.setAllCaps(true);
            holder.txtVehicleType.setText(jobPoolBidding.getVehicleType());

            // With no stops, the addresses show as not available and the postcodes and stop count
            // are hidden.
            if (jobPoolBidding.getBookingStops() != null && !jobPoolBidding.getBookingStops().isEmpty()) {
                // For a normal trip the first stop is the pickup and the last stop is the
                // drop-off. With a single stop, lastIndexPosition is 0 and both ends show that
                // same stop.
                if (!jobPoolBidding.getAsDirected()) {
                    int lastIndexPosition = jobPoolBidding.getBookingStops().size() - 1;
                    // Each end's name is address1 when it has non-blank text, otherwise the part
                    // of stopSummary before the first comma, otherwise not_available. For example,
                    // an address1 of only spaces with a summary of "A, B" shows "A".
                    if (jobPoolBidding.getBookingStops().get(0).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                                holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }

                    // The same three-step fallback, applied to the last stop.
                    if (jobPoolBidding.getBookingStops().get(lastIndexPosition).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(lastIndexPosition).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingDestination.setText(jobPoolBidding.getBookingStops().get(lastIndexPosition).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(lastIndexPosition).getStopSummary() != null) {
                                holder.txtUpcomingBookingDestination.setText(jobPoolBidding.getBookingStops().get(lastIndexPosition).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(lastIndexPosition).getStopSummary() != null) {
                            holder.txtUpcomingBookingDestination.setText(jobPoolBidding.getBookingStops().get(lastIndexPosition).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                        }
                    }

                    // Pickup point postcode
                    if (jobPoolBidding.getBookingStops().get(0).getPostcode() != null) {
                        // The postcode is hidden only when it is null. An empty postcode still
                        // leaves the view visible, showing nothing.
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(jobPoolBidding.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }

                    // dropoff point postcode
                    if (jobPoolBidding.getBookingStops().get(lastIndexPosition).getPostcode() != null) {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingDestinationPostcode.setText(jobPoolBidding.getBookingStops().get(lastIndexPosition).getPostcode());
                    } else {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    }
                } else {
                    // As-directed trip: only the pickup is resolved from the first stop, using the
                    // same fallback order. The drop-off text becomes label_as_directed and its
                    // postcode is hidden.
                    if (jobPoolBidding.getBookingStops().get(0).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                                holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0]);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0]);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }
                    // Pickup point postcode
                    if (jobPoolBidding.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(jobPoolBidding.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }
                    holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    holder.txtUpcomingBookingDestination.setText(context.getString(R.string.label_as_directed));
                }

                // Stops count
                if (jobPoolBidding.getBookingStops().size() > 2) {
                    // The count covers stops between the pickup and the drop-off. For example, 4
                    // stops show "+ 2", while 1 or 2 stops hide the count. As-directed trips are
                    // counted the same way.
                    int stopCount = jobPoolBidding.getBookingStops().size();
                    holder.txtStopsCount.setVisibility(View.VISIBLE);
                    holder.txtStopsCount.setText("+ " + (stopCount - 2));
                } else {
                    holder.txtStopsCount.setVisibility(View.GONE);
                }
            } else {
                // No stops list, or an empty one.
                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                holder.txtStopsCount.setVisibility(View.GONE);
            }

            // Show notes if exists
            if (jobPoolBidding.getDriverNotes() != null) {
                // A non-null driverNotes shows the icon even if the notes are empty.
                holder.imgNotes.setVisibility(View.VISIBLE);
            } else {
                holder.imgNotes.setVisibility(View.GONE);
            }

            // Show tags if exists
            if (jobPoolBidding.getBookingTags() != null && jobPoolBidding.getBookingTags().size() > 0) {
                // Tags need a non-null, non-empty list to show the icon.
                holder.imgTags.setVisibility(View.VISIBLE);
            } else {
                holder.imgTags.setVisibility(View.GONE);
            }

            // flight info details
            if (jobPoolBidding.getFlightInfoId() != null) {
                // Visibility depends on flightInfoId being present. The text comes from
                // getFlightNumber.
                holder.flightInfoLayout.setVisibility(View.VISIBLE);
                holder.txtFlightNo.setText(jobPoolBidding.getFlightNumber().toString());
            } else {
                holder.flightInfoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An exception anywhere in binding is printed and the bind stops there. Views after
            // the failing step keep whatever this holder last showed.
            e.printStackTrace();
        }
    }

    /**
     * Spins the icon once from 0 to 359 degrees around its own centre over 1000 ms. setFillAfter
     * keeps the final angle after the animation ends.
     */
    void animateRefreshIcon(ImageView imageView) {
        // Clearing first restarts the spin from zero when the icon is tapped again mid-turn.
        imageView.clearAnimation();
        final RotateAnimation rotate =
                new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setFillAfter(true);
        rotate.setDuration(1000);
        rotate.setRepeatMode(Animation.RESTART);
        imageView.startAnimation(rotate);
    }

    static class JobPoolDiffCallback extends DiffUtil.ItemCallback<JobPoolBidding> {
        @Override
        public boolean areItemsTheSame(@NonNull JobPoolBidding oldItem, @NonNull JobPoolBidding newItem) {
            // Rows are matched by id using equals, so ids must be non-null. A matched pair whose
            // JobPoolBidding.equals is true is not rebound.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JobPoolBidding oldItem, @NonNull JobPoolBidding newItem) {
            return oldItem.equals(newItem);
        }
    }

    /**
     * Holds one row's views and forwards taps on the card and the refresh icon as an adapter
     * position and view id pair.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        @BindView(R.id.img_refresh)
        ImageView imgRefresh;
        @BindView(R.id.lbl_upcoming_booking_commission)
        TextView txtVehicleType;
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
        /**
         * Receives every click from this holder. It is set once in the constructor.
         */
        private final OnItemSelectedListener listener;

        public ViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            // Fills the @BindView fields from itemView. This must run before the typeface and
            // click setup below, which uses those fields.
            ButterKnife.bind(this, itemView);
            // Typefaces are applied once per holder here rather than on every bind.
            Typeface regularFont = UIStyleUtils.setRegularFontType(itemView.getContext());
            Typeface boldFont = UIStyleUtils.setBoldFontType(itemView.getContext());
            Typeface mediumFont = UIStyleUtils.setMediumFontType(itemView.getContext());
            Typeface semiBoldFont = UIStyleUtils.setSemiBoldFontType(itemView.getContext());

            txtUpcomingBookingPickupTime.setTypeface(boldFont);
            txtUpcomingBookingPickupDate.setTypeface(boldFont);
            txtUpcomingBookingCommission.setTypeface(boldFont);
            txtVehicleType.setTypeface(boldFont);
            txtUpcomingBookingSource.setTypeface(mediumFont);
            txtUpcomingBookingDestination.setTypeface(mediumFont);

            txtUpcomingBookingSourcePostcode.setTypeface(regularFont);
            txtUpcomingBookingDestinationPostcode.setTypeface(regularFont);

            btnStartRide.setTypeface(mediumFont);
            txtFlightNo.setTypeface(mediumFont);
            txtStopsCount.setTypeface(semiBoldFont);
            this.listener = listener;
            // Only the card and the refresh icon get a click listener here. btnStartRide gets a
            // font but no listener.
            cardView.setOnClickListener(this);
            imgRefresh.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder has been removed or is waiting for layout. Clicks in
            // that state are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemSelected(getAdapterPosition(), view.getId());
            }
        }
    }
}
