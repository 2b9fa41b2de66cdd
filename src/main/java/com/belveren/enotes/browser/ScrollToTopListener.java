/*
 * Scrolls the web view back to the top when clicked. It animates the scrollY property from the
 * current offset to 0 over 500 milliseconds instead of jumping.
 */
package com.belveren.enotes.browser;

import android.animation.ObjectAnimator;
import android.view.View;

import com.belveren.enotes.webviews.MainWebView;

public class ScrollToTopListener implements View.OnClickListener {

	private MainWebView webView;

	public ScrollToTopListener(MainWebView webView) {
		this.webView = webView;
	}

	private void scrollToTop() {
		ObjectAnimator.ofInt(webView, "scrollY",  webView.getScrollY(),0)
				.setDuration(500).start();
	}

	@Override
	public void onClick(View v) {
		scrollToTop();
	}
}
