/*
 * Runs an on-screen log panel that lives inside the activity layout. The constructor finds the
 * panel's views and wires the close, clear and copy buttons to onClick. append and clear may be
 * called from any thread: each hands its work to the main looper, which then queues it on the
 * scroll view, so every text change happens on the UI thread in call order. Appending or clearing
 * always makes the panel visible. hide empties the text and collapses the panel. showError builds
 * a blue timestamp line followed by the message in red.
 */
package com.belveren.enotes.console;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.EnotesApp;

import java.text.SimpleDateFormat;

public final class ConsoleView implements View.OnClickListener {

    @SuppressLint("SimpleDateFormat")
    static private final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
    private final ImageView closeButton;
    private final ImageView clearButton;
    private final ImageView copyButton;
    private final TextView consoleText;
    private final ScrollView scrollView;
    private final LinearLayout consoleLayout;

    public ConsoleView(Activity activity) {

        // The other views are looked up inside this layout rather than the whole activity, so
        // ll_console must contain all of them.
        this.consoleLayout = activity.findViewById(R.id.ll_console);

        this.consoleText = this.consoleLayout.findViewById(R.id.tv_console);

        this.closeButton = this.consoleLayout.findViewById(R.id.iv_close);

        this.clearButton = this.consoleLayout.findViewById(R.id.iv_clear);

        this.copyButton = this.consoleLayout.findViewById(R.id.iv_copy);

        this.scrollView = this.consoleLayout.findViewById(R.id.sv_console);


        this.closeButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.copyButton.setOnClickListener(this);
        // Selectable text lets the user copy part of the log. Horizontal scrolling keeps long
        // lines unwrapped, and the monospace font keeps columns aligned.
        this.consoleText.setTextIsSelectable(true);
        this.consoleText.setHorizontallyScrolling(true);
        this.consoleText.setTypeface(Typeface.MONOSPACE);
    }

    private SpannableStringBuilder createTimestamp() {
        SpannableStringBuilder ts = new SpannableStringBuilder(TIME_FORMAT.format(System.currentTimeMillis()));
        // EXCLUSIVE_EXCLUSIVE keeps the blue colour from spreading to text appended after the
        // timestamp, such as the error label.
        ts.setSpan(new ForegroundColorSpan(0xFF268BD2), 0, ts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ts;
    }

    private final void runOnUiThread(Runnable runnable) {
        // The runnable is always posted, even from the main thread, so it runs later rather than
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public final void clear() {
        runOnUiThread(new Runnable() {
            public final void run() {
                // Clear goes through the same two hops as append, so a clear and an append keep
                // the order in which they were called.
                ConsoleView.this.scrollView.post(new ClearRunnable());
            }
        });
    }

    public final void showError(String str) {
        // Makes the panel visible right away. AppendRunnable shows it again when the entry is
        // added.
        show();
        SpannableStringBuilder ts = createTimestamp();
        ts.append(" ☝ Error has occurred:\n");
        // The trailing newline ends the entry so the next one starts on its own line. The red span
        // covers the message and that newline.
        SpannableString span = new SpannableString(str + "\n");
        span.setSpan(new ForegroundColorSpan(0xFFDC322F), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ts.append( span);
        // The builder is copied into an immutable SpannedString before being queued for the UI
        // thread.
        append(new SpannedString(ts));
    }

    public final void hide() {
        // Clearing on hide means a reopened panel starts empty, unlike clear, which leaves it
        // shown.
        this.consoleText.setText("");
        this.consoleLayout.setVisibility(View.GONE);
    }

    public final boolean isVisible() {
        return this.consoleLayout.getVisibility() == View.VISIBLE;
    }

    public final void append(final SpannedString str) {
        runOnUiThread(new Runnable() {
            public final void run() {
                ConsoleView.this.scrollView.post(new AppendRunnable(str));
            }
        });
    }


    public final void show() {
        this.consoleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the three stored buttons; clicks from any other view do
        // nothing.
        if (v == this.closeButton) {
            hide();
        } else if (v == this.clearButton) {
            clear();
        } else if (v == this.copyButton) {
            // toString copies only the plain text; the colour spans are dropped.
            EnotesApp.copyToClipboard(this.consoleText.getText().toString());
            EnotesApp.showError("Copied to Clipboard");
        }
    }

    /**
     * Runs on the UI thread. It adds one entry and scrolls to the bottom so the newest line stays
     * in view.
     */
    private final class AppendRunnable implements Runnable {

        private final SpannedString text;

        public AppendRunnable(SpannedString str) {
            this.text = str;
        }

        public void run() {
            show();
            consoleText.append(this.text);
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }


    /**
     * Empties the log but, unlike hide, leaves the panel visible.
     */
    private final class ClearRunnable implements Runnable {

        public void run() {
            show();
            consoleText.setText("");
        }
    }
}
