/*
 * Sets the sort button's rotation directly to match the stored preference: 180 degrees for
 * reversed sort and 0 otherwise, without the animation used when toggling.
 */
package com.belveren.enotes.browser;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;

public class SortIconRotator implements Runnable {

	MainScreen fileBrowser;

	public SortIconRotator(MainScreen browser) {
		fileBrowser = browser;}

	@Override
	public void run() {
		if (AppPreferences.getInstance().isSortReversed()) {
			fileBrowser.getSortButton().setRotation(180);
		} else {
			fileBrowser.getSortButton().setRotation(0);
		}
	}
}
