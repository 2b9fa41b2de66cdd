/*
 * Shows and hides the soft keyboard for the wrapped view. The input method service is looked up
 * from the application context on every access. Hiding acts at once, showing runs 200 ms later,
 * and errors from either are swallowed.
 */
package com.belveren.enotes.util

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.belveren.enotes.EnotesApp

class KeyboardHelper(val v: View) {

    private val inputMethodManager: InputMethodManager
        get() = EnotesApp.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideKeyboard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
        } catch (e: Throwable) {
        }
    }

    fun showKeyboard() {
        // Handler() binds to the calling thread's looper, so showKeyboard must be called from a
        // thread that has one.
        Handler().postDelayed({
            try {
                inputMethodManager.showSoftInput(v, 0)
            } catch (e: Throwable) {
            }
        }, 200)
    }

}
