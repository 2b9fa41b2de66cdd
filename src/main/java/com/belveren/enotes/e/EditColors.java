/*
 * Resolves a color scheme name from O.i().getMaterialStyle(), falling back to a name derived from
 * O.i().getCurrentStyleName(). It then applies colors from AutoThemeColors.getColorArray to the
 * editor, its holder, the status bar and the header views. The two methods map style names
 * differently, so the same style can pick different schemes for the editor and for the bars.
 */
package com.belveren.enotes.e;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.AutoThemeColors;
import com.belveren.enotes.C;
import com.belveren.enotes.O;

public class EditColors {

    private final Dt editorHub;

    EditColors(Dt eh) {
        editorHub = eh;
    }

    private final static int lineNumberTransparency = 0xff000000;

    public void setEditActivityColorScheme(ETM e, LinearLayout txtHolder) {

        // Names are compared lower-cased; an empty material style is replaced only for the five
        // listed names, and any other name leaves scheme empty, so no colors are applied.
        String st = O.i().getCurrentStyleName().toLowerCase();

        String scheme = O.i().getMaterialStyle().toLowerCase();

        if (TextUtils.isEmpty(scheme)) {
            if (st.equals("black")) {
                scheme = "black";
            } else if (st.equals("night"))
                scheme = "solarized";

            else if (st.equals("day"))
                scheme = "solarized-light";

            else if (st.equals("user")) {
                if (O.i().isDayMode())
                    scheme = "bluegrey-light";
                else
                    scheme = "bluegrey";
            } else if (st.equals("white"))
                scheme = "blue-light";
        }

        if (!TextUtils.isEmpty(scheme)) {
            String[] colors = AutoThemeColors.getColorArray(scheme);

            // Light schemes use entry 9 for text and a darkened entry 0 for the background; dark
            // schemes reverse this, and "solarized" keeps entry 9 undarkened.
            if (scheme.endsWith("-light")) {
                e.setBackgroundColor(lineNumberTransparency + C.darker(Color.parseColor(colors[0]), 2.5f));
                e.setTextColor(lineNumberTransparency + Color.parseColor(colors[9]));
                e.setLineNumberColor(lineNumberTransparency + Color.parseColor(colors[6]));
                txtHolder.setBackgroundColor(lineNumberTransparency + Color.parseColor(colors[2]));
            } else {
                if (scheme.equalsIgnoreCase("solarized")) {
                    e.setBackgroundColor(lineNumberTransparency + Color.parseColor(colors[9]));
                    txtHolder.setBackgroundColor(lineNumberTransparency + Color.parseColor(colors[7]));
                } else {
                    e.setBackgroundColor(lineNumberTransparency + C.darker(Color.parseColor(colors[9]), .4f));
                    txtHolder.setBackgroundColor(lineNumberTransparency + Color.parseColor(colors[7]));
                }
                e.setTextColor(lineNumberTransparency + Color.parseColor(colors[0]));
                e.setLineNumberColor(lineNumberTransparency + Color.parseColor(colors[3]));
            }
        }
    }

    /**
     * The fallback matches case-insensitively, and any unmatched style name ends at "bluegrey", so
     * a scheme is always looked up; "day" and "night" both map to "solarized".
     */
    public int setStatusBarColor(Activity act, View actionBar, TextView edTitle, View md1, View md2, View md3) {
        String st = O.i().getCurrentStyleName();

        String scheme = O.i().getMaterialStyle();

        if (TextUtils.isEmpty(scheme)) {
            if (st.equalsIgnoreCase("white"))
                scheme = "blue";
            else if (st.equalsIgnoreCase("day"))
                scheme = "solarized";
            else if (st.equalsIgnoreCase("night"))
                scheme = "solarized";
            else if (st.equalsIgnoreCase("black"))
                scheme = "black";
            else
                scheme = "bluegrey";
        }

        String[] colors = AutoThemeColors.getColorArray(scheme);

        // Entry 5 colors the action bar, the title background and the three md views, and entry 0
        // colors the title text. The status bar gets a darker variant of entry 5, only on API 21
        // and above, where setStatusBarColor exists.
        int color = Color.parseColor(colors[5]);
        int cx = Color.parseColor(colors[0]);

        int darkerColor = C.darker(color, 0.4f);
        if (Build.VERSION.SDK_INT >= 21) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            act.getWindow().setStatusBarColor(darkerColor);
        }
        actionBar.setBackgroundColor(color);
        edTitle.setTextColor(cx);
        edTitle.setBackgroundColor(color);
        md1.setBackgroundColor(color);
        md2.setBackgroundColor(color);
        md3.setBackgroundColor(color);

        return color;
    }
}
