package c.e.a.a.y;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

/**
 * Class that defines basic color utilities for Ripple.
 */
public class b_2 {
    /**
     * Represents whether the current device's Android version is equal to or above Lollipop (API 21).
     */
    public static final boolean a = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * State set holding enabled and pressed, used to read the color shown when both apply.
     */
    private static final int[] b = new int[]{android.R.attr.state_enabled,
            android.R.attr.state_pressed};

    static final String c = b_2.class.getSimpleName();

    private b_2() {
    }

    /**
     * Returns the given color state list, or a transparent one when it is null.
     * <p>
     * On API 22 to 27 a warning is logged when the default color is transparent
     * while the enabled and pressed color is not.
     */
    public static ColorStateList a(ColorStateList color) {
        if (color != null) {
            // The warning is only checked on API 22 through 27.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // Fires when the default color is fully transparent but the enabled and pressed
                // color has some alpha.
                if (Color.alpha(color.getDefaultColor()) == 0
                        && Color.alpha(color.getColorForState(b, 0)) != 0) {
                    Log.w(c, "Use a non-transparent color for the default color as it will "
                            + "be used to finish ripple animations.");
                }
            }

            return color;
        } else {
            // A null input never yields null; it becomes a fully transparent list.
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }
    }

    /**
     * Determine whether the Ripple should consider that it is active based on the View state.
     *
     * @param stateSet The View state.
     * @return Whether the Ripple should be active.
     */
    public static boolean b(int[] stateSet) {
        boolean enabled = false;
        boolean interacted = false;
        // Order of states is irrelevant; an empty set returns false. Both enabled and one of
        // focused, pressed or hovered are needed.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                interacted = true;
            }
        }
        return enabled && interacted;
    }
}
