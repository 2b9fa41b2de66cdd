/*
 * Paints soft shadows with gradients: a radial gradient for a rounded corner arc and a linear
 * gradient for a straight edge, each drawn under a caller-supplied matrix between canvas save and
 * restore. The three shadow colors are worked out once in d from a base color and kept in the
 * fields d, e and f, which both drawing methods read. The color and stop arrays are static and are
 * rewritten on every drawing call, so every instance shares them.
 */
package c.e.a.a.z;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * Draws corner and edge shadows with gradient paints.
 */
public class a {
    /**
     * Stops for the edge gradient: end color at the top, middle color halfway, start color at the
     * bottom.
     */
    private static final float[] j = new float[]{0.0F, 0.5F, 1.0F};
    private static final int[] i = new int[3];

    /**
     * Stops for the corner gradient; entries 1 and 2 are overwritten on each call from the
     * offset-to-radius ratio.
     */
    private static final float[] l = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] k = new int[4];

    /**
     * Reused for the corner wedge; it is rewound before each outward corner is drawn.
     */
    private final Path g;
    /**
     * Its color is set to 0 in the constructor, and it fills the wedge path after the clip.
     */
    private Paint h;

    private final Paint a_4;
    private final Paint b_4;
    private final Paint c;

    private int d, e, f;

    public a() {
        this(Color.BLACK);
    }

    public a(int color) {
        this.g = new Path();
        this.a_4 = new Paint();
        this.h = new Paint();

        this.d(color);
        this.h.setColor(0);

        // Flag 4 is Paint.DITHER_FLAG; the edge paint c copies these flags and the fill style.
        this.b_4 = new Paint(4);
        this.b_4.setStyle(Paint.Style.FILL);
        this.c = new Paint(b_4);
    }

    /**
     * A negative sweep draws the shadow inward: colors run reversed, and no wedge path, clip or
     * inset is used. Otherwise the wedge is built first and shadowBounds, which is the caller's
     * RectF, is grown outward by shadowOffset on every side.
     */
    public void a(Canvas canvas, Matrix edgeShadowTransform, RectF shadowBounds,
                  int shadowOffset, float startAngle, float sweepAngle) {
        boolean drawInsideShadow = sweepAngle < 0;
        final Path shadowPath = g;

        if (drawInsideShadow) {
            k[0] = 0;
            k[1] = f;
            k[2] = e;
            k[3] = d;
        } else {
            shadowPath.rewind();
            shadowPath.moveTo(shadowBounds.centerX(), shadowBounds.centerY());
            shadowPath.arcTo(shadowBounds, startAngle, sweepAngle);
            shadowPath.close();

            shadowBounds.inset(-shadowOffset, -shadowOffset);

            k[0] = 0;
            k[1] = d;
            k[2] = e;
            k[3] = f;
        }

        float radius = shadowBounds.width() / 2;
        // An empty or inverted bounds rectangle draws nothing, though in the outward case the path
        // and the inset are already done.
        if (radius <= 0) {
            return;
        }
        // Example: width 40 after the inset gives radius 20; an offset of 4 gives ratio 0.8, so
        // the stops become {0, 0.8, 0.9, 1}, transparent inside 80% of the radius.
        float innerRadiusRatio = 1 - shadowOffset / radius;
        l[1] = innerRadiusRatio;
        l[2] = ((1 - innerRadiusRatio) / 2) + innerRadiusRatio;

        b_4.setShader(new RadialGradient(
                shadowBounds.centerX(),
                shadowBounds.centerY(),
                radius,
                k,
                l,
                Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(edgeShadowTransform);

        // Clipping away the wedge keeps the gradient out of the shape's own corner, so only the
        // part beyond the arc shows.
        if (!drawInsideShadow) {
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, h);
        }
        canvas.drawArc(shadowBounds, startAngle, sweepAngle, true, b_4);
        canvas.restore();
    }


    /**
     * Moves the top of the caller's bounds up by shadowOffset and keeps its bottom: with top 10,
     * bottom 20 and offset 4, bottom becomes 24, then both shift up, giving 6 to 20.
     */
    public void b(Canvas canvas, Matrix edgeShadowTransform, RectF shadowBounds,
                  int shadowOffset) {
        shadowBounds.bottom += shadowOffset;
        shadowBounds.offset(0, -shadowOffset);

        i[0] = f;
        i[1] = e;
        i[2] = d;

        c.setShader(new LinearGradient(shadowBounds.left, shadowBounds.top,
                shadowBounds.left, shadowBounds.bottom, i, j, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(edgeShadowTransform);
        canvas.drawRect(shadowBounds, c);
        canvas.restore();
    }

    public Paint c() {
        return a_4;
    }

    // Start, middle and end shadow colors use alpha 68, 20 and 0.
    public void d(int shadowColor) {
        d = b.g.d.a.d(shadowColor, 68);
        e = b.g.d.a.d(shadowColor, 20);
        f = b.g.d.a.d(shadowColor, 0);

        a_4.setColor(d);
    }

}
