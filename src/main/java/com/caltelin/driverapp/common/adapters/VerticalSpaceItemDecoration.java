/*
 * RecyclerView decoration that adds spacing between rows only, through a bottom offset whose
 * height is fixed at construction.
 */
package com.caltelin.driverapp.common.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed gap, in pixels, below every item of a vertical list except the last one, so the
 * list ends flush with its container.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The adapter position decides which row is last. With 5 items, positions 0 to 3 get the
        // gap, and position 4 gets no bottom offset.
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (an item being removed) gets the gap too, so the list does not jump while
        // the removal animates.
        if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
