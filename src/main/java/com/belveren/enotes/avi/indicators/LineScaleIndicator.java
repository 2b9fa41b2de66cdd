/*
 * Draws four rounded vertical bars that shrink and grow back on their own infinite cycles. Each
 * bar's animator stores its current scale in the scales array and redraws, and drawIndicator
 * applies that scale around the bar's centre. The differing durations and delays keep the bars out
 * of step.
 */
package com.belveren.enotes.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belveren.enotes.avi.IndicatorDrawable;

import java.util.ArrayList;

public class LineScaleIndicator extends IndicatorDrawable {

    float[] scales = new float[]{1, 1, 1, 1, 1};

    private void onScaleUpdate(int index, ValueAnimator animation) {
        scales[index] = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // The width is split into ninths. With width 90 each bar is 10 wide and the centres fall
        // at 15, 35, 55 and 75.
        float width = getWidth() / 9.0f;
        float x = width;
        float y = getHeight() / 2.0f;

        for (int i = 0; i < 4; i++) {
            canvas.save();
            float translateX = x * (i * 2 + 2) - width / 2;
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            // Bars reach 40% of the height above and below the middle, so at full scale they cover
            // 80% of it. The uniform scale shrinks width and height together.
            canvas.drawRoundRect(new RectF(-width / 2, -getHeight() / 2.5f, width / 2, getHeight() / 2.5f), 5, 5, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        long[] durations = new long[]{1260, 430, 1010, 730};
        long[] delays = new long[]{770, 290, 280, 740};

        for (int i = 0; i < 4; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(durations[i]);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            setUpdateListener(scaleAnim, animation -> onScaleUpdate(index, animation));
            animators.add(scaleAnim);
        }
        return animators;
    }
}
