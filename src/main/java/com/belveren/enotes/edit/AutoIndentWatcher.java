/*
 * Watches the editor's text and, when the bullet-insertion preference is on and exactly one
 * newline was just typed, posts itself to the editor so that ListContinuation runs after the
 * change has been applied. Only onTextChanged does any work, and run passes the editor to
 * continueList.
 */
package com.belveren.enotes.edit;

import android.text.Editable;
import android.text.TextWatcher;

import com.belveren.enotes.preferences.AppPreferences;

/**
 * Runs list continuation on the editor after a newline is typed,
 * when bullet insertion is enabled in the preferences.
 */
public class AutoIndentWatcher implements TextWatcher, Runnable {

    private final ETM editor;
    private final ListContinuation indenter = new ListContinuation();

    AutoIndentWatcher(ETM editor) {
        this.editor = editor;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (!AppPreferences.getInstance().isInsertBullets()) {
            return;
        }
        // The count == 1 check limits this to a single inserted character, so pasted text that
        // starts with a newline does not trigger it. The length check keeps charAt in range when
        // start sits at the end of the text.
        if (text.length() > start && text.charAt(start) == '\n' && count == 1) {
            // Posting waits to change the text until the editor has finished handling this change,
            // instead of editing it from inside the watcher callback.
            editor.post(this);
        }
    }

    @Override
    public void run() {
        try {
            indenter.continueList(editor);
        } catch (Throwable ex) {
            // ignore
        }
    }
}
