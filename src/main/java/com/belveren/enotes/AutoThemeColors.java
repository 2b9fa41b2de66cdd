/*
 * Turns a color theme name such as "teal" or "teal-light" into the color strings a note view is
 * styled with. getColorArray(String) maps a name to a ten-step palette, ordered lightest at index
 * 0 to darkest at index 9. The constructor then assigns roles from opposite ends of that palette
 * for light and dark variants. getColorArray() lists the theme names on offer, and colorContained
 * and getRandomName choose a name from that list, including the "random" keywords, so the result
 * can be passed to the constructor.
 */
package com.belveren.enotes;

import android.graphics.Color;

import java.util.List;

public class AutoThemeColors {

  int theme = 0;
  final static public String postfix = "-light";
  public String foregroundColor, emphasize, underline,
          backgroundColor, codeColor, codeBackground, linkColor, borderColor;

  // Darkens a "#RRGGBB" color and returns it in the same form, without the alpha byte
  private String darker(String hexColor, float scale) {
    // Color.parseColor on a six-digit "#RRGGBB" string yields an int whose alpha byte is FF. The
    // substring(2) drops the first two of the eight hex digits toHexString gives, leaving RRGGBB.
    // This only works while the darkened int still prints as eight digits.
    int color = CommonUtils.darker(Color.parseColor(hexColor), scale);
    return "#" + Integer.toHexString(color).substring(2);
  }

  /**
   * A "-light" suffix selects a light scheme: the background comes from the pale end of the
   * palette and the text from the dark end. Without the suffix the roles swap. For example,
   * "teal-light" sets backgroundColor to #E0F2F1 (index 0) and foregroundColor to #004D40 (index
   * 9) darkened by 0.7. Plain "teal" puts #E0F2F1 in foregroundColor and the darkened #004D40 in
   * backgroundColor.
   */
  AutoThemeColors(String theme) {
    boolean isLight = false;

    if (theme.endsWith(postfix)) {
      isLight = true;
      // Stripping the suffix before the lookup matters because the palette lookup matches names
      // exactly. replace removes every occurrence of "-light", not only the trailing one.
      theme = theme.replace(postfix, "");
    }

    // With "random" or "random-light", lightness is fixed here from the input suffix, while
    // getColorArray draws the palette. Any suffix on that random draw is discarded there.
    String[] color = getColorArray(theme);

    if (isLight) {
      // Only indices 0, 1, 2, 7, 8 and 9 of the palette are used by either branch. Index 9 is
      // darkened further so that it contrasts with the pale shades.
      foregroundColor = darker(color[9], 0.7f);
      emphasize = "black";
      underline = color[2];
      backgroundColor = color[0];
      codeColor = color[8];
      codeBackground = color[1];
      linkColor = color[7];
      borderColor = color[2];
    } else {
      foregroundColor = color[0];
      emphasize = "white";
      backgroundColor = darker(color[9], 0.7f);
      underline = color[8];
      codeColor = color[1];
      codeBackground = color[8];
      linkColor = color[2];
      borderColor = color[7];
    }
  }

  /**
   * Names are compared case-sensitively, except "random". Any name not listed, including the empty
   * string, falls through to the bluegrey palette. Every branch builds a new ten-element array, so
   * callers may index 0 to 9 without a bounds check.
   */
  public static String[] getColorArray(String theme) {

    // A random pick may carry "-light", and the next step strips it. The returned palette is the
    // same either way.
    if (theme.equalsIgnoreCase("random"))
      theme = getRandomName();

    if (theme.endsWith("-light")) theme = theme.replace("-light", "");

    String[] color;

    if (theme.equals("red")) {
      color = new String[10];
      color[0] = "#FFEBEE";
      color[1] = "#FFCDD2";
      color[2] = "#EF9A9A";
      color[3] = "#E57373";
      color[4] = "#EF5350";
      color[5] = "#F44336";
      color[6] = "#E53935";
      color[7] = "#D32F2F";
      color[8] = "#C62828";
      color[9] = "#B71C1C";
    } else if (theme.equals("pink")) {
      color = new String[10];
      color[0] = "#FCE4EC";
      color[1] = "#F8BBD0";
      color[2] = "#F48FB1";
      color[3] = "#F06292";
      color[4] = "#EC407A";
      color[5] = "#E91E63";
      color[6] = "#D81B60";
      color[7] = "#C2185B";
      color[8] = "#AD1457";
      color[9] = "#880E4F";
    } else if (theme.equals("purple")) {
      color = new String[10];
      color[0] = "#F3E5F5";
      color[1] = "#E1BEE7";
      color[2] = "#CE93D8";
      color[3] = "#BA68C8";
      color[4] = "#AB47BC";
      color[5] = "#9C27B0";
      color[6] = "#8E24AA";
      color[7] = "#7B1FA2";
      color[8] = "#6A1B9A";
      color[9] = "#4A148C";
    } else if (theme.equals("deeppurple")) {
      color = new String[10];
      color[0] = "#EDE7F6";
      color[1] = "#D1C4E9";
      color[2] = "#B39DDB";
      color[3] = "#9575CD";
      color[4] = "#7E57C2";
      color[5] = "#673AB7";
      color[6] = "#5E35B1";
      color[7] = "#512DA8";
      color[8] = "#4527A0";
      color[9] = "#311B92";
    } else if (theme.equals("indigo")) {
      color = new String[10];
      color[0] = "#E8EAF6";
      color[1] = "#C5CAE9";
      color[2] = "#9FA8DA";
      color[3] = "#7986CB";
      color[4] = "#5C6BC0";
      color[5] = "#3F51B5";
      color[6] = "#3949AB";
      color[7] = "#303F9F";
      color[8] = "#283593";
      color[9] = "#1A237E";
    } else if (theme.equals("blue")) {
      color = new String[10];
      color[0] = "#E3F2FD";
      color[1] = "#BBDEFB";
      color[2] = "#90CAF9";
      color[3] = "#64B5F6";
      color[4] = "#42A5F5";
      color[5] = "#2196F3";
      color[6] = "#1E88E5";
      color[7] = "#1976D2";
      color[8] = "#1565C0";
      color[9] = "#0D47A1";
    } else if (theme.equals("lightblue")) {
      color = new String[10];
      color[0] = "#E1F5FE";
      color[1] = "#B3E5FC";
      color[2] = "#81D4FA";
      color[3] = "#4FC3F7";
      color[4] = "#29B6F6";
      color[5] = "#03A9F4";
      color[6] = "#039BE5";
      color[7] = "#0288D1";
      color[8] = "#0277BD";
      color[9] = "#01579B";
    } else if (theme.equals("cyan")) {
      color = new String[10];
      color[0] = "#E0F7FA";
      color[1] = "#B2EBF2";
      color[2] = "#80DEEA";
      color[3] = "#4DD0E1";
      color[4] = "#26C6DA";
      color[5] = "#00BCD4";
      color[6] = "#00ACC1";
      color[7] = "#0097A7";
      color[8] = "#00838F";
      color[9] = "#006064";
    } else if (theme.equals("teal")) {
      color = new String[10];
      color[0] = "#E0F2F1";
      color[1] = "#B2DFDB";
      color[2] = "#80CBC4";
      color[3] = "#4DB6AC";
      color[4] = "#26A69A";
      color[5] = "#009688";
      color[6] = "#00897B";
      color[7] = "#00796B";
      color[8] = "#00695C";
      color[9] = "#004D40";
    } else if (theme.equals("green")) {
      color = new String[10];
      color[0] = "#E8F5E9";
      color[1] = "#C8E6C9";
      color[2] = "#A5D6A7";
      color[3] = "#81C784";
      color[4] = "#66BB6A";
      color[5] = "#4CAF50";
      color[6] = "#43A047";
      color[7] = "#388E3C";
      color[8] = "#2E7D32";
      color[9] = "#1B5E20";
    } else if (theme.equals("lightgreen")) {
      color = new String[10];
      color[0] = "#F1F8E9";
      color[1] = "#DCEDC8";
      color[2] = "#C5E1A5";
      color[3] = "#AED581";
      color[4] = "#9CCC65";
      color[5] = "#8BC34A";
      color[6] = "#7CB342";
      color[7] = "#689F38";
      color[8] = "#558B2F";
      color[9] = "#33691E";
    } else if (theme.equals("lime")) {
      color = new String[10];
      color[0] = "#F9FBE7";
      color[1] = "#F0F4C3";
      color[2] = "#E6EE9C";
      color[3] = "#DCE775";
      color[4] = "#D4E157";
      color[5] = "#CDDC39";
      color[6] = "#C0CA33";
      color[7] = "#AFB42B";
      color[8] = "#9E9D24";
      color[9] = "#827717";
    } else if (theme.equals("yellow")) {
      color = new String[10];
      color[0] = "#FFFDE7";
      color[1] = "#FFF9C4";
      color[2] = "#FFF59D";
      color[3] = "#FFF176";
      color[4] = "#FFEE58";
      color[5] = "#FFEB3B";
      color[6] = "#FDD835";
      color[7] = "#FBC02D";
      color[8] = "#F9A825";
      color[9] = "#F57F17";
    } else if (theme.equals("amber")) {
      color = new String[10];
      color[0] = "#FFF8E1";
      color[1] = "#FFECB3";
      color[2] = "#FFE082";
      color[3] = "#FFD54F";
      color[4] = "#FFCA28";
      color[5] = "#FFC107";
      color[6] = "#FFB300";
      color[7] = "#FFA000";
      color[8] = "#FF8F00";
      color[9] = "#FF6F00";
    } else if (theme.equals("orange")) {
      color = new String[10];
      color[0] = "#FFF3E0";
      color[1] = "#FFE0B2";
      color[2] = "#FFCC80";
      color[3] = "#FFB74D";
      color[4] = "#FFA726";
      color[5] = "#FF9800";
      color[6] = "#FB8C00";
      color[7] = "#F57C00";
      color[8] = "#EF6C00";
      color[9] = "#E65100";
    } else if (theme.equals("deeporange")) {
      color = new String[10];
      color[0] = "#FBE9E7";
      color[1] = "#FFCCBC";
      color[2] = "#FFAB91";
      color[3] = "#FF8A65";
      color[4] = "#FF7043";
      color[5] = "#FF5722";
      color[6] = "#F4511E";
      color[7] = "#E64A19";
      color[8] = "#D84315";
      color[9] = "#BF360C";
    } else if (theme.equals("brown")) {
      color = new String[10];
      color[0] = "#EFEBE9";
      color[1] = "#D7CCC8";
      color[2] = "#BCAAA4";
      color[3] = "#A1887F";
      color[4] = "#8D6E63";
      color[5] = "#795548";
      color[6] = "#6D4C41";
      color[7] = "#5D4037";
      color[8] = "#4E342E";
      color[9] = "#3E2723";
    } else if (theme.equals("grey")) {
      color = new String[10];
      color[0] = "#FAFAFA";
      color[1] = "#F5F5F5";
      color[2] = "#EEEEEE";
      color[3] = "#E0E0E0";
      color[4] = "#BDBDBD";
      color[5] = "#9E9E9E";
      color[6] = "#757575";
      color[7] = "#616161";
      color[8] = "#424242";
      color[9] = "#212121";
    } else if (theme.equals("bluegrey")) {
      color = new String[10];
      color[0] = "#ECEFF1";
      color[1] = "#CFD8DC";
      color[2] = "#B0BEC5";
      color[3] = "#90A4AE";
      color[4] = "#78909C";
      color[5] = "#607D8B";
      color[6] = "#546E7A";
      color[7] = "#455A64";
      color[8] = "#37474F";
      color[9] = "#263238";
    } else if (theme.equals("solarized")) {
      color = new String[10];
      color[0] = "#fdf6e3";
      color[1] = "#eee8d5";
      color[2] = "#93a1a1";
      color[3] = "#839496";
      color[4] = "#7E7B71";
      color[5] = "#657b83";
      color[6] = "#586e75";
      color[7] = "#26566C";
      color[8] = "#073642";
      color[9] = "#002b36";
    } else if (theme.equals("black")) {
      color = new String[10];
      color[0] = "#888888";
      color[1] = "#777777";
      color[2] = "#666666";
      color[3] = "#555555";
      color[4] = "#4F4F4F";
      color[5] = "#404040";
      color[6] = "#333333";
      color[7] = "#222222";
      color[8] = "#111111";
      color[9] = "#000000";
    } else {
      color = new String[10];
      color[0] = "#ECEFF1";
      color[1] = "#CFD8DC";
      color[2] = "#B0BEC5";
      color[3] = "#90A4AE";
      color[4] = "#78909C";
      color[5] = "#607D8B";
      color[6] = "#546E7A";
      color[7] = "#455A64";
      color[8] = "#37474F";
      color[9] = "#263238";
    }

    return color;
  }

  /**
   * When the settings check returns true, all 21 theme names are returned; otherwise only "blue"
   * and "black". The order matters: colorContained keeps the last match it sees, and getRandomName
   * draws uniformly over whatever this returns.
   */
  public final static String[] getColorArray() {
    String[] colors;
    if (Settings.i().getP()) {
            colors = new String[21];
            colors[0] = "red";
            colors[1] = "pink";
            colors[2] = "purple";
            colors[3] = "deeppurple";
            colors[4] = "indigo";
            colors[5] = "blue";
            colors[6] = "lightblue";
            colors[7] = "cyan";
            colors[8] = "teal";
            colors[9] = "green";
            colors[10] = "lightgreen";
            colors[11] = "lime";
            colors[12] = "yellow";
            colors[13] = "amber";
            colors[14] = "orange";
            colors[15] = "deeporange";
            colors[16] = "brown";
            colors[17] = "grey";
            colors[18] = "bluegrey";
            colors[19] = "solarized";
            colors[20] = "black";
        } else {
            colors = new String[2];
            colors[0] = "blue";
            colors[1] = "black";
        }
    return colors;
    }

    // Returns the last theme name from the list that matches a known color (or a random variant)
    public final static String colorContained(List<String> list) {
        // Stays null, and is returned as null, when the list is empty or none of its entries
        // matches a name or keyword.
        String result = null;
    String[] colors = getColorArray();
    // Assignments overwrite each other across both loops, so the last assignment wins. A random
    // keyword is drawn again for every known color. A named match is lowercased, as the
    // case-sensitive palette lookup expects.
    for (int i = 0; i < colors.length; i++) {
      String s = colors[i];
            // The random keywords do not depend on s, so they are re-evaluated once per theme
            // name. Only the draw made for the last name survives.
            for (String aList : list) {
                if (aList.equalsIgnoreCase(s) || aList.equalsIgnoreCase(s + postfix))
                    result = aList.toLowerCase();
                else if (aList.equalsIgnoreCase("random")) result = getRandomName();
                else if (aList.equalsIgnoreCase("random-dark")) result = getRandomName().replace(postfix, "");
                else if (aList.equalsIgnoreCase("random-light")) {

                    result = getRandomName();
                    // The guard keeps the suffix from being doubled when getRandomName already
                    // added it.
                    if (!result.endsWith(postfix))
                        result += postfix;

                }
            }
        }
    return result;
    }

    // Picks a random color name, made light about half of the time
    private final static String getRandomName() {
    String[] colors = getColorArray();
    // Math.random() is in [0, 1), so the index is in 0 to length-1. With two names, 0.7 gives 1.4,
    // which truncates to index 1, "black".
    String color = colors[(int) (Math.random() * colors.length)];
    // Adding 0.5 and truncating gives 0 exactly when the draw is below 0.5, so the light suffix is
    // added on that half.
    if ((int) (Math.random() + 0.5) == 0) color += postfix;
    return color;
    }
}
