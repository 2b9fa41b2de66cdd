package com.belveren.enotes.util;

import android.graphics.Color;

/**
 * Colour arithmetic for themes. Both keep the alpha byte and clamp each channel to 0..255.
 */
public final class ColorUtils {

    /** Scales the HSV brightness (value) by factor: above 1 lightens, below 1 darkens. */
    public static int adjustBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Multiplies the red, green and blue channels by factor, e.g. 0.7 gives a deeper shade. */
    public static int adjustColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }
}
