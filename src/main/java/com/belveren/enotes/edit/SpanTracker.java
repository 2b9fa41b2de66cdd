/*
 * Reconciles the formatting spans on an Editable with a newly computed set. attachText records the
 * text's current spans and their keys and clears any pending entries. addSpan then collects the
 * wanted spans. applyChanges posts a setSpan for each wanted span whose key is not already
 * present, and a removeSpan for each existing span whose key is not wanted, so spans that have not
 * changed stay in place. Call attachText before addSpan and applyChanges.
 */
package com.belveren.enotes.edit;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

/**
 * Tracks span (e.g. colour, size) ranges against the editor's text.
 * Spans are collected in {@link #entries} and applied or removed on the
 * main {@link Handler}, while {@link #hasKey} is consulted to avoid duplicates.
 */
public class SpanTracker {

    /**
     * One builder is reused by every key computation. It is reset on each call and copied into a
     * new String before returning.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder(256);

    private String[] spanKeys;
    private final ArrayList<SpanEntry> entries = new ArrayList<>();
    private Editable text;
    private ParcelableSpan[] spans;
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean containsKey(String key) {
        for (SpanEntry entry : entries) {
            if (entry.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static String spanKey(Object span, int start, int end) {
        StringBuilder builder = sharedBuilder;
        builder.setLength(0);
        // A key is the start, '|', the end, then a kind letter and value. A ForegroundColorSpan
        // with colour 5 on 3..7 gives "3|7F5". A span of any other kind gives just "3|7", so such
        // spans on the same range share a key.
        builder.append(start).append('|').append(end);
        try {
            if (span instanceof ForegroundColorSpan) {
                builder.append('F').append(((ForegroundColorSpan) span).getForegroundColor());
            } else if (span instanceof BackgroundColorSpan) {
                builder.append('B').append(((BackgroundColorSpan) span).getBackgroundColor());
            } else if (span instanceof AbsoluteSizeSpan) {
                builder.append('A').append(((AbsoluteSizeSpan) span).getSize());
            } else if (span instanceof RelativeSizeSpan) {
                builder.append('R').append(((RelativeSizeSpan) span).getSizeChange());
            } else if (span instanceof UnderlineSpan) {
                builder.append('U');
            } else if (span instanceof StrikethroughSpan) {
                builder.append('S');
            }
        } catch (Exception ex) {
            // ignore
        }
        return sharedBuilder.toString();
    }

    /**
     * Keys are index-aligned with spans, so spanKeys[i] describes spans[i].
     */
    private void rebuildKeys() {
        spanKeys = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            spanKeys[i] = spanKey(spans[i], text.getSpanStart(spans[i]), text.getSpanEnd(spans[i]));
        }
    }

    private void applySpan(Object span, int start, int end) {
        try {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeSpan(ParcelableSpan span) {
        try {
            text.removeSpan(span);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null spans are dropped. An entry only computes its key here; it is applied later by
     * applyChanges.
     */
    void addSpan(ParcelableSpan span, int start, int end) {
        if (span == null) {
            return;
        }
        entries.add(new SpanEntry(span, start, end));
    }

    /**
     * The given thread's interrupt flag is checked before every step, so interrupting that thread
     * ends the loop with InterruptedException. setSpan and removeSpan calls already posted to the
     * handler still run.
     */
    void applyChanges(Thread thread) throws InterruptedException {
        for (SpanEntry entry : entries) {
            if (thread.isInterrupted()) {
                throw new InterruptedException();
            }
            if (!hasKey(entry.getKey())) {
                Object span = entry.getSpan();
                int start = entry.getStart();
                int end = entry.getEnd();
                // The span and its range are copied into locals for the lambda. The Editable
                // itself changes only on the main looper.
                handler.post(() -> applySpan(span, start, end));
            }
        }

        // In the second pass, existing spans whose key matches no entry are removed. An existing
        // "0|4U" stays when an entry with key "0|4U" was added and is removed otherwise.
        for (int i = 0; i < spanKeys.length; i++) {
            if (thread.isInterrupted()) {
                throw new InterruptedException();
            }
            if (!containsKey(spanKeys[i])) {
                // The span itself is posted, since a later attachText may replace the spans array
                // before this runs.
                ParcelableSpan span = spans[i];
                handler.post(() -> removeSpan(span));
            }
        }
    }

    boolean hasKey(String key) {
        for (String innerKey : spanKeys) {
            if (innerKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    void attachText(Editable text) {
        this.text = text;
        // getSpans over the whole text returns every ParcelableSpan, and each span's current range
        // becomes part of its key.
        spans = text.getSpans(0, text.length(), ParcelableSpan.class);
        rebuildKeys();
        // Clearing entries here makes each attachText start a new wanted set, so spans added
        // before it are dropped.
        entries.clear();
    }

    private static class SpanEntry {
        private final int start;
        private final int end;
        private final String key;
        private final ParcelableSpan span;

        SpanEntry(ParcelableSpan span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
            // The key is built once, from the requested range, so it can be compared with the keys
            // of existing spans at their present ranges.
            this.key = spanKey(span, start, end);
        }

        int getEnd() {
            return end;
        }

        String getKey() {
            return key;
        }

        ParcelableSpan getSpan() {
            return span;
        }

        int getStart() {
            return start;
        }
    }
}
