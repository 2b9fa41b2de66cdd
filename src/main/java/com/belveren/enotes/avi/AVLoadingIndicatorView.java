/*
 * Hosts one IndicatorDrawable inside the view's padding and ties its animation to the view's life.
 * The drawable runs only while the view is both attached to a window and VISIBLE, and is stopped
 * in every other case. setIndicator, setVisibility, onAttachedToWindow and onDetachedFromWindow
 * each recheck those two conditions. onSizeChanged keeps the drawable's bounds equal to the padded
 * content area, and onDraw paints it there.
 */
package com.belveren.enotes.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an IndicatorDrawable and runs its animation while the view is attached and visible.
 */
public class AVLoadingIndicatorView extends View {
    /**
     * Null until setIndicator is called; every override checks for null, so the view can be shown
     * and laid out with no indicator.
     */
    private IndicatorDrawable indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(IndicatorDrawable d) {
        // The old drawable is stopped and unhooked first, so its animators end and its
        // invalidations no longer redraw this view.
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = d;
        // d must be non-null, since it is used here. The callback lets the drawable's
        // invalidateSelf redraw this view, which works only because verifyDrawable accepts it.
        d.setCallback(this);
        updateBounds();
        if (isAttachedToWindow() && getVisibility() == VISIBLE) d.start();
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // The super call comes first so the new visibility is already in place. GONE and INVISIBLE
        // both end the animators, and VISIBLE starts them only while attached.
        super.setVisibility(visibility);
        if (indicator == null) return;
        if (visibility == VISIBLE && isAttachedToWindow()) indicator.start();
        else indicator.stop();
    }

    private void updateBounds() {
        // Bounds are the content area inside the padding: a 100x60 view with 8 px padding on every
        // side gives (8,8)-(92,52).
        if (indicator != null)
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) indicator.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indicator != null && getVisibility() == VISIBLE) indicator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animators on detach stops them for a view that is off screen; a later attach
        // restarts them if the view is still VISIBLE.
        if (indicator != null) indicator.stop();
        super.onDetachedFromWindow();
    }
}
