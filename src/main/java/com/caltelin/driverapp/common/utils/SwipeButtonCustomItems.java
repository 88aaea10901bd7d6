/*
 * An abstract bundle of look and action for a SwipeButton, which subclasses complete by
 * implementing onSwipeConfirm. SwipeButton reads the package-private fields directly. The
 * background is read when the items are attached, the colours and the width on each draw, and
 * postConfirmationDrawable when a release confirms.
 */
package com.caltelin.driverapp.common.utils;

import android.graphics.drawable.Drawable;

/**
 * Style of a SwipeButton plus what a completed swipe does. The setters return this so a style can
 * be set in one chain; SwipeButton reads the values when the items are attached. The trail behind
 * the finger runs from gradientColor1 at the start to gradientColor2, and over the last
 * gradientColor2Width dp to gradientColor3 under the finger.
 */
public abstract class SwipeButtonCustomItems {

    /**
     * Left null, the background and the post-confirmation drawable are skipped, and the current
     * background stays.
     */
    Drawable background;
    Drawable postConfirmationDrawable;
    /**
     * Colours are ARGB ints; an unset colour stays 0, which is fully transparent.
     */
    int gradientColor1;
    int gradientColor2;
    /**
     * In dp; SwipeButton multiplies it by the screen density.
     */
    int gradientColor2Width;
    int gradientColor3;

    /**
     * Called from SwipeButton.onTouchEvent after the button's background has been changed.
     */
    public abstract void onSwipeConfirm();

    public SwipeButtonCustomItems setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor1(int color) {
        this.gradientColor1 = color;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor2(int color) {
        this.gradientColor2 = color;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor2Width(int widthDp) {
        this.gradientColor2Width = widthDp;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor3(int color) {
        this.gradientColor3 = color;
        return this;
    }

    /** The background shown once a swipe has been confirmed. */
    public SwipeButtonCustomItems setPostConfirmationDrawable(Drawable drawable) {
        this.postConfirmationDrawable = drawable;
        return this;
    }
}
