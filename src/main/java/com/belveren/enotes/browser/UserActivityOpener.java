/*
 * Opens the UserActivity screen for the current folder, or shows the premium notice when the
 * feature is unavailable. Before starting, it resets the shared dirty flag and the downloaded file
 * name and stores the current path in Global.startFolder. The result comes back to the main
 * activity under request code 41.
 */
package com.belveren.enotes.browser;

import android.content.Intent;
import android.view.View;

import com.belveren.enotes.Global;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.db.UserActivity;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;

public class UserActivityOpener implements View.OnClickListener {

    private final MainScreen fileBrowser;

    public UserActivityOpener(MainScreen browser) {
        fileBrowser = browser;
    }

    @Override
    public void onClick(View view) {
        if (!(AppPreferences.getInstance().isAvailable())) {
            Utils.showPremiumNotice();
            return;
        }
        Global.isDirty = false;
        Global.downloadedFile = "";

        Intent intent = new Intent(fileBrowser.getMain(), UserActivity.class);
        // The current folder reaches the new screen through Global.startFolder, not the intent, so
        // it must be set before the start.
        Global.startFolder = fileBrowser.getCurrentPath();
        fileBrowser.getMain().startActivityForResult(intent, 41);
    }
}
