/*
 * A tap toggles between sorting files by name and by time, and a long press toggles reversed
 * order. Each change updates the sort button and reloads the file drawer.
 */
package com.belveren.enotes.browser;

import android.view.View;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.lessons.LessonDialog;
import com.belveren.enotes.preferences.AppPreferences;

public class SortButtonListener implements View.OnClickListener, View.OnLongClickListener {

	private MainScreen fileBrowser;

	public SortButtonListener(MainScreen browser) {
		fileBrowser = browser;
	}

	@Override
	public void onClick(View v) {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.toggleSortByName();
		if (prefs.isSortByName()) {
			fileBrowser.getSortButton().applyLightTintAndNotify(fileBrowser, "Sort by Name");
			fileBrowser.getFileDrawer().reload(true);
		} else {
			// For time sorting, the tint and reload are wrapped in a Runnable and handed to
			// LessonDialog along with the lesson keyed "lesson_sort_files_button".
			Runnable sortByTime = () -> {
				fileBrowser.getSortButton().applyDarkTintAndNotify(fileBrowser, "Sort by Time");
				fileBrowser.getFileDrawer().reload(true);
			};
			new LessonDialog(fileBrowser.activity, "lesson_sort_files_button", sortByTime).show();
		}
	}

	@Override
	public boolean onLongClick(View v) {

		AppPreferences prefs = AppPreferences.getInstance();
		prefs.toggleSortReversed();

		if (prefs.isSortReversed()) {
			// The icon turns to 180 degrees for reversed order and back to 0 for normal order.
			fileBrowser.getSortButton().animateRotation(180);
			fileBrowser.showSnackbar("Reversed sort");
		} else {
			fileBrowser.showSnackbar("Normal sort");
			fileBrowser.getSortButton().animateRotation(0);
		}

		fileBrowser.getFileDrawer().reload(true);
		// Returning true consumes the long press, so the click handler does not also fire.
		return true;
	}
}
