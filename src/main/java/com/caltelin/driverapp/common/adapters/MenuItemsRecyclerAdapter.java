/*
 * Shows every ActionMenu constant as a card with its title and icon, in declaration order, and
 * reports a tapped card's ActionMenu through Callbacks. The bold typeface is loaded once in the
 * constructor and handed to each ViewHolder, so it is not rebuilt for every row.
 */
package com.caltelin.driverapp.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.common.utils.ActionMenu;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.Arrays;
import java.util.List;

public class MenuItemsRecyclerAdapter extends RecyclerView.Adapter<MenuItemsRecyclerAdapter.ViewHolder> {

    private final Typeface boldTypeFace;

    public interface Callbacks{
        void onMenuItemSelected(ActionMenu actionMenu);
    }

    /**
     * Fixed at construction from ActionMenu.values(), so position n always maps to the n-th
     * declared constant and the count never changes.
     */
    private final List<ActionMenu> menuItems = Arrays.asList(ActionMenu.values());
    private final Callbacks callbacks;

    public MenuItemsRecyclerAdapter(Context context, Callbacks callbacks) {
        boldTypeFace = UIStyleUtils.setBoldFontType(context);
        this.callbacks = callbacks;
    }

    @Override
    public MenuItemsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_recycler_items, parent, false);
        return new ViewHolder(v, boldTypeFace);
    }

    @Override
    public void onBindViewHolder(MenuItemsRecyclerAdapter.ViewHolder holder, int position) {
        ActionMenu menuItem = menuItems.get(position);
        holder.txtTitle.setText(menuItem.nameResId);
        holder.itemImg.setImageResource(menuItem.iconResId);
        // The listener captures this row's menuItem and is replaced on every bind, so a recycled
        // card always reports the item it now shows.
        holder.cardView.setOnClickListener(view -> callbacks.onMenuItemSelected(menuItem));
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Binds the row views by id and applies the bold font once, when the holder is created, not on
     * each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_img)
        ImageView itemImg;
        @BindView(R.id.item_img_arrow)
        ImageView imgArrow;
        @BindView(R.id.item_text)
        TextView txtTitle;
        @BindView(R.id.menu_card)
        CardView cardView;

        public ViewHolder(View itemView, Typeface boldFont) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            txtTitle.setTypeface(boldFont);
        }
    }
}
