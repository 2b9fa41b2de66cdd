/*
 * Brings an Editable's spans in line with a wanted set without touching spans that already match.
 * updateSpans must come first: it snapshots every ParcelableSpan with a key built from its range,
 * type and value, and clears the wanted list. add then collects the wanted spans. setNewSpans,
 * given the calling worker thread, posts to the main looper a set for each wanted span whose key
 * is absent. It also posts a remove for each existing span whose key is not wanted.
 */
package com.belveren.enotes.e;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public class SpanHelper extends ArrayList  {
	
	private final ArrayList<SpanArrItem> arrayNewItems = new ArrayList<SpanArrItem>();
	private Editable editableOnStart;
	private ParcelableSpan[] spanSpans;
	private String[] spanStrings;
	/**
	 * Static, so every getHash call from any instance reuses it; each call clears it first.
	 */
	private static final StringBuilder buffer = new StringBuilder(256);
	/**
	 * Bound to the main looper, so the posted set and remove tasks run on the UI thread, whatever
	 * thread calls setNewSpans.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	void updateSpans(Editable editable) {
		// set the editable to spanhelper, read all spans
		this.editableOnStart = editable;
		int editableLength = editableOnStart.length();
		spanSpans = editableOnStart.getSpans(0, editableLength, ParcelableSpan.class);
		getSpanStrings();
		arrayNewItems.clear();
	}

	void add(ParcelableSpan span, int start, int end) {
		if (span != null) arrayNewItems.add(new SpanArrItem(span, start, end)); 
	}


	boolean spanStringContains(String spanStringPassed) {
		for (int i = 0; i < spanStrings.length; i++) {
			String spanString = spanStrings[i];
			// Reference equality is a fast check before equals.
			if (spanString==spanStringPassed || spanString.equals(spanStringPassed)) 
				return true;
		}
		return false;
	}

	/**
	 * receives the new spans and decides if they should be set in the activity thread - runnable 
	 * 
	 * @throws InterruptedException 
	 */
	void setNewSpans(Thread thread) throws InterruptedException {
		
		for (SpanArrItem spanItem : arrayNewItems) {
			// Checked before each item. On interrupt an InterruptedException is thrown, and tasks
			// already posted still run.
			if (thread.isInterrupted()) throw new InterruptedException();
			
			if (!spanStringContains(spanItem.getId())) {
				ParcelableSpan span = spanItem.getSpan();
				int start = spanItem.getStart(); 
				int end = spanItem.getEnd();
				
				handler.post(new SetSpanTask(span, start, end));
			}
		}	
		
		for (int i = 0; i < spanStrings.length; i++) {
			if (thread.isInterrupted()) throw new InterruptedException();
			
			if (!containedInArray(spanStrings[i])) {

				// Holds the span itself, since a later updateSpans may replace spanSpans before the
				// task runs.
				handler.post(new RemoveSpanTask(spanSpans[i]));
			}
		}
	}

	private void getSpanStrings() {
		spanStrings = new String[spanSpans.length];
		for (int i = 0; i < spanSpans.length; i++)
			spanStrings[i] = getHash(spanSpans[i], editableOnStart.getSpanStart(spanSpans[i]), editableOnStart.getSpanEnd(spanSpans[i]));
	}
	
	/**
	 * The key is "start|end", then a type letter and the span's value where it has one. Example:
	 * an UnderlineSpan over 3..7 gives "3|7U". Span types not listed get only "start|end", so two
	 * of them over the same range share a key.
	 */
	private static final String getHash(Object span, int start, int end) {
		buffer.setLength(0);
		buffer.append(start);
		buffer.append('|');
		buffer.append(end);
		try {
			if (span instanceof ForegroundColorSpan) { 
				buffer.append('F');
				buffer.append(((ForegroundColorSpan)span).getForegroundColor());
			} else if (span instanceof BackgroundColorSpan) {
				buffer.append('B');
				buffer.append(((BackgroundColorSpan)span).getBackgroundColor());
			} else if (span instanceof AbsoluteSizeSpan) {
				buffer.append('A');
				buffer.append(((AbsoluteSizeSpan)span).getSize());
			} else if (span instanceof RelativeSizeSpan) {
				buffer.append('R');
				buffer.append(((RelativeSizeSpan)span).getSizeChange());
			} else if (span instanceof UnderlineSpan) {
				buffer.append('U');
			} else if (span instanceof StrikethroughSpan) { 
				buffer.append('S');
			}
		} catch (Exception exc) { }
		return buffer.toString();
	}

	private boolean containedInArray(String id) {
		for (SpanArrItem spanItem: arrayNewItems) {
			if (spanItem.getId().equals(id)) 
				return true;
		}
		return false;
	}
	
	/**
	 * The key is computed once, when the item is built.
	 */
	private class SpanArrItem {
		private final String id;
		private final ParcelableSpan span;
		private final int start;
		private final int end;
		SpanArrItem(ParcelableSpan span, int start, int end) {
			this.span=span;
			this.start=start;
			this.end=end;
			this.id=getHash(span, start, end);
		}
		String getId() {
			return id;
		}
		ParcelableSpan getSpan() {
			return span;
		}
		int getStart() {
			return start;
		}
		int getEnd() {
			return end;
		}
	}
	
	
	class SetSpanTask implements Runnable { 
		private final Object span;
		private final int start;
		private final int end;

		SetSpanTask(Object span, int start, int end) {
			this.span = span;
			this.start = start;
			this.end = end;
		}
		
		public void run() { 
			try {
				// Exclusive at both ends, so text typed at either edge is not included. If the
				// text has changed since and the range no longer fits, the exception is printed
				// and the span is skipped.
				editableOnStart.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	class RemoveSpanTask implements Runnable {
		
		private final Object span;

		RemoveSpanTask(Object span) {
			this.span = span;
		}
		
		public void run() { 
			try {
				editableOnStart.removeSpan(span);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
