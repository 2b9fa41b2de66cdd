/*
 * Edit field that runs find-in-page on a WebView. attach looks up the search bar, counter, buttons
 * and WebView in the main screen's layout, wires their listeners, and fills the field from the
 * argument or the last saved query. Each text change, and the IME search action, clears old
 * matches and calls findAllAsync; the WebView's find listener then writes the position and total
 * and recolors the field and counter. close saves the query, hides the bar and nulls the fields;
 * onFindResult and the editor action then skip their work until attach runs again.
 */
package com.belveren.enotes;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.KeyboardHelper;

public class EditTextWVSearch extends AppCompatEditText {

    private WebView webView;
    private LinearLayout searchLayout;
    private EditTextWVSearch searchInput;
    private TextView matchCountView;
    private TextWatcher textWatcher;

    public EditTextWVSearch(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    /**
     * Returns true, consuming the action, only for IME_ACTION_SEARCH while a WebView is attached.
     * Errors from the search are swallowed.
     */
    private boolean onEditorAction(TextView view,int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            if (webView != null) {

                try {

                    webView.clearMatches();
                    webView.findAllAsync(view.getText().toString());
                    new KeyboardHelper(searchInput).hideKeyboard();

                } catch (Throwable th) {
                }

                return true;
            }
        }
        return false;
    }

    /**
     * The text is read before the field is cleared so the saved query survives. The watcher is
     * removed before clearing, so the empty text starts no new search. Any exception stops the
     * remaining steps silently.
     */
    private void close(View view) {
        try {
            new KeyboardHelper(searchInput).hideKeyboard();
            String last = searchInput.getText().toString();
            AppPreferences.getInstance().setWvSearchLine(last);
            searchLayout.setVisibility(View.GONE);
            webView.clearMatches();
            searchInput.removeTextChangedListener(textWatcher);
            searchInput.setText("");
            searchInput.setText("");
            textWatcher = null;
            searchInput = null;
            matchCountView = null;
            webView = null;
        } catch (Throwable th) {
        }
    }

    private void requestSearchFocus() {
        try {
            searchInput.requestFocus();
        } catch (Throwable th) {
        }
    }

    private void findPrevious(View view) {
        webView.findNext(false);
        new KeyboardHelper(searchInput).hideKeyboard();
    }

    private void onClearClick(View view) {
        searchInput.setText("");
        new KeyboardHelper(searchInput).showKeyboard();
    }

    private void findNext(View view) {
        webView.findNext(true);
        new KeyboardHelper(searchInput).hideKeyboard();
    }

    /**
     * Partial counts are ignored until counting is done. activematch is zero-based, so match 2 of
     * 5 shows "(3/5)". With no matches the counter is blanked, and the color depends on whether
     * the field is empty.
     */
    private void onFindResult(int activematch, int numberofmatches, boolean isDoneCounting) {

        if (searchInput != null && matchCountView != null) {

            if (!isDoneCounting) return;

            if (numberofmatches == 0) {

                matchCountView.setText("");

                if (searchInput.getText().toString().isEmpty()) {
                    searchInput.setColor(0xff586E75);
                } else {
                    searchInput.setColor(0xffDC322F);
                }

            } else {
                matchCountView.setText("(" + (activematch + 1) + "/" + numberofmatches + ")");
                searchInput.setColor(0xff268BD2);
            }

        }
    }

    public void show(MainScreen screen) {
        attach(screen, "");
    }

    /**
     * Sets searchInput to this field itself, so the search methods and close act on this same
     * view.
     */
    public void attach(MainScreen screen, String text) {

        searchInput = this;

        matchCountView = screen.getMain().findViewById(R.id.tvNumberOfMatches);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    webView.clearMatches();
                    webView.findAllAsync(s.toString());

                } catch (Throwable th) {
                }

            }
        };

        // Routes the keyboard's search key to onEditorAction.
        setOnEditorActionListener((textView, actionId, event) -> {return onEditorAction( textView,actionId,event); });

        this.addTextChangedListener(textWatcher);

        searchLayout = screen.getMain().findViewById(R.id.llWebViewSearch);
        searchLayout.setVisibility(View.VISIBLE);
        webView = screen.getMain().findViewById(R.id.html_mode);

        ImageView btUp = screen.getMain().findViewById(R.id.btUpWVSearch);
        ImageView btDown = screen.getMain().findViewById(R.id.btDownWVSearch);
        ImageView btClose = screen.getMain().findViewById(R.id.btCloseWVSearch);
        ImageView btClear = screen.getMain().findViewById(R.id.btWVSearch);

        // btCloseWVSearch closes the bar, and btWVSearch clears the text.
        btClose.setOnClickListener(view -> close(view));

        // Handler() binds to the calling thread's looper; focus is requested 200 ms after attach
        // posts it, once the bar is visible.
        Handler handler = new Handler();
        Runnable focusRequest = new Runnable() {
            @Override
            public void run() {
                requestSearchFocus();
            }
        };
        handler.postDelayed(focusRequest, 200);

        View.OnClickListener prev = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPrevious(view);
            }
        };

        btUp.setOnClickListener(prev);
        // Tapping the match counter also jumps to the previous match.
        matchCountView.setOnClickListener(prev);

        btClear.setOnClickListener(view -> onClearClick(view));

        btDown.setOnClickListener(view -> findNext(view));

        webView.setFindListener((activeMatch, numberOfMatches, isDoneCounting) -> onFindResult(activeMatch,numberOfMatches, isDoneCounting));

        // The watcher is added above before setText here, so a restored non-empty query starts a
        // search at once. The keyboard is shown only when there is nothing to search.
        if (text.isEmpty()) text = AppPreferences.getInstance().getWvSearchLine();

        setText(text);

        if (text.isEmpty()) {
            new KeyboardHelper(this).showKeyboard();
        } else {
            new KeyboardHelper(this).hideKeyboard();
        }
    }

    /**
     * Needs matchCountView set by attach; the field and the counter always get the same
     * background.
     */
    public void setColor(int color) {
        this.setBackgroundColor(color);
        matchCountView.setBackgroundColor(color);
    }

}
