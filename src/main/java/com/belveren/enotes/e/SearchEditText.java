/*
 * Search field for the editor. Each pattern change finds the first case-insensitive match in the
 * editor text, selects and highlights it, and colors the field blue for a hit or red for a miss;
 * the IME search action continues from the end of the last match. attach must be called before
 * use, and setHiddenViews before the field gains focus. Gaining focus hides those views, starts
 * the text watcher and searches at once; losing focus restores the views, the colors and the text
 * without highlight.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchEditText extends EditText implements TextView.OnEditorActionListener {
    /**
     * The two spans are static, so all instances share one highlight. Setting a span object again
     * moves it, since it can sit at only one range of a Spannable.
     */
    private final static ForegroundColorSpan matchTextSpan = new ForegroundColorSpan(0xFFFFFFFF);
    private final static BackgroundColorSpan highlightSpan = new BackgroundColorSpan(0xFF268BD2);
    private View[] hiddenViews;
    /**
     * Filled by hideViews and read by restoreViews; onFocusChanged calls them as a gain/loss pair.
     */
    private Integer[] savedVisibilities;
    private int backgroundColor;
    private EditorContext editorContext;
    private int normalTextColor;
    private int highlightTextColor;
    final TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            search(false);
            editorContext.getSearchNavigator().scrollTo(lastMatchEnd);
        }

        public void beforeTextChanged(CharSequence s, int start,

        int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,

        int before, int count) {
        }
    };
    private int lastMatchEnd = 0;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void highlightRange(int from, int to) {
        editorContext.getEditText().getText().setSpan(highlightSpan, from, to, 0);
        editorContext.getEditText().getText().setSpan(matchTextSpan, from, to, 0);
    }

    private void hideViews() {
        int N = hiddenViews.length;
        savedVisibilities = new Integer[N];
        for (int i = 0; i < N; i++) {
            savedVisibilities[i] = hiddenViews[i].getVisibility();
            hiddenViews[i].setVisibility(View.GONE);
        }
    }

    private void clearHighlight() {
        editorContext.getEditText().getText().removeSpan(highlightSpan);
        editorContext.getEditText().getText().removeSpan(matchTextSpan);
    }

    private void restoreViews() {
        int i = 0;
        for (View v : hiddenViews) {
            v.setVisibility(savedVisibilities[i++]);
        }
    }

    public void resetBackground() {
        super.setBackgroundColor(backgroundColor);
    }

    public void attach(EditorContext context) {
        this.editorContext = context;
        // normalTextColor keeps the RGB of the default color and caps its alpha at 0x40, so
        // 0xFF333333 becomes 0x40333333. highlightTextColor forces full alpha.
        normalTextColor = getTextColors().getDefaultColor() & 0x40ffffff;
        highlightTextColor = 0xff000000 | getTextColors().getDefaultColor();

        setOnEditorActionListener(this);
    }

    /**
     * Lowercases both the editor text and the pattern, so matching ignores case. An empty pattern
     * clears the highlight, resets lastMatchEnd and shows the blue background.
     */
    public void search(boolean enterPressed) {
        String str = editorContext.getEditText().getText().toString().toLowerCase();
        String pattern = getText().toString().toLowerCase();

        if (TextUtils.isEmpty(pattern)) {
            clearHighlight();
            super.setBackgroundColor(0xff268BD2);
            lastMatchEnd = 0;
            return;
        }

        // Enter searches past the last match; typing restarts from 0. A match at 4..7 makes the
        // next Enter start at 7. After a miss, lastMatchEnd is 0, so the next Enter starts at 0.
        int start = enterPressed ? lastMatchEnd : 0;
        int index = TextUtils.indexOf(str, pattern, start);

        if (index > -1) {
            editorContext.getEditText().setSelection(index, index + pattern.length());
            super.setBackgroundColor(0xff268BD2);
            // The highlight covers the range read back from the selection that was just set.
            int cursorStart = editorContext.getEditText().getSelectionStart();
            int cursorEnd = editorContext.getEditText().getSelectionEnd();
            clearHighlight();
            highlightRange(cursorStart, cursorEnd);
            lastMatchEnd = cursorEnd;
        } else {
            clearHighlight();
            super.setBackgroundColor(0xffdc322f);
            lastMatchEnd = 0;
            // A miss also moves the editor cursor to 0.
            editorContext.getEditText().setSelection(0);
        }

    }

    public void setHiddenViews(View... views) {
        hiddenViews = views;
    }

    /**
     * Only the IME search action is handled; other actions return false and get the default
     * handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(true);
            editorContext.getSearchNavigator().scrollTo(lastMatchEnd);
            return true;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // lastMatchEnd resets to 0 on focus gain, and the watcher is run once directly, so the
        // current pattern is searched without an edit.
        if (gainFocus) {
            lastMatchEnd = 0;
            setTextColor(highlightTextColor);
            setAlpha(1);
            hideViews();
            addTextChangedListener(textWatcher);
            textWatcher.afterTextChanged(getText());
        } else {
            restoreViews();
            setTextColor(normalTextColor);
            resetBackground();
            removeTextChangedListener(textWatcher);
            clearHighlight();
        }
    }

    /**
     * Records the color so that resetBackground can restore it. The search colors go through super
     * and are not recorded.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

}
