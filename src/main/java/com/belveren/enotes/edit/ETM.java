/*
 * Editor text view that gets its behaviour from an EditController passed to attach. attach wires
 * that controller into a stats updater, a line formatter, auto-indent and auto-save watchers, and
 * queues a full formatting pass. After that the view reformats whenever it gains focus and
 * refreshes stats when the caret moves between draws. Paste goes to the controller's symbol bar,
 * and undo and redo are swallowed. attach must run before drawing, focus changes, resetHighlight
 * or reformat, because highlighter and formatter stay null until it does.
 */
package com.belveren.enotes.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belveren.enotes.preferences.AppPreferences;

public class ETM extends LineNumberEditText {

    /**
     * Caret position seen at the previous draw, so onDraw can tell whether the selection moved.
     */
    private int lastSelection;

    private StatsUpdater highlighter;

    LineFormatter formatter;

    public ETM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupListeners() {
        // Both helpers take the binding that attach stores just before calling this.
        highlighter = new StatsUpdater(binding);
        clearComposingText();
        formatter = new LineFormatter(binding);
        // Watchers are registered in this order, so the auto-indent watcher is added before the
        // auto-save watcher.
        addTextChangedListener(new AutoIndentWatcher(this));
        // Posting defers the first full format to a later pass of the UI thread's message queue,
        // after attach has returned.
        post(() -> refreshFormatting());
        addTextChangedListener(new AutoSaveWatcher(binding));
    }

    private void refreshFormatting() {
        formatter.formatAll();
    }

    public void applyTypeface(Context context) {
        AppPreferences prefs = AppPreferences.getInstance();
        Typeface tf = null;
        if (prefs.isAvailable()) {
            // The setting is lowercased, so the cases match regardless of letter case.
            switch (prefs.getEditFonts().toLowerCase()) {
                case "dotted space":
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/dotted.ttf");
                    break;
                case "from file":
                    try {
                        tf = Typeface.createFromFile(prefs.getEditFontFile().replace("file://", ""));
                        break;
                    } catch (Exception e) {
                    }
                case "system":
                default:
                    tf = Typeface.MONOSPACE;
            }
        } else {
            tf = Typeface.MONOSPACE;
        }
        this.setTypeface(tf);
    }

    public ETM attach(EditController binding) {
        this.binding = binding;
        setupListeners();
        return this;
    }

    public void resetHighlight() {
        highlighter.schedule();
    }

    public void reformat() {
        formatter.afterTextChanged(getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stats are refreshed only when the selection start changed since the last draw, not on
        // every frame.
        if (lastSelection != getSelectionStart()) {
            highlighter.updateView();
            lastSelection = getSelectionStart();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Formatting runs only on gaining focus, before the superclass handles the change.
        if (focused) {
            formatter.formatAll();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Paste never reaches the superclass; it is forwarded as the "paste" symbol, and when no
        // binding is attached the event is still consumed with no effect.
        if (id == android.R.id.paste) {
            if (binding != null) {
                binding.getSymbolBar().addSymbol("paste");
            }
            return true;
        } else if (id == android.R.id.undo || id == android.R.id.redo) {
            // undo and redo are consumed without action
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setSpannableText(CharSequence spannable) {
        // The text is set with BufferType.NORMAL.
        super.setText(spannable, TextView.BufferType.NORMAL);
    }

}
