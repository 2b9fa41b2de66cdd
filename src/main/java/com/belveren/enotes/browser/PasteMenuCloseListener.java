/*
 * Ends a pending copy or move: clears cached transition files, hides the paste menu and resets the
 * browser's pending transfer. The menu's close button reaches this routine through onClick and
 * other code through the static hidePasteMenu, and both delegate to the single companion instance.
 */
package com.belveren.enotes.browser;

import android.view.View;
import android.widget.LinearLayout;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.util.CacheDirs;

public final class PasteMenuCloseListener implements View.OnClickListener {

	public static final PasteMenuCloseListener.Companion companion = new PasteMenuCloseListener.Companion();
	private final MainScreen fileBrowser;

	public PasteMenuCloseListener(MainScreen browser) {
		super();
		this.fileBrowser = browser;
	}

	public static final void hidePasteMenu(MainScreen browser) {
		companion.hidePasteMenu(browser);
	}

	@Override
	public void onClick(View v) {
		companion.hidePasteMenu(fileBrowser);
	}

	public static final class Companion {
			private Companion() {
			}

			public final void hidePasteMenu(MainScreen browser) {
				CacheDirs.INSTANCE.clearTransitionFiles();
				LinearLayout pasteMenu = browser.getPasteMenu();
				// GONE, so the menu also gives up its layout space.
				pasteMenu.setVisibility(View.GONE);
				// Reset last, after the menu is gone, leaving no pending file.
				browser.setPendingTransfer(false, null);
			}
	}
}
