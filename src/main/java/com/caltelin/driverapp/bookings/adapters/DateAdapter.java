/*
 * Turns an array of "yyyy-MM-dd" strings into date cells. One selection index is shared by every
 * bind and by the click handler. Each bind parses its day and colours the cell by comparing its
 * position with selectedPosition. A tap moves selectedPosition, rebinds only the old and new
 * cells, and then calls the listener. reset moves the index back to 0 and rebinds every cell. The
 * array is used as given, so it must hold at least one day before getSelectedItem is called.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.excel.cab9.driversapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * Horizontal strip of the job pool's filter days. Each cell shows the weekday, the day of the
 * month and the month of one "yyyy-MM-dd" day. Exactly one day is selected at any time: the first
 * day (today) until the driver taps another, so getSelectedItem always has an answer.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    private final Context context;
    private final String[] days;
    private final OnDateItemSelectedListener listener;
    /**
     * One parser is shared by every bind. It reads a day as midnight in the device's default time
     * zone, and the three output formats print that same instant in the same zone, so the shown
     * fields match the string.
     */
    private final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    /**
     * An index into days, not a date. It is 0 at start and after reset, and only a tap changes it.
     */
    private int selectedPosition = 0;

    /**
     * Tapping a day selects it and reports it as "yyyy-MM-dd"; a tap on the day already selected
     * reports it again, so the caller reloads it.
     */
    public interface OnDateItemSelectedListener {
        void OnDateItemSelected(String selectedDate);
    }

    public DateAdapter(Context context, String[] days, OnDateItemSelectedListener listener) {
        this.context = context;
        this.days = days;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Date date = inputFormat.parse(days[position]);
            holder.txtWeekday.setText(weekdayFormat.format(date));
            holder.txtDay.setText(dayFormat.format(date));
            holder.txtMonth.setText(monthFormat.format(date));
        } catch (ParseException e) {
            // A day that does not parse is shown as it was given.
            Timber.w(e);
            holder.txtDay.setText(days[position]);
        }
        // Colours are set on every bind, selected or not, because a recycled cell may still carry
        // the other state.
        boolean isSelected = position == selectedPosition;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, isSelected ? R.color.date_strip_selected_background : R.color.date_strip_background));
        ColorStateList textColors = isSelected
                ? ColorStateList.valueOf(ContextCompat.getColor(context, R.color.date_strip_selected_text))
                : holder.defaultTextColors;
        holder.txtWeekday.setTextColor(textColors);
        holder.txtDay.setTextColor(textColors);
        holder.txtMonth.setTextColor(textColors);
    }

    @Override
    public int getItemCount() {
        return days.length;
    }

    /**
     * The selected day as "yyyy-MM-dd".
     */
    public String getSelectedItem() {
        // Throws ArrayIndexOutOfBoundsException when days is empty. Otherwise the index is valid,
        // because it only ever holds 0 or an adapter position that a tap reported.
        return days[selectedPosition];
    }

    /**
     * Selects the first day again, as when the strip was built.
     */
    public void reset() {
        selectedPosition = 0;
        // The whole strip is rebound because the old index is overwritten before any notify call,
        // so the previously lit cell cannot be targeted alone. The listener is not called here.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtWeekday;
        final TextView txtDay;
        final TextView txtMonth;
        // The theme's text colours, given back to a cell when it is no longer selected.
        final ColorStateList defaultTextColors;

        ViewHolder(View itemView) {
            super(itemView);
            txtWeekday = itemView.findViewById(R.id.txt_date_weekday);
            txtDay = itemView.findViewById(R.id.txt_date_day);
            txtMonth = itemView.findViewById(R.id.txt_date_month);
            // Taken in the constructor, before any bind can apply the selected colour, so it holds
            // the layout's colours. txtDay's list is reused for all three labels.
            defaultTextColors = txtDay.getTextColors();
            // The position is read at tap time; a cell being removed reports NO_POSITION and is
            // ignored.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: with day 0 lit, a tap on day 3 sets previous to 0 and selectedPosition
                // to 3. Cell 0 is then rebound in the default colours and cell 3 in the selected
                // ones. Tapping day 3 again notifies that cell twice and still calls the listener.
                int previous = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previous);
                notifyItemChanged(position);
                // The listener runs after the index has moved, so a getSelectedItem call made from
                // inside it already returns this day.
                listener.OnDateItemSelected(days[position]);
            });
        }
    }
}
