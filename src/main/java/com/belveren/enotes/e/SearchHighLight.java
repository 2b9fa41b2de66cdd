/*
 * Scrolls the editor's ScrollView so the line holding a text offset has its top at half the view
 * height; center does this for the selection start. The scroll is queued on RunQueue and run at
 * once. mDontHighlight lets a caller cancel exactly one following highlight call.
 */
package com.belveren.enotes.e;

import android.text.Layout;
import android.widget.ScrollView;

public class SearchHighLight {

	public boolean mDontHighlight = false;
	private final Dt editorHost;
	
	SearchHighLight(Dt editorHost) {
		this.editorHost = editorHost;
	}
	
	public void center() {
		highlight(editorHost.etm().getSelectionStart());
	}
	
	public int getY() {
		return editorHost.edit().mScrollViewEditText.getScrollY();
	}
	public void setY(int y) {
		editorHost.edit().mScrollViewEditText.scrollTo(0, y);
	}
	
	public void highlight(int off) {
		// A one-shot flag: it is cleared here, so only the next call is skipped.
		if (mDontHighlight) {
			mDontHighlight = false;
			return;
		}

		ScrollView sv = editorHost.edit().mScrollViewEditText;

		Layout layout = editorHost.etm().getLayout();
		// If we don't have a Layout yet, we can't be scrolled.
		if (layout != null) {
			int line = layout.getLineForOffset(off);
			// Baseline plus the negative ascent gives the line's top, and subtracting scrollY
			// makes it relative to the visible area. Example: top 900, scrollY 300 and height 800
			// give yTarget 600 and half 400, so it scrolls by 200.
			float yTarget = layout.getLineBaseline(line)
					+ layout.getLineAscent(line) - sv.getScrollY();
			if (yTarget != Math.round((float) sv.getHeight() / 2)) {
				int y = (int) (yTarget - Math.round((float) sv.getHeight() / 2));
				
				ScrollByTask task = new ScrollByTask(sv, y);
				RunQueue.getInstance().queue(task);
				RunQueue.getInstance().run();
				
			}
		}

	}
	
	class ScrollByTask implements Runnable { 

		private final ScrollView scrollView;
		private final int dy;

		ScrollByTask(ScrollView scrollView, int dy) {
			this.scrollView = scrollView;
			this.dy = dy;
		}

		public void run() { 
			scrollView.scrollBy(0, dy);
		} 

	} 

}
