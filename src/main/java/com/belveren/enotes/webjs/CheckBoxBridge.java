/*
 * Receives checkbox changes from page JavaScript and forwards each one to the listener as an index
 * and a checked state.
 */
package com.belveren.enotes.webjs;

import android.webkit.JavascriptInterface;

public class CheckBoxBridge {
    public interface CheckBoxListener {
        public void onCheckBoxChanged(int index, boolean isChecked);
    }

    CheckBoxListener callback;

    public CheckBoxBridge(CheckBoxListener callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void checkBox(String data) {
        // Expects "index,checked": "3,true" gives 3 and true. Any text other than "true" (ignoring
        // case) gives false. A missing comma or a non-numeric index throws.
        String[] parts = data.split(",");
        int index = Integer.parseInt(parts[0]);
        boolean isChecked = Boolean.parseBoolean(parts[1]);
        callback.onCheckBoxChanged(index, isChecked);
    }

}
