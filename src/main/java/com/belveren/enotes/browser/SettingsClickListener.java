/*
 * Handles the settings icon and the show-index button. The settings icon opens a list dialog that
 * passes the chosen position to runSettingsAction: change or reset the picture, store the current
 * page as home page or as start drawer file, or open the global index. The index button opens the
 * folder index file from preferences and reports a missing setting or a failed open with a toast.
 */
package com.belveren.enotes.browser;

import android.text.TextUtils;
import android.view.View;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ListDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;

public class SettingsClickListener implements View.OnClickListener {

	private MainScreen fileBrowser;

	public SettingsClickListener(MainScreen browser) {
		fileBrowser = browser;
	}

	private void runSettingsAction(int actionNum) {
		// Every action is skipped when checkAvailable returns false.
		if (!AppPreferences.getInstance().checkAvailable()) return;

		String currentFilePath = fileBrowser.getPath() + File.separator + fileBrowser.getName();

		// A folder index page stands for its folder, so the suffix is cut. For example,
		// "/notes/Work/✦Folder_Index✦.md" becomes "/notes/Work".
		if (currentFilePath.endsWith(File.separator+"✦Folder_Index✦.md")) {
			currentFilePath = currentFilePath.replace(File.separator+"✦Folder_Index✦.md","");
		}

		// Case numbers are positions in the items array of showSettingsDialog, so both must keep
		// the same order.
		switch (actionNum) {
			case 0:
				fileBrowser.getFileActions().openImagePicker();
				break;
			case 1:
				fileBrowser.getMain().removeWallpaper();
				break;
			case 2:
				// The path is stored only if it exists on disk; otherwise an error toast is shown.
				if (new File(currentFilePath).exists()) {
					AppPreferences.getInstance().setHomePagePath(currentFilePath);
					ViewUtilsKt.showShortToast(fileBrowser.getMain(),"Home page: " + currentFilePath);
				} else {
					showPageMissingError();
				}
				break;
			case 3:
				if (new File(currentFilePath).exists()) {
					AppPreferences.getInstance().setStartDrawer(currentFilePath);
					fileBrowser.getMain().applyEditorSettings();
				} else {
					showPageMissingError();
				}
				break;
			case 4:
				String index = AppPreferences.getInstance().getDrawerFilePath();
				// An unset path gets a hint toast, while a set path whose file is missing is
				// silently ignored.
				if (TextUtils.isEmpty(index)) {
					ViewUtilsKt.showLongToast(fileBrowser.getMain(),EnotesApp.getStringRes(R.string.set_up_global_index_path));
					return;
				}
				NoteFile globalIndex = new NoteFile(index);
				if (globalIndex.exists()) {fileBrowser.getMain().openFile(globalIndex,true);}

				break;
		}
	}

	private void showPageMissingError() {ViewUtilsKt.showShortToast(fileBrowser.getMain(),"Error! Page does not exist");}

	public void showSettingsDialog() {

		AppPreferences.getInstance().checkAvailable();
		boolean available = true;
		String title = available ? "Choose an action" : "Available in Premium";

		String[] items = {
				"Change picture",
				"Restore default picture",
				"Set current file as Homepage",
				"Set current file as Global Index",
				"Jump to Global Index file for editing"
		};

		ListDialog dialog = new ListDialog(fileBrowser.getMain());
		dialog.setTitle(title);
		dialog.showList(items, this::runSettingsAction);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_settings) {
			showSettingsDialog();
		} else if (v.getId() == R.id.btShowIndexFile) {
			NoteFile indexFile = AppPreferences.getInstance().getFolderIndexFile();
			if (indexFile!=null) {
				// Any exception from opening the index file is caught and reported as a toast.
				try {
					fileBrowser.getMain().openFile(indexFile, true);
				} catch (Exception e) {
					ViewUtilsKt.showLongToast(fileBrowser.getMain(), "Failed to jump to the Home Page.");
				}
			} else {
				ViewUtilsKt.showLongToast(fileBrowser.getMain(), "Set up the correct Home Page path in the Prefs");
			}
		}
	}
}
