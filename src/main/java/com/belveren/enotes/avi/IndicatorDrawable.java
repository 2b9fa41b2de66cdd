/*
 * Base for animated loading drawables. A subclass supplies drawIndicator, which paints one frame
 * with the shared Paint, and createAnimators, whose ValueAnimators drive the frames. start builds
 * the animators lazily on its first call and starts them, stop ends them, and isRunning reports
 * whether any of them is started. Alpha and colour filter are set on the shared paint, so they
 * apply to every frame drawn.
 */
package com.belveren.enotes.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Base of the loading indicators: subclasses draw one frame and make the animators, which run
 * while the drawable is started.
 */
public abstract class IndicatorDrawable extends Drawable implements Animatable {
    /**
     * One paint, a white fill by default, is passed to every drawIndicator call, so any change a
     * subclass makes to it carries into later frames.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> animators;

    public IndicatorDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void drawIndicator(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        drawIndicator(canvas, paint);
    }

    @Override
    public void start() {
        // Animators are made once, on the first start.
        if (animators == null) animators = createAnimators();
        // Starting a ValueAnimator that is already running restarts it from its first value, so a
        // running set is left alone.
        if (isRunning()) return;
        for (ValueAnimator animator : animators) animator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) return;
        // end() jumps each animator to its final value rather than leaving it mid-way. The list is
        // kept, so a later start reuses the same animators.
        for (ValueAnimator animator : animators) animator.end();
    }

    @Override
    public boolean isRunning() {
        if (animators == null) return false;
        // One started animator is enough for true; isStarted also counts an animator still waiting
        // out its start delay.
        for (ValueAnimator animator : animators) if (animator.isStarted()) return true;
        return false;
    }

    public void setUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void invalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the paint is anti-aliased and its alpha can be lowered through
        // setAlpha.
        return PixelFormat.TRANSLUCENT;
    }
}
