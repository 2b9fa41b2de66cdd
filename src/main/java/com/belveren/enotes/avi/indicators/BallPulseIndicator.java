/*
 * Draws three circles in a row, centred vertically, that shrink to 30% and grow back one after
 * another. Each circle has an infinite 750 ms scale animator whose listener stores its value in
 * scales and redraws. drawIndicator reads that array on every frame.
 */
package com.belveren.enotes.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belveren.enotes.avi.IndicatorDrawable;

import java.util.ArrayList;

public class BallPulseIndicator extends IndicatorDrawable {

    private float[] scales = new float[]{1, 1, 1};

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {

        final float circleSpacing = 4;
        // The smaller side sets the size so that all three circles fit. With 100 by 60 the radius
        // is (60 - 8) / 6, about 8.67, and the first centre sits about 21.33 left of the middle.
        final float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        final float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        final float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            canvas.scale(this.scales[i], this.scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Equal durations with delays 120 ms apart make the shrink travel from left to right.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            setUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
