/*
 * Draws a translucent layer over a base view with a transparent hole over one target view, and
 * records per target id whether that guide was shown. The Builder fills in base view, target,
 * shape and colour. show() adds the overlay and registers for layout passes; each pass reads the
 * target's screen position, tells the change listener and redraws. onDraw paints the dim layer
 * into an offscreen bitmap, cuts the hole with a clearing paint and copies the bitmap onto the
 * view. recycle() undoes show() and drops the views and bitmap.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Coach-mark overlay: dims the base view with the background colour and leaves a hole (circle or
 * rectangle) over the target view. Whether the guide of a target has been shown is kept per target
 * view id, so a guide can be offered once only.
 */
public class GuideView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String PREFS = "guide_view";
    private static final String KEY_PREFIX = "show_guide_on_view_";

    public enum MyShape {
        CIRCULAR, RECTANGLE
    }

    public interface OnViewChangeListener {
        void onChanged();
    }

    private Context context;
    private View targetView;
    private ViewGroup baseView;
    private MyShape shape = MyShape.CIRCULAR;
    /**
     * Translucent black unless setBgColor replaces it.
     */
    private int bgColor = 0x99000000;
    /**
     * 0 means the circle's radius follows the target's size in onDraw.
     */
    private int radius = 0;
    /**
     * Filled by onGlobalLayout and reused, so getLocation returns the live array that the next
     * layout pass overwrites.
     */
    private int[] location = new int[2];
    private Bitmap overlay;
    private Paint clearPaint;
    private OnViewChangeListener onViewChangeListener;

    public GuideView(Context context) {
        super(context);
        this.context = context;
        // A FrameLayout skips onDraw unless this is cleared, and the overlay would then never be
        // drawn.
        setWillNotDraw(false);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode makes whatever this paint draws fully transparent, which is how the hole is
        // cut.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    /** The target's position on screen (x, y of its top-left corner). */
    public int[] getLocation() {
        return location;
    }

    private String keyOf(View view) {
        // A null view maps to suffix 0. Every view without an id (getId() returns View.NO_ID, -1)
        // shares one key, so their guides count as shown together.
        return KEY_PREFIX + (view == null ? 0 : view.getId());
    }

    /** Records the guide of the target view as shown. */
    public void showOnce() {
        if (targetView == null) {
            return;
        }
        // apply() writes in the background; hasShown reads the same file and key.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(keyOf(targetView), true).apply();
    }

    public boolean hasShown(View view) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(keyOf(view), false);
    }

    /** Adds the overlay on top of the base view. */
    public void show() {
        if (baseView == null) {
            return;
        }
        // Fills the base view so the dim layer covers all of it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered before adding, so the first layout after attaching already reports the
        // target's position.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        baseView.addView(this);
    }

    /** Removes the overlay and lets go of its views and bitmap. */
    public void recycle() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (overlay != null) {
            // Frees the pixels at once; onDraw makes a new bitmap if the view is drawn again.
            overlay.recycle();
            overlay = null;
        }
        targetView = null;
        baseView = null;
    }

    @Override
    public void onGlobalLayout() {
        if (targetView == null) {
            return;
        }
        // Screen coordinates; onDraw subtracts the overlay's own screen position from them.
        targetView.getLocationOnScreen(location);
        if (onViewChangeListener != null) {
            onViewChangeListener.onChanged();
        }
        // Redraws so the hole follows the target when it moves or resizes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout the size is 0 and no bitmap can be made.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Reallocated only when the view's size changes, e.g. on rotation; otherwise the same
        // bitmap is reused.
        if (overlay == null || overlay.getWidth() != getWidth() || overlay.getHeight() != getHeight()) {
            overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas temp = new Canvas(overlay);
        // Wiped first, since drawing bgColor over the last frame would blend with the old hole and
        // dim layer.
        temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        temp.drawColor(bgColor);
        if (targetView != null) {
            int[] own = new int[2];
            getLocationOnScreen(own);
            // The position is relative to the overlay: a target at screen (100, 300) under an
            // overlay at (0, 80) gives a hole from (100, 220).
            float left = location[0] - own[0];
            float top = location[1] - own[1];
            float w = targetView.getWidth();
            float h = targetView.getHeight();
            if (shape == MyShape.RECTANGLE) {
                temp.drawRect(new RectF(left, top, left + w, top + h), clearPaint);
            } else {
                // Without a given radius the circle just covers the target.
                float r = radius != 0 ? radius : Math.max(w, h) / 2f;
                // A 96x48 target at (100, 220) with radius 0 gets r = 48 around (148, 244),
                // reaching its left and right edges.
                temp.drawCircle(left + w / 2f, top + h / 2f, r, clearPaint);
            }
        }
        // The clearing happened on the offscreen bitmap, so the hole removes only the dim layer
        // and the views beneath show through.
        canvas.drawBitmap(overlay, 0, 0, null);
    }

    public static class Builder {
        /**
         * Setters write the view's fields directly and build() returns this same instance, so
         * building twice gives one view.
         */
        private GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setBaseView(ViewGroup baseView) {
            guideView.baseView = baseView;
            return this;
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setShape(MyShape shape) {
            // A guide without a shape keeps the circle.
            if (shape != null) {
                guideView.shape = shape;
            }
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
