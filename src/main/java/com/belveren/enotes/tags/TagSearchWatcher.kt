package com.belveren.enotes.tags

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

class TagSearchWatcher : TextWatcher {

    interface TextCallback {
        fun onTextNormalized(text: String)
    }

    // We don't know (at init time) who need to be notified about the text change events.
    private lateinit var callback: TextCallback

    // Setting the callback to notify about changes in the text
    fun setCallback(callback: TextCallback) {
        this.callback = callback
    }

    /**
     * Called after every change of the text
     */
    override fun afterTextChanged(editable: Editable) {
        // "  Foo   Bar " becomes "foo bar"; a single tab or newline inside is kept.
        val str = editable.toString().trim()
            .replace(Regex("\\s{2,}"), " ")
            .lowercase(Locale.getDefault())

        // setCallback must run before the first text change, or this throws
        // UninitializedPropertyAccessException.
        callback.onTextNormalized(str)
    }

    // We have to conform:

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

}
