/*
 * Reacts after each edit by refreshing stats via editorHub.etm().showStats(), recentring through
 * getSearchHighlight when centring was enabled at construction, and debouncing live preview
 * rendering.
 */
package com.belveren.enotes.e;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.belveren.enotes.O;

public class EditTextListener implements TextWatcher, Runnable {

    private final Dt editorHub;
    private boolean isCentered;
    private Handler lpHandler;

    public EditTextListener(Dt eh) {
        editorHub = eh;
        // Read once here, so changing the setting later has no effect on this listener.
        isCentered = O.i().isEditLineCentered();
        // The Handler binds to the looper of the thread that constructs this listener, and run
        // executes there.
        lpHandler = new Handler();
    }



    @Override
    public void onTextChanged(CharSequence s, int start, int befor, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void run() {
        editorHub.getLivePreviewRenderer().renderLP();
    }



    @Override
    public void afterTextChanged(Editable s) {
        editorHub.etm().showStats();
        if (isCentered) {
            editorHub.getSearchHighlight().center();

        }

        // Re-render the live preview one second after the last edit
        if (editorHub.edit().isLivePreviewVisible()) {
            // Removing the pending run first means a burst of ten quick keystrokes yields a single
            // renderLP call rather than ten.
            lpHandler.removeCallbacks(this);
            lpHandler.postDelayed(this, 1000);
        }
    }
}
