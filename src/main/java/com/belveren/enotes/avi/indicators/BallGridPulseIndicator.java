/*
 * Draws a three-by-three grid of circles that pulse on their own in size and opacity.
 * createAnimators builds a scale animator and an alpha animator for each of the nine cells. Their
 * update listeners write each cell's current value into the shared scales and alphas arrays and
 * request a redraw. drawIndicator then reads both arrays at index row times three plus column.
 * Until the animators run, every cell draws at full size and alpha 255.
 */
package com.belveren.enotes.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belveren.enotes.avi.IndicatorDrawable;

import java.util.ArrayList;

public class BallGridPulseIndicator extends IndicatorDrawable {
    /**
     * Per-cell alpha and scale, indexed row * 3 + column, are written by the update listeners and
     * read on every draw.
     */
    int[] alphas = new int[]{255, 255, 255, 255, 255, 255, 255, 255, 255};
    float[] scales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};

    private void onScaleUpdate(int index, ValueAnimator animation) {
        scales[index] = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onAlphaUpdate(int index, ValueAnimator animation) {
        alphas[index] = (int) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // With width 100 the radius is (100 - 16) / 6 = 14 and the first centre sits at 50 - (28 +
        // 4) = 18, giving centres at 18, 50 and 82. Both axes use the width, so the grid is placed
        // as if the drawable were square.
        float radius = (getWidth() - 16.0f) / 6.0f;
        float x = getWidth() / 2.0f - (radius * 2.0f + 4.0f);
        float y = getWidth() / 2.0f - (radius * 2.0f + 4.0f);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                canvas.save();
                float translateX = x + radius * 2.0f * j + 4.0f * j;
                float translateY = y + radius * 2.0f * i + 4.0f * i;
                canvas.translate(translateX, translateY);
                // Scaling after the translate shrinks each circle about its own centre rather than
                // about the canvas origin.
                canvas.scale(scales[(i * 3) + j], scales[(i * 3) + j]);
                paint.setAlpha(alphas[(i * 3) + j]);
                canvas.drawCircle(0.0f, 0.0f, radius, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] durations = new int[]{720, 1020, 1280, 1420, 1450, 1180, 870, 1450, 1060};
        int[] delays = new int[]{-60, 250, -170, 480, 310, 30, 460,780, 450};

        // A cell's scale and alpha animators share one duration and start delay, so its size and
        // opacity stay in step while the cells differ from one another.
        for (int i = 0; i < 9; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.5f, 1f);
            scaleAnim.setDuration(durations[i]);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            setUpdateListener(scaleAnim, animation -> onScaleUpdate(index, animation));

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 210, 122, 255);
            alphaAnim.setDuration(durations[i]);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            setUpdateListener(alphaAnim, animation -> onAlphaUpdate(index, animation));

            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
