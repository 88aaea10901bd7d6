/*
 * Shows each Adjustment in the list as a row with its pound amount. Rows are made by
 * onCreateViewHolder and filled by onBindViewHolder from the list held by reference. A caller that
 * changes that list must notify the adapter for the rows to match.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.Adjustment;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * Rows of the fare adjustments in a cost breakdown, one amount per row. The callers have already
 * left out the zero-amount adjustments, so every item in the list is shown.
 */
public class AdjustmentBreakupItemsRecyclerAdapter extends RecyclerView.Adapter<AdjustmentBreakupItemsRecyclerAdapter.ViewHolder> {

    /**
     * Used only to read the pound symbol string; rows are inflated with the parent's context.
     */
    private final Context context;
    private final List<Adjustment> adjustmentList;

    /**
     * The screen tag ("ride_flow") names the calling screen; the rows look the same on every
     * screen, so it is not kept. The list is kept by reference, not copied.
     */
    public AdjustmentBreakupItemsRecyclerAdapter(Context context, List<Adjustment> adjustmentList, String screenType) {
        this.context = context;
        this.adjustmentList = adjustmentList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adjustment_breakup_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the amount of each adjustment is read.
        holder.txtAmount.setText(formatAmount(context, adjustmentList.get(position).getAmount()));
    }

    @Override
    public int getItemCount() {
        return adjustmentList.size();
    }

    /**
     * Pound amount with two decimals; the sign goes before the symbol, so -5.0 gives "-£5.00".
     * Shared with the extras rows so both lists read alike.
     */
    static String formatAmount(Context context, Double amount) {
        // Math.abs keeps the sign from printing twice. A zero amount, including -0.0, is not below
        // zero, so it gives the pound symbol then 0.00 with no sign.
        String sign = amount < 0 ? "-" : "";
        return sign + context.getString(R.string.pound_symbol) + String.format("%.2f", Math.abs(amount));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtAmount;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per row view and reused on every later bind of that row.
            txtAmount = itemView.findViewById(R.id.txt_adjustment_amount);
        }
    }
}
