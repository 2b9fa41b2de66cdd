/*
 * Shows the caret position, text length and word count in a stats TextView, prefixed with "LE " in
 * economy mode. showStats debounces: it cancels a running count, drops any pending post of this
 * Runnable and posts it again after 1000 ms. run starts an AsyncTask that copies the text on the
 * main thread, counts in the background and writes the line unless cancelled.
 */
package com.belveren.enotes.e;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belveren.enotes.O;

public class StatisticsTask implements Runnable {

	private int wordCount;
	private int volume;
	private String plane = "";
	
	private final EditText mEditText;
	private final TextView mTextView;
	private StatsTask stats;
	private Handler mStatsHandler = new Handler();

	public StatisticsTask(Dt editorHost) {
		if (O.i().isEconomy()) plane = "LE ";
		mEditText = editorHost.etm();
		mTextView = editorHost.getTvStats();
	}

	public void showStats() {
		if (stats!=null) stats.cancel(true);
		mStatsHandler.removeCallbacks(this);
		mStatsHandler.postDelayed(this, 1000);
	}
	
	public void showStatsFocus() {
		if (mTextView != null && mTextView.getVisibility() == View.VISIBLE) {
			// Builds the line as the prefix, then "P: caret/length W: words", e.g. "LE P: 12/40 W:
			// 7".
			mTextView.setText(
					new StringBuffer().append(
					new StringBuffer().append(
					new StringBuffer().append(
					new StringBuffer().append(
					new StringBuffer().append(plane).append("P: ").toString()).
					append(mEditText.getSelectionStart()).toString()).append("/").toString()).append(volume).toString()).append(" W: ").toString() + wordCount);
		}
	}
	
	
	@Override
	public void run() {
		stats = new StatsTask();
		stats.execute();
	}

	
	
	private class StatsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The editor's text when the task started, taken on the main thread.
		 */
		private String text;

		@Override
		protected Void doInBackground(Void... params) {
			// A hidden view skips the count, so volume and wordCount keep their previous values.
			if (mTextView!= null && mTextView.getVisibility() == View.VISIBLE) {
				wordCount = count(text);
				volume = text.length();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			text = mEditText.getText().toString();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		
		}

		@Override
		protected void onPostExecute(Void result) {
			// A count cancelled by a newer showStats does not write stale numbers.
			if (! isCancelled()) 
				showStatsFocus();
		}
		
		
		// counts letter sequences; a letter in the last position closes a word
		private int count(String ns) {
			// Example: "ab cd" counts 1 at the space, and 'd' as the last character adds 1 more,
			// giving 2. "a" alone gives 1.
			int wordCount = 0;
			int c;
			boolean b = false;
			if (ns == null || ns.length() == 0)
				return 0;
			else {
				c = ns.length() - 1;
				for (int i = 0; i < ns.length() && !isCancelled(); i++) {
					if (Character.isLetter(ns.charAt(i)) && i != c)
						b = true;
					else if (!Character.isLetter(ns.charAt(i)) && b) {
						b = false;
						wordCount++;
					} else if (Character.isLetter(ns.charAt(i)) && i == c)
						wordCount++;
				}
			}
			return wordCount;
		}
		
		
	}

}
