/*
 * Keeps a first-run flag in the private configuration preferences: a missing key reads as true,
 * and markFirstRunDone writes false synchronously with commit.
 */
package com.belveren.enotes.welcome;

import android.content.Context;
import android.content.SharedPreferences;

public final class FirstRunManager {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public FirstRunManager(Context context) {

        prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public final boolean isFirstRun() {
        return prefs.getBoolean("isFirstRun", true);
    }

    public final void markFirstRunDone() {
        editor.putBoolean("isFirstRun", false).commit();
        editor.commit();
    }
}
