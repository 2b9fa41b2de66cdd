/*
 * Opens the folder index note of the folder now shown and then closes the right drawer. For
 * example, "/notes/Work" opens "/notes/Work/✦Folder_Index✦.md".
 */
package com.belveren.enotes.browser;

import android.view.View;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;

public class HomeButtonListener implements View.OnClickListener {

	private final MainScreen fileBrowser;

	public HomeButtonListener(MainScreen browser) {
		fileBrowser = browser;
	}

	@Override
	public void onClick(View v) {
		fileBrowser.getMain().openFile(new NoteFile(fileBrowser.getCurrentPath() + "/✦Folder_Index✦.md"), true);
		fileBrowser.hideRightDrawer();
	}
}
