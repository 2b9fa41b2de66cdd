/*
 * A search field for the editor text. While it has focus, it hides the views given to
 * setHideViews, searches again on every change to its text and highlights the match in the editor;
 * the keyboard's search action jumps to the next match. init must run before focusing, because it
 * sets the controller and the focused and unfocused text colors. Losing focus restores the hidden
 * views, the text color and the last recorded background, and removes the highlight.
 */
package com.belveren.enotes.edit;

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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditText extends AppCompatEditText implements TextView.OnEditorActionListener {
    private int lastMatchEnd = 0;
    /**
     * Static spans, so the editor shows at most one highlighted range, which is removed before
     * each new one.
     */
    private static final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(0xFF268BD2);
    private static final ForegroundColorSpan matchSpan = new ForegroundColorSpan(0xffffffff);
    private View[] hideViews;
    /**
     * Captured on focus and restored in the same order on blur; setHideViews must run before the
     * first focus.
     */
    private Integer[] savedVisibilities;
    private int normalTextColor;
    private int matchTextColor;
    private int backgroundColor;
    private EditController session;
    /**
     * Each edit searches again from the start of the editor text and centers the line at the match
     * end.
     */
    final TextWatcher textWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            search(false);
            session.getCursorCenterer().scrollLineToCenter(lastMatchEnd);
        }
    };

    public SearchEditText(Context context, AttributeSet attrs){
        super( context,attrs);
    }

    private void hideOtherViews() {
        int number = hideViews.length;
        savedVisibilities = new Integer[number];

        for(int i=0; i < number; i++) {
            savedVisibilities[i] = hideViews[i].getVisibility();
            hideViews[i].setVisibility(View.GONE);
        }
    }

    private void restoreOtherViews() {
        int i = 0;

        for(View v : hideViews) {
            v.setVisibility(savedVisibilities[i]);
            i++;
        }
    }

    private void clearHighlight() {
        session.getEditor().getText().removeSpan(highlightSpan);
        session.getEditor().getText().removeSpan(matchSpan);
    }

    private void highlight(int start, int end) {
        session.getEditor().getText().setSpan(highlightSpan, start, end, 0);
        session.getEditor().getText().setSpan(matchSpan, start, end, 0);
    }

    public void init(EditController session) {
        this.session = session;

        // Caps the alpha byte at 0x40: a default color of 0xFF333333 gives 0x40333333 for
        // unfocused text, while the match color below forces full alpha.
        normalTextColor = getTextColors().getDefaultColor() & 0x40FFFFFF;

        matchTextColor = getTextColors().getDefaultColor() | 0xFF000000;

        setOnEditorActionListener(this);
    }

    /**
     * Returns to the color last passed to setBackgroundColor; the search's own colors go through
     * super and are not recorded.
     */
    public void restoreBackground() {
            super.setBackgroundColor(backgroundColor);
    }

    /**
     * Case-insensitive: both sides are lowercased. Find-next resumes at the last match end; a
     * match ending at 5 continues from 5. No match turns the field red and moves the cursor to 0,
     * so the next find-next starts again from the top.
     */
    public void search(boolean findNext) {
        String text = session.getEditor().getText().toString().toLowerCase();
        String query = getText().toString().toLowerCase();

        if(TextUtils.isEmpty(query)) {
            clearHighlight();
            super.setBackgroundColor(0xFF268BD2);
            lastMatchEnd = 0;
            return;
        }

        int start;

                // Example: editor text "abc abc", query "abc". A fresh search selects 0 to 3;
                // find-next starts at 3 and selects 4 to 7; the next one starts at 7, finds
                // nothing and resets to 0.
                if (findNext) {
                    start = lastMatchEnd;
                } else {
                    start = 0;
                }

                int matchStart = TextUtils.indexOf(text, query, start);
        if(matchStart > -1) {
            session.getEditor().setSelection(matchStart, matchStart + query.length());

            super.setBackgroundColor(0xFF268BD2);

            int currentSelectionStart = session.getEditor().getSelectionStart();
            int currentSelectionEnd = session.getEditor().getSelectionEnd();

            clearHighlight();
            highlight(currentSelectionStart, currentSelectionEnd);
            lastMatchEnd = currentSelectionEnd;
        } else {
            clearHighlight();
            super.setBackgroundColor(0xFFDC322F);
            lastMatchEnd = 0;
            session.getEditor().setSelection(0);
        }
    }

    public void setHideViews(View... views) {
        hideViews = views;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard's search action finds the next match and centers it; other actions keep the
        // default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(true);
            session.getCursorCenterer().scrollLineToCenter(lastMatchEnd);
            return true;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Focusing resets to the top and searches at once with the current text.
        if(focused) {
            lastMatchEnd = 0;
            setTextColor(matchTextColor);
            setAlpha(1.0F);
            hideOtherViews();
            addTextChangedListener(textWatcher);
            textWatcher.afterTextChanged(getText());
        } else {
            restoreOtherViews();
            setTextColor(normalTextColor);
            restoreBackground();
            // Removed so that text set while unfocused, such as by clearSearchField or onCreate's
            // restore, does not trigger a search.
            removeTextChangedListener(textWatcher);
            clearHighlight();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recorded so that restoreBackground can return to it after the search colors.
        backgroundColor = color;

        super.setBackgroundColor(color);
    }
}
