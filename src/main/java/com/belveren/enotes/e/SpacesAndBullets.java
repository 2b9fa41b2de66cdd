package com.belveren.enotes.e;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpacesAndBullets {

		/**
		 * Up to 4 leading whitespace chars, then a quote, a task box ([x] in either case), -, *,
		 * +, a numbered marker or a run of spaces, then the rest of the line.
		 */
		private static Pattern pattern = Pattern.compile( new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("(?i)^(\\s{0,4})(").append("\\> |").toString()).append("\\- \\[ \\] |").toString()).append("\\- \\[x\\] |").toString()).append("\\- |").toString()).append("\\* |").toString()).append("\\+ |").toString()).append("\\d+\\. |").toString()).append("\\ +").toString()).append(")(.*)$").toString());
		
		
		public void insertBullets(EditText editText) {
			if (editText == null) return;
			
			String str=editText.getText().toString();
			
			if (str.length() < 3) return;
			Matcher matcher = null;
			
			int charsBack = 2;

			// Expects a newline just typed before the cursor; tail is the line before it.
			int ssp = editText.getSelectionStart()-charsBack;
			
			String tail = str.substring(str.lastIndexOf("\n", ssp) + 1, ssp+1);
			
			matcher = pattern.matcher(tail);
			if (matcher.find()) {
				insertText(editText, new StringBuffer().append(matcher.group(1)).append(matcher.group(2)).toString(), matcher.group(3).length() == 0);
			}
				
		}
		
		
		private void insertText(EditText editText, String t, boolean ee) {
			String text = t;
			int selection = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
			
			if (ee) {
				// The line held only its marker: this deletes the indent, the marker and the new
				// newline, which ends the list.
				editText.getText().replace(selection - t.length() - 1, selection, "");
				editText.setSelection(selection - t.length() - 1);
			} else {
				try {
					// Numbered markers continue: "3. " becomes "4. ".
					if (t.matches("^\\d+\\. $")) {
						long n = Long.valueOf(t.substring(0, t.indexOf("."))).longValue();
						text = new StringBuffer().append(new StringBuffer().append("").append(n + 1).toString()).append(". ").toString();
					} 
					editText.getText().replace(selection, selection, text, 0, text.length());
					editText.setSelection(selection + text.length());
				} catch (Throwable exc) {
				}
			}
		}



		
	}
