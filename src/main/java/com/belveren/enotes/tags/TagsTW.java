/*
 * Turns each edit of a search field into a normalized query that is passed to the callback.
 */
package com.belveren.enotes.tags;

import android.text.Editable;
import android.text.TextWatcher;

public class TagsTW implements TextWatcher {

    interface OnSearchTextChanged {
        void onSrchTxtChanged(String aText);
    }

    /**
     * Must be set through setCallback before the first edit, because afterTextChanged calls it
     * without a null check.
     */
    OnSearchTextChanged mCb;

    public void setCallback(OnSearchTextChanged aCb) {
        mCb = aCb;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    // Normalizes the search text: trimmed, collapsed whitespace, lower case
    @Override
    public void afterTextChanged(Editable aEdt) {
        String aTxt = aEdt.toString();
        aTxt = aTxt.trim();
        // Only runs of two or more whitespace characters are replaced, e.g. "  Foo   Bar " becomes
        // "foo bar", while a single tab stays as it is.
        aTxt = aTxt.replaceAll("\\s{2,}", " ");
        aTxt = aTxt.toLowerCase();
        mCb.onSrchTxtChanged(aTxt);
    }
}
