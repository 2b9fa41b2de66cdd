/*
 * Handles the index button. Unless starting with the drawer is enabled, a click shows a lesson
 * dialog whose OK callback toggles the jump-to-index preference and retints the button to match.
 * bind must run before the first click, since the dialog and the callback use host.
 */
package com.belveren.enotes;

import android.view.View;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.lessons.LessonDialog;
import com.belveren.enotes.preferences.AppPreferences;

public class IndexButtonListener implements View.OnClickListener {
    private MainScreen host;

    private void refreshIndexButton(View v) {
        AppPreferences.getInstance().toggleJumpToIndexFile();
        boolean amIOn = AppPreferences.getInstance().shouldJumpToIndex();
        // The clicked view must be a FileNavigatorButton; a light tint means ON and a dark tint
        // means OFF.
        FileNavigatorButton indexButton = (FileNavigatorButton) v;
        if (amIOn) indexButton.applyLightTintAndNotify(host, "Index is ON");
        else indexButton.applyDarkTintAndNotify(host, "Index is OFF");
    }

    public void bind(MainScreen host, View uiView) {
        uiView.setOnClickListener(this);
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (AppPreferences.getInstance().isStartWithDrawer()) {
            EnotesApp.showError(EnotesApp.getStringRes(R.string.msg_disabl_start_with_drawer));
            return;
        }
        Runnable okCallback = () -> refreshIndexButton(v);
        new LessonDialog(host.activity, "lesson_index_button",
                okCallback).show();
    }
}
