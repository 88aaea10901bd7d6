/*
 * Feeds a RecyclerView one row per booking extra, and each row shows only that extra's amount. The
 * caller's list is read directly on every bind and count. Each amount becomes text through the
 * static formatAmount of AdjustmentBreakupItemsRecyclerAdapter, so extras and adjustments are
 * printed by the same helper.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * Rows of the booking extras in a cost breakdown, one amount per row. The callers have already
 * left out the zero-amount extras, so every item in the list is shown.
 */
public class BookingExtrasItemsRecyclerAdapter extends RecyclerView.Adapter<BookingExtrasItemsRecyclerAdapter.ViewHolder> {

    /**
     * Used only to format amounts; the row layout is inflated from the parent's context instead.
     */
    private final Context context;
    private final List<BookingExtras> extrasList;

    /**
     * The screen tag ("ride_flow" or "completion") names the calling screen; the rows look the
     * same on both, so it is not kept. The list is kept by reference, not copied.
     */
    public BookingExtrasItemsRecyclerAdapter(Context context, List<BookingExtras> extrasList, String screenType) {
        this.context = context;
        this.extrasList = extrasList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent keeps
        // the layout's own width and height parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_extras_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtAmount.setText(AdjustmentBreakupItemsRecyclerAdapter.formatAmount(context, extrasList.get(position).getAmount()));
    }

    @Override
    public int getItemCount() {
        // Read live from the caller's list, so a caller that adds or removes extras must notify
        // the adapter before the next layout.
        return extrasList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtAmount;

        ViewHolder(View itemView) {
            super(itemView);
            txtAmount = itemView.findViewById(R.id.txt_extra_amount);
        }
    }
}
