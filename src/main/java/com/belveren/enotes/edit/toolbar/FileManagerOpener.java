/*
 * Starts an Intent for FM.class with startActivityForResult and request code 40, after clearing
 * Global.startFolder.
 */
package com.belveren.enotes.edit.toolbar;

import android.app.Activity;
import android.content.Intent;

import com.belveren.enotes.Global;
import com.belveren.fmlib.FM;

public final class FileManagerOpener {
    private final Activity activity;

    public FileManagerOpener(Activity activity) {
        this.activity = activity;
    }

    public final void open() {
        Intent intent = new Intent(activity, FM.class);
        // Global.startFolder is static shared state, and it is cleared each time open runs.
        Global.startFolder = "";
        this.activity.startActivityForResult(intent, 40);
    }
}
