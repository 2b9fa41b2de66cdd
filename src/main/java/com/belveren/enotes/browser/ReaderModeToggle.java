/*
 * Switches reader mode, a full-screen immersive view with the system bars hidden, on and off from
 * a button. Enabling tints the button, sets the window full-screen, applies the reader flags and
 * installs a listener that reapplies them whenever the system UI visibility drifts from them.
 * Disabling removes that listener before restoring normal visibility.
 */
package com.belveren.enotes.browser;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ViewUtilsKt;

public class ReaderModeToggle implements View.OnClickListener {

	/**
	 * Shared by every instance; onUiVisibilityChanged compares the reported visibility against
	 * this exact combination.
	 */
	private static int readerUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE //view as stable, don't change size
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_FULLSCREEN;
	
	private MainScreen fileBrowser;
	private final Window window;
	private final View decorView;

	public ReaderModeToggle(MainScreen browser) {
		fileBrowser = browser;
		window = fileBrowser.getMain().getWindow();
		decorView = window.getDecorView();
	}

	private void onUiVisibilityChanged(int visibility) {
		// Any change away from the reader flags, such as bars revealed by the system, is undone by
		// reapplying them.
		if (visibility != readerUiFlags) applyReaderUi();
	}
	
	private void applyReaderUi() {
		decorView.setSystemUiVisibility(readerUiFlags);
	}
	
	public void enableReaderMode() {
		fileBrowser.getReaderModeButton().setColorFilter(0xff002b36);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		applyReaderUi();
		decorView.setOnSystemUiVisibilityChangeListener(this::onUiVisibilityChanged);
	}

	public void disableReaderMode() {
		// The listener goes first; otherwise setting visibility to 0 below would trigger it and
		// reapply the reader flags.
		decorView.setOnSystemUiVisibilityChangeListener(null);
		fileBrowser.getReaderModeButton().setColorFilter(0xffffffff); //white
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		decorView.setSystemUiVisibility(0);
	}

	@Override
	public void onClick(View v) {
		// Acts only when toggleReaderMode returns true. The new mode is then read back from the
		// reader padding, and the value 8 selects reader mode.
		if (AppPreferences.getInstance().toggleReaderMode(fileBrowser)) {
			Activity activity;
			String msg;
			if (AppPreferences.getInstance().getReaderPadding() == 8) {
				enableReaderMode();
				activity = fileBrowser.getMain();
				msg = "Reader mode";
			} else {
				disableReaderMode();
				activity = fileBrowser.activity;
				msg = "Normal mode";
			}
			ViewUtilsKt.showShortToast(activity,msg);
		}
	}
}
