/*
 * Colors the editor and the edit screen's toolbar views from a named ThemeColors palette. The
 * palette id comes from the stored material style or, when that is empty, from a fallback chosen
 * by the current style, and the two methods use different fallback tables. applyWindowTheme also
 * tints the status bar and returns the toolbar background color to its caller.
 */
package com.belveren.enotes.edit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.fonts.ThemeColors;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ColorUtils;

public class ThemeApplier {

  ThemeApplier(EditController editController) {
  }

  public void applyEditorTheme(final ETM editText, LinearLayout editorContainer) {

    final AppPreferences options = AppPreferences.getInstance();

// fallback defaults based on style
    String mode = options.getCurrentStyle().toLowerCase();
// get stored palette id
    String paletteId = options.getMatStyle().toLowerCase();
// if empty...
    if (TextUtils.isEmpty(paletteId)) {
      // An unmatched mode leaves paletteId empty, and the check below then skips theming entirely.
      switch (mode) {
        case "white":
          paletteId = "blue-light";
          break;
        case "day":
          paletteId = "solarized-light";
          break;
        case "night":
          paletteId = "solarized";
          break;
        case "black":
          paletteId = "black";
          break;
        case "user":
          // For "user", isDayUserMode picks between the light and dark bluegrey palettes.
          if (AppPreferences.getInstance().isDayUserMode())
            paletteId = "bluegrey-light";
          else
            paletteId = "bluegrey";
          break;
      }
    }
// apply palette;
    if (!TextUtils.isEmpty(paletteId)) {
      String[] palette = ThemeColors.paletteFor(paletteId);
      // Light palettes take their background from entry 0 brightened by 2.5 and their text from
      // entry 9. Dark ones swap these roles, using entry 9 for the background and entry 0 for the
      // text.
      if (paletteId.endsWith("-light")) {
        // Subtracting 16777216 (1 << 24) lowers the alpha byte by one, so an opaque color gets
        // alpha 0xFE.
        editText.setBackgroundColor(
            ColorUtils.adjustBrightness(
                Color.parseColor(palette[0]), 2.5f) - 16777216);
        editText.setTextColor(Color.parseColor(palette[9]) - 16777216);

        int lineColor = Color.parseColor(palette[6]) - 16777216;
        editText.setLineNumberColor(lineColor);
        editorContainer.setBackgroundColor(Color.parseColor(palette[2]) - 16777216);
      } else {
        // Solarized uses entry 9 as is, while other dark palettes darken it with factor 0.4.
        if (paletteId.equalsIgnoreCase("solarized")) {
          editText.setBackgroundColor(Color.parseColor(palette[9]) - 16777216);
          editorContainer.setBackgroundColor(Color.parseColor(palette[7]) - 16777216);
        } else {
          editText.setBackgroundColor(ColorUtils.adjustBrightness(Color.parseColor(palette[9]), 0.4f) - 16777216);
          editorContainer.setBackgroundColor(Color.parseColor(palette[7]) - 16777216);
        }
        editText.setTextColor(Color.parseColor(palette[0]) - 16777216);

        // Line numbers use entry 3 on dark palettes and entry 6 on light ones.
        int lineColor = Color.parseColor(palette[3]) - 16777216;
        editText.setLineNumberColor(lineColor);

      }
    }
  }

  public int applyWindowTheme(final Activity activity, View searchField, TextView statsView, final View searchIcon, View searchClear, final View livePreviewIcon) {

    AppPreferences options = AppPreferences.getInstance();
    String fallback = options.getCurrentStyle();
    int bgcolor;
    int tcolor;
    int barcolor;
    // Any unlisted style falls back to "bluegrey", so a palette is always looked up. Unlike the
    // editor table, "white" maps to "blue" and "day" to "solarized".
    String paletteId = options.getMatStyle();
    if (TextUtils.isEmpty(paletteId)) {
      if (fallback.equalsIgnoreCase("white"))
        paletteId = "blue";
      else if (fallback.equalsIgnoreCase("day") || fallback.equalsIgnoreCase("night"))
        paletteId = "solarized";
      else if (fallback.equalsIgnoreCase("black"))
        paletteId = "black";
      else
        paletteId = "bluegrey";
    }
    String[] palette = ThemeColors.paletteFor(paletteId);
    bgcolor = Color.parseColor(palette[5]);
    tcolor = Color.parseColor(palette[0]);
    // The status bar gets the toolbar background darkened with factor 0.4.
    barcolor = ColorUtils.adjustBrightness(bgcolor, 0.4f);

    Window window;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
//set status bar color;
      window = activity.getWindow();
      // The window draws the status bar color only when this flag is set; both calls exist from
      // Lollipop on.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // finally change the color
      window.setStatusBarColor(barcolor);
    }
    searchField.setBackgroundColor(bgcolor);
    statsView.setTextColor(tcolor);
    statsView.setBackgroundColor(bgcolor);
    searchIcon.setBackgroundColor(bgcolor);
    searchClear.setBackgroundColor(bgcolor);
    livePreviewIcon.setBackgroundColor(bgcolor);

    // Returned so the caller can reuse the toolbar background color.
    return bgcolor;
  }
}
