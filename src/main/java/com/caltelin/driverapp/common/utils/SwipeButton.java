/*
 * A TextView that turns a left-to-right drag into a confirm action. onTouchEvent keeps two fields,
 * swiping and touchX, that onDraw reads to paint the trail on each frame.
 * setSwipeButtonCustomItems must come first: until items are attached, or while the view is
 * disabled, touches get the plain TextView handling. removeSwipeButtonReferences detaches the
 * items again and ends any swipe in progress.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Slide-to-confirm button. A swipe has to start on the left half and be released past
 * CONFIRM_FRACTION of the width; only then does it call onSwipeConfirm of the attached items. A
 * shorter swipe, a plain tap or a cancelled gesture does nothing. While the finger moves, a
 * gradient trail in the items' colours is drawn under the label.
 */
public class SwipeButton extends AppCompatTextView {

    /**
     * A down event at x greater than half the width is refused: with width 400, x=200 starts a
     * swipe and x=210 does not.
     */
    private static final float START_FRACTION = 0.5f;
    /**
     * With width 400, a release at x=340 or further to the right confirms.
     */
    private static final float CONFIRM_FRACTION = 0.85f;
    private static final float CORNER_RADIUS_DP = 8f;

    /**
     * One paint is reused for every frame; onDraw only swaps its shader.
     */
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trailRect = new RectF();
    /**
     * Pixels per dp, used to turn CORNER_RADIUS_DP and gradientColor2Width into pixels.
     */
    private final float density;

    private SwipeButtonCustomItems customItems;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP, ACTION_CANCEL or
     * removeSwipeButtonReferences.
     */
    private boolean swiping;
    /**
     * The finger's last x in pixels, kept within 0 and the width during moves.
     */
    private float touchX;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        // Passes textViewStyle so that, with no style given, the view gets the theme's normal
        // TextView look.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
    }

    /**
     * Attaches the style and the confirm action. The background is applied at once; the colours
     * are used by the next swipe.
     */
    public void setSwipeButtonCustomItems(SwipeButtonCustomItems items, Context context) {
        // Only the background is read here; the gradient fields are read again on every draw.
        this.customItems = items;
        if (items != null && items.background != null) {
            setBackground(items.background);
        }
        // Redraws at once, so a trail painted with earlier items does not stay on screen.
        invalidate();
    }

    /** Drops the items, which hold the screen that created them, so the view no longer leaks it. */
    public void removeSwipeButtonReferences() {
        customItems = null;
        swiping = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customItems == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false refuses the whole gesture, so this view gets no more events from
                // it.
                if (event.getX() > getWidth() * START_FRACTION) {
                    return false;
                }
                swiping = true;
                touchX = event.getX();
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    // Clamped so the trail never runs past the view's edges. A finger left of the
                    // view gives 0, and onDraw then draws nothing.
                    touchX = Math.max(0, Math.min(event.getX(), getWidth()));
                    invalidate();
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                invalidate();
                // Uses the raw release x rather than the clamped touchX. With width 400, a release
                // at 345 confirms and one at 330 does nothing.
                if (event.getX() >= getWidth() * CONFIRM_FRACTION) {
                    // Read before the callback, which may detach the items.
                    SwipeButtonCustomItems items = customItems;
                    // Set before the callback runs, so the callback may replace it.
                    if (items.postConfirmationDrawable != null) {
                        setBackground(items.postConfirmationDrawable);
                    }
                    items.onSwipeConfirm();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The trail is cleared and nothing is confirmed.
                swiping = false;
                invalidate();
                return true;
            default:
                return swiping;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // touchX > 0 keeps the gradient positions below from dividing by zero.
        if (swiping && customItems != null && touchX > 0) {
            // The band is capped at touchX so the middle stop never goes below 0. With width 20 dp
            // and density 2 the band is 40 px; at touchX 200 the stops are 0, 0.8 and 1. At touchX
            // 30 the band is cut to 30 and gradientColor2 starts at the left edge.
            float bandWidth = Math.min(customItems.gradientColor2Width * density, touchX);
            trailPaint.setShader(new LinearGradient(0, 0, touchX, 0,
                    new int[]{customItems.gradientColor1, customItems.gradientColor2, customItems.gradientColor3},
                    new float[]{0f, (touchX - bandWidth) / touchX, 1f},
                    Shader.TileMode.CLAMP));
            // The trail fills the full height, from the left edge to the finger.
            trailRect.set(0, 0, touchX, getHeight());
            float radius = CORNER_RADIUS_DP * density;
            canvas.drawRoundRect(trailRect, radius, radius, trailPaint);
        }
        // The label is drawn over the trail.
        super.onDraw(canvas);
    }
}
