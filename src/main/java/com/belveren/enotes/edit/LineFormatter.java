package com.belveren.enotes.edit;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours the editor's markdown: headings, bold, italic, code, links and list markers. Each pass
 * lists the wanted spans in a SpanTracker, which adds the missing ones and drops the stale ones.
 * A pass runs 300 ms after typing pauses, or at once through formatAll.
 */
public class LineFormatter implements TextWatcher, Runnable {

    private static final Pattern HEADING = Pattern.compile("(?m)^#{1,6}[ \\t].*$");
    private static final Pattern BOLD = Pattern.compile("(\\*\\*|__)(?=\\S)(.+?)(?<=\\S)\\1");
    private static final Pattern ITALIC = Pattern.compile("(?<![*_\\w])([*_])(?=[^\\s*_])(.+?)(?<=[^\\s*_])\\1(?![*_\\w])");
    private static final Pattern CODE = Pattern.compile("(?s)```.*?```|`[^`\\n]+`");
    private static final Pattern LINK = Pattern.compile("!?\\[[^\\]\\n]*\\]\\([^)\\s]*\\)|https?://[^\\s)]+");
    private static final Pattern LIST = Pattern.compile("(?m)^[ \\t]*([-*+]|\\d+[.)])(?=[ \\t])");

    // Solarized accents, readable on light and dark palettes alike.
    private static final int HEADING_COLOR = 0xFF268BD2;
    private static final int BOLD_COLOR = 0xFFCB4B16;
    private static final int ITALIC_COLOR = 0xFF6C71C4;
    private static final int CODE_BACKGROUND = 0x33808080;
    private static final int LINK_COLOR = 0xFF2AA198;
    private static final int LIST_COLOR = 0xFFD33682;

    private final ETM editor;
    private final SpanTracker tracker = new SpanTracker();
    private final Handler handler = new Handler(Looper.getMainLooper());

    LineFormatter(EditController host) {
        this.editor = host.getEditor();
        editor.addTextChangedListener(this);
    }

    public void formatAll() {
        handler.removeCallbacks(this);
        run();
    }

    @Override
    public void run() {
        Editable text = editor.getText();
        if (text == null) return;
        tracker.attachText(text);
        String s = text.toString();
        mark(s, HEADING, 0, HEADING_COLOR);
        mark(s, BOLD, 0, BOLD_COLOR);
        mark(s, ITALIC, 0, ITALIC_COLOR);
        mark(s, LINK, 0, LINK_COLOR);
        mark(s, LIST, 1, LIST_COLOR);
        Matcher m = CODE.matcher(s);
        while (m.find()) tracker.addSpan(new BackgroundColorSpan(CODE_BACKGROUND), m.start(), m.end());
        try {
            // Run on the main thread, which nothing interrupts.
            tracker.applyChanges(Thread.currentThread());
        } catch (InterruptedException ignored) {
        }
    }

    // Colours each match of the pattern, or only the given group of it.
    private void mark(String s, Pattern pattern, int group, int color) {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            ParcelableSpan span = new ForegroundColorSpan(color);
            tracker.addSpan(span, m.start(group), m.end(group));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(this);
        handler.postDelayed(this, 300);
    }
}
