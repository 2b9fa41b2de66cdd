/*
 * Maps a theme name to eight CSS color strings for rendered notes. paletteFor returns ten shades
 * ordered from light to dark for a base name, and the constructor picks from opposite ends of that
 * list. A name ending in "-light" puts dark text and code on the lightest shade; any other name
 * puts light text on a darkened darkest shade. resolveTheme turns argument words, including the
 * random forms, into such a name, and both it and randomTheme draw only from availableThemes,
 * whose list depends on AppPreferences.isAvailable.
 */
package com.belveren.enotes.fonts;

import android.graphics.Color;

import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ColorUtils;

import java.util.List;

// ═════════════════════════════════════════════════════════════
// Theme color mapping: picks text, background, code, link and
// border colors from a 10-shade palette for light and dark schemes.
// ═════════════════════════════════════════════════════════════
public class ThemeColors {
    public String textColor;
    public String emphasisColor;
    public String linkBorderColor;
    public String backgroundColor;
    public String codeColor;
    public String codeBackground;
    public String linkColor;
    public String borderColor;

     /**
      * Example for "blue-light": the background is #E3F2FD, code is #1565C0 on #BBDEFB, links are
      * #1976D2, and borders and link underlines are #90CAF9. For "blue", text is #E3F2FD, code is
      * #BBDEFB on #1565C0, links are #90CAF9, borders are #1976D2 and link underlines are #1565C0.
      */
     ThemeColors(String theme) {
        boolean isLight = theme.endsWith("-light");
        // "random" passes through here unchanged, is treated as dark, and gets a randomly chosen
        // palette inside paletteFor.
        String baseTheme = isLight ? theme.replace("-light", "") : theme;
        String[] shades = paletteFor(baseTheme);

        if (isLight) {
            backgroundColor = shades[0];          // index 0 = lightest
            textColor = lightenToHex(shades[9]);  // index 9 = darkest, adjusted
            emphasisColor = "black";
            linkBorderColor = shades[2];
            codeColor = shades[8];
            codeBackground = shades[1];
            linkColor = shades[7];
            borderColor = shades[2];
        } else {
            backgroundColor = lightenToHex(shades[9]); // darkest, adjusted
            textColor = shades[0];                // index 0 = lightest
            emphasisColor = "white";
            linkBorderColor = shades[8];
            codeColor = shades[1];
            codeBackground = shades[8];
            linkColor = shades[2];
            borderColor = shades[7];
        }
    }

    /**
     * Returns null when no argument matches. Every match overwrites the previous one, and the
     * "random" forms are rolled again for each available theme, so the last assignment wins. A
     * matched name is returned lowercased, as paletteFor and the "-light" check expect.
     */
    public static String resolveTheme(List<String> args) {
        // Empty args leave this null, and so do args that name only themes missing from
        // availableThemes; for example, "teal" resolves only while the long list is available.
        String resolved = null;

        for (String t : availableThemes()) {
            for (String arg : args) {
                // t="teal" matches "teal" or "TEAL-LIGHT". The argument itself is kept, so
                // "TEAL-LIGHT" comes back as "teal-light".
                if (arg.equalsIgnoreCase(t) || arg.equalsIgnoreCase(t + "-light")) {
                    resolved = arg.toLowerCase();
                } else if (arg.equalsIgnoreCase("random")) {
                    resolved = randomTheme();
                } else if (arg.equalsIgnoreCase("random-dark")) {
                    resolved = randomTheme().replace("-light", "");
                } else if (arg.equalsIgnoreCase("random-light")) {
                    resolved = randomTheme();
                    // The suffix is appended only when the roll came out dark, so it is never
                    // doubled.
                    if (!resolved.endsWith("-light")) {
                        resolved += "-light";
                    }
                }
            }
        }

        return resolved;
    }

    /** Adjusts a "#RRGGBB" color by a factor of 0.7 and returns it as a hex string. */
    private String lightenToHex(String hex) {
        // Color.parseColor yields an ARGB int, and substring(2) drops the first two of eight hex
        // digits, the alpha byte, leaving RRGGBB. This holds only while the adjusted value's top
        // byte is at least 0x10, because toHexString omits leading zeros.
        return "#" + Integer.toHexString(ColorUtils.adjustColor(Color.parseColor(hex), 0.7f)).substring(2);
    }

    public static String[] availableThemes() {
        // A new array is built on each call. When isAvailable is false, only "blue" and "black"
        // can be matched or rolled.
        if (AppPreferences.getInstance().isAvailable()) {
            return new String[]{"red", "pink", "purple", "deeppurple", "indigo", "blue", "lightblue", "cyan", "teal", "green", "lightgreen", "lime", "yellow", "amber", "orange", "deeporange", "brown", "grey", "bluegrey", "solarized", "black"};
        }

        return new String[]{"blue", "black"};
    }

    /** Returns a palette array for a given theme name, with 10 shades (index 0=lightest, 9=darkest). */
    public static String[] paletteFor(String theme) {
        // "random" is matched ignoring case, but the switch below compares exactly, so theme names
        // must already be lowercase; "Blue" falls through to the default.
        if (theme.equalsIgnoreCase("random")){
            theme = randomTheme();
        }

        if (theme.endsWith("-light")){
            theme = theme.replace("-light", "");
        }

        switch (theme) {
            // ── Solarized ────────────────────────────
            case "solarized": return new String[]{"#fdf6e3","#eee8d5","#93a1a1","#839496","#7E7B71","#657b83","#586e75","#26566C","#073642","#002b36"};

            // ── Blues ────────────────────────────────
            case "blue":      return new String[]{"#E3F2FD","#BBDEFB","#90CAF9","#64B5F6","#42A5F5","#2196F3","#1E88E5","#1976D2","#1565C0","#0D47A1"};
            case "lightblue": return new String[]{"#E1F5FE","#B3E5FC","#81D4FA","#4FC3F7","#29B6F6","#03A9F4","#039BE5","#0288D1","#0277BD","#01579B"};
            case "cyan":      return new String[]{"#E0F7FA","#B2EBF2","#80DEEA","#4DD0E1","#26C6DA","#00BCD4","#00ACC1","#0097A7","#00838F","#006064"};
            case "indigo":    return new String[]{"#E8EAF6","#C5CAE9","#9FA8DA","#7986CB","#5C6BC0","#3F51B5","#3949AB","#303F9F","#283593","#1A237E"};

            // ── Greens ───────────────────────────────
            case "teal":       return new String[]{"#E0F2F1","#B2DFDB","#80CBC4","#4DB6AC","#26A69A","#009688","#00897B","#00796B","#00695C","#004D40"};
            case "green":      return new String[]{"#E8F5E9","#C8E6C9","#A5D6A7","#81C784","#66BB6A","#4CAF50","#43A047","#388E3C","#2E7D32","#1B5E20"};
            case "lightgreen": return new String[]{"#F1F8E9","#DCEDC8","#C5E1A5","#AED581","#9CCC65","#8BC34A","#7CB342","#689F38","#558B2F","#33691E"};
            case "lime":       return new String[]{"#F9FBE7","#F0F4C3","#E6EE9C","#DCE775","#D4E157","#CDDC39","#C0CA33","#AFB42B","#9E9D24","#827717"};

            // ── Warm ─────────────────────────────────
            case "yellow": return new String[]{"#FFFDE7","#FFF9C4","#FFF59D","#FFF176","#FFEE58","#FFEB3B","#FDD835","#FBC02D","#F9A825","#F57F17"};
            case "amber":  return new String[]{"#FFF8E1","#FFECB3","#FFE082","#FFD54F","#FFCA28","#FFC107","#FFB300","#FFA000","#FF8F00","#FF6F00"};
            case "orange": return new String[]{"#FFF3E0","#FFE0B2","#FFCC80","#FFB74D","#FFA726","#FF9800","#FB8C00","#F57C00","#EF6C00","#E65100"};

            // ── Reds, pinks, purples, deep orange ────
            case "red":     return new String[]{"#FFEBEE","#FFCDD2","#EF9A9A","#E57373","#EF5350","#F44336","#E53935","#D32F2F","#C62828","#B71C1C"};
            case "pink":    return new String[]{"#FCE4EC","#F8BBD0","#F48FB1","#F06292","#EC407A","#E91E63","#D81B60","#C2185B","#AD1457","#880E4F"};
            case "purple":  return new String[]{"#F3E5F5","#E1BEE7","#CE93D8","#BA68C8","#AB47BC","#9C27B0","#8E24AA","#7B1FA2","#6A1B9A","#4A148C"};
            case "deeppurple": return new String[]{"#EDE7F6","#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#512DA8","#4527A0","#311B92"};
            case "deeporange": return new String[]{"#FBE9E7","#FFCCBC","#FFAB91","#FF8A65","#FF7043","#FF5722","#F4511E","#E64A19","#D84315","#BF360C"};

            // ── Neutrals ─────────────────────────────
            case "brown":     return new String[]{"#EFEBE9","#D7CCC8","#BCAAA4","#A1887F","#8D6E63","#795548","#6D4C41","#5D4037","#4E342E","#3E2723"};
            case "bluegrey":  return new String[]{"#ECEFF1","#CFD8DC","#B0BEC5","#90A4AE","#78909C","#607D8B","#546E7A","#455A64","#37474F","#263238"};
            case "grey":      return new String[]{"#FAFAFA","#F5F5F5","#EEEEEE","#E0E0E0","#BDBDBD","#9E9E9E","#757575","#616161","#424242","#212121"};
            // The lightest "black" shade is mid grey #888888, so "black-light" backgrounds and
            // dark "black" text come out grey rather than near white.
            case "black":     return new String[]{"#888888", "#777777","#666666","#555555","#4F4F4F","#404040","#333333","#222222","#111111","#000000"};

            // Any unmatched name gets the same shades as "bluegrey".
            default:          return new String[]{"#ECEFF1","#CFD8DC","#B0BEC5","#90A4AE","#78909C","#607D8B","#546E7A","#455A64","#37474F","#263238"};
        }
    }

    private static String randomTheme() {
        String[] themes = availableThemes();

        // Math.random() is below 1, so the index runs from 0 to length - 1.
        String resolved = themes[(int) (Math.random() * themes.length)];

        // Adding 0.5 and truncating gives 0 for rolls below 0.5, so about half the picks get
        // "-light". A roll of 0.3 gives "red-light" and a roll of 0.8 gives "red".
        return (int) (Math.random() + 0.5) == 0 ? resolved + "-light" : resolved;
    }
}
