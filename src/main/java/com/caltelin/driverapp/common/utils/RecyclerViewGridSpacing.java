/*
 * The spacing resource is read once in the constructor and halved, and every item then gets that
 * same offset on all four sides.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around list or grid items: each item gets half the spacing on every side, so two
 * neighbours are a full spacing apart.
 */
public class RecyclerViewGridSpacing extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public RecyclerViewGridSpacing(Context context, @DimenRes int spacingResId) {
        // E.g. a dimension of 32 px gives 16 on each side; an odd size such as 33 px also gives
        // 16, since integer division drops the remainder. The outer edges of the list get only the
        // half spacing.
        halfSpacing = context.getResources().getDimensionPixelSize(spacingResId) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Same offset for every item and position, so the layout's span count plays no part.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
