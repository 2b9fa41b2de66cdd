/*
 * Renders an icon as a single glyph in a TextView by setting an icon font and the character looked
 * up by name from the same asset FaActivity reads. The font and the map load lazily on the first
 * setIcon call and are shared statically.
 */
package com.belveren.enotes.fa;

import android.graphics.Typeface;
import android.widget.TextView;

import com.belveren.enotes.EnotesApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class FontAwesomeText {
    private static Typeface typeface;
    private static HashMap<String, String> iconMap;

    public static void setIcon(TextView textView, String faCode) {
        ensureLoaded();
        textView.setTypeface(typeface);
        // Removes the first "fa-", so "fa-star" looks up "star"; an unknown name leaves the view
        // empty.
        String code = faCode.replaceFirst("fa-", "");
        if (iconMap.containsKey(code))
            textView.setText(iconMap.get(code));
        else
            textView.setText("");
    }

    private static void ensureLoaded() {
        // After one load attempt both fields are set, so an IOException while reading leaves a
        // partial map that is never reloaded.
        if (iconMap != null && typeface != null) return;

        typeface = Typeface.createFromAsset(EnotesApp.app.getAssets(),
                "fonts/fontawesome-webfont.ttf");

        iconMap = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                EnotesApp.app.getAssets().open("text/fa.text")))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] split = line.split(" ");
                iconMap.put(split[0], String.valueOf((char) Integer.parseInt(split[1], 16)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
