/*
 * Touch events build one Path: a down event starts a stroke, and move and up events extend it.
 * onDraw paints it on the view. clear resets the path and the empty flag. getSignatureBytes
 * redraws the same path onto a white bitmap and compresses it.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Drawing pad for the passenger's signature. Each touch stroke is added to one path, drawn in
 * black. getSignatureBytes gives the drawing as a PNG on white, the size of the view, which is
 * what FragmentCallback.uploadSignature is handed.
 */
public class SignatureView extends View {

    /** Receives the finished signature image (PNG bytes) for upload. */
    public interface FragmentCallback {
        void uploadSignature(byte[] imageBytes);
    }

    /**
     * In dp; the constructor turns it into pixels with the screen density, so the line looks
     * equally thick on every screen.
     */
    private static final float STROKE_WIDTH_DP = 3f;

    /**
     * All strokes share this path; moveTo at each down event starts a new stroke without joining
     * it to the last one.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by the first touch and reset only by clear, so a single tap already counts as a
     * signature.
     */
    private boolean empty = true;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture over while the driver draws.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y);
                empty = false;
                break;
            case MotionEvent.ACTION_MOVE:
            // The up event can carry the last points of the stroke, so it is handled like a move.
            case MotionEvent.ACTION_UP:
                // Batched points are added too, so fast strokes stay smooth.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            default:
                // Returning false for other actions, such as a cancel, leaves the path unchanged
                // and skips the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    public byte[] getSignatureBytes() {
        // Before layout, the width and height are 0, and createBitmap throws on 0, so at least a
        // 1×1 image is produced.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bytes are already in out, so the bitmap can be freed before returning.
        bitmap.recycle();
        return out.toByteArray();
    }
}
