/*
 * Continues a list or quote marker on a new line, or removes a marker left with no text after it.
 * It looks at the line that ends two characters before the cursor, which is the previous line when
 * the cursor follows a newline.
 */
package com.belveren.enotes.e;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpacesAndBullets {

		/**
		 * Up to four leading whitespace characters, then one marker: a quote, a task box, a dash,
		 * star or plus bullet, a number with a dot, or plain spaces. The rest of the line is group
		 * 3. The (?i) lets the task box be [X].
		 */
		private static Pattern pattern = Pattern.compile("(?i)^(\\s{0,4})(\\> |\\- \\[ \\] |\\- \\[x\\] |\\- |\\* |\\+ |\\d+\\. |\\ +)(.*)$");
		
		
		public void insertBullets(EditText editText) {
			if (editText == null) return;
			
			String str=editText.getText().toString();
			
			if (str.length() < 3) return;
			Matcher matcher = null;
			
			int charsBack = 2;

			int ssp = editText.getSelectionStart()-charsBack;
			
			// The range runs from the character after the last newline at or before ssp through
			// ssp itself.
			String tail = str.substring(str.lastIndexOf("\n", ssp) + 1, ssp+1);
			
			matcher = pattern.matcher(tail);
			if (matcher.find()) {
				// An empty rest means the line held only its marker, so the marker is removed
				// instead of repeated.
				insertText(editText, matcher.group(1) + matcher.group(2), matcher.group(3).length() == 0);
			}
				
		}
		
		
		private void insertText(EditText editText, String marker, boolean markerOnly) {
			String text = marker;
			int selection = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
			
			if (markerOnly) {
				// Removes the marker plus the one character before the cursor. Example: after "- "
				// and a newline, with the cursor at p, the range p-3..p is deleted, taking the
				// newline too.
				editText.getText().replace(selection - marker.length() - 1, selection, "");
				editText.setSelection(selection - marker.length() - 1);
			} else {
				try {
					// Only unindented numbers are bumped, e.g. "3. " becomes "4. ", while "  3. "
					// is copied unchanged. A number too large for a long throws inside the try,
					// and nothing is inserted.
					if (marker.matches("^\\d+\\. $")) {
						long n = Long.valueOf(marker.substring(0, marker.indexOf("."))).longValue();
						text = (n + 1) + ". ";
					} 
					editText.getText().replace(selection, selection, text, 0, text.length());
					editText.setSelection(selection + text.length());
				} catch (Throwable exc) {
				}
			}
		}



		
	}
