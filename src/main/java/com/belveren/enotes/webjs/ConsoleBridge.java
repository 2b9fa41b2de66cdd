/*
 * Lets page JavaScript write colored lines into the app's console view. Each named method passes a
 * fixed opaque color to appendColored. appendColored adds a newline, wraps the text in one
 * foreground-color span and appends an immutable copy to the console. custom takes the color as a
 * string, and clear empties the console.
 */
package com.belveren.enotes.webjs;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.webkit.JavascriptInterface;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.console.ConsoleView;

import java.text.SimpleDateFormat;

public class ConsoleBridge {

    private final ConsoleView console;

    private final static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

    public ConsoleBridge(final MainScreen mainScreen) {
        console = mainScreen.getConsole();
    }

    private void appendColored(int color, String msg) {
        // The newline is added before the span is built, so it is colored too and each call
        // produces its own line.
        msg += "\n";
        SpannableString text = createColoredSpan(color, msg);
        SpannedString coloredText = new SpannedString(text);
        console.append(coloredText);
    }

    private static SpannableString createColoredSpan(int color, String originalString) {
        SpannableString spannableStr = new SpannableString(originalString);
        // The span covers the whole string, from index 0 to its length.
        spannableStr.setSpan(new ForegroundColorSpan(color), 0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }

    @JavascriptInterface
    public void red(String msg) {
        appendColored(0xFFDC322F, msg);
    }

    @JavascriptInterface
    public void orange(String msg) {
        appendColored(0xFFCB4B16, msg);
    }

    @JavascriptInterface
    public void cyan(String msg) {
        appendColored(0xFF2AA198, msg);
    }

    @JavascriptInterface
    public void yellow(String msg) {
        appendColored(0xFFB58900, msg);
    }

    @JavascriptInterface
    public void magenta(String msg) {
        appendColored(0xFFD33682, msg);
    }

    @JavascriptInterface
    public void green(String msg) {
        appendColored(0xFF859900, msg);
    }

    @JavascriptInterface
    public void blue(String msg) {
        appendColored(0xFF268BD2, msg);
    }

    @JavascriptInterface
    public void violet(String msg) {
        appendColored(0xFF6C71C4, msg);
    }

    @JavascriptInterface
    public void white(String msg) {
        appendColored(0xFFFFFFFF, msg);
    }

    @JavascriptInterface
    public void grey(String msg) {
        appendColored(0xFF888888, msg);
    }

    @JavascriptInterface
    public void custom(String color, String msg) {
        try {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws on anything
            // it cannot parse. The throw is caught and shown in the console as an error with a
            // usage hint, so it does not reach the page.
            appendColored(Color.parseColor(color), msg);
        } catch (Throwable e) {
            console.showError(e.toString() + "Use ENCON.custom('#FFA0A0A0','My grey message'); where the color is in the format: #AARRGGBB.");
        }
    }

    @JavascriptInterface
    public void clear() {
        console.clear();
    }
}
