/*
 * Watches for a single typed line break and, while O.i().isInsertBullets() is true, schedules
 * bullets.insertBullets on the editor through post, so the insertion runs later rather than inside
 * the change callback. Any error thrown there is swallowed.
 */
package com.belveren.enotes.e;

import android.text.Editable;
import android.text.TextWatcher;

import com.belveren.enotes.O;

public class BulletsTextWatcher implements TextWatcher, Runnable {

    private final SpacesAndBullets bullets = new SpacesAndBullets();

    private final ETM editor;

    BulletsTextWatcher(ETM editor) {
        this.editor = editor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void run() {
        try {
            bullets.insertBullets(editor);
        } catch (Throwable t) {
            return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        if (O.i().isInsertBullets()) {

            // Fires only when exactly one character was inserted and it is '\n' at start; pasting
            // "\nx" gives count 2 and is skipped.
            if (s.length() > start) {
                if (s.charAt(start) == '\n') {
                    if (count == 1) {
                        editor.post(this);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
