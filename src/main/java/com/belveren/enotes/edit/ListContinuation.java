/*
 * After a line break is typed, reads the line just finished. If it starts with a list or quote
 * marker, the marker is carried onto the new line, or deleted when that line held nothing but the
 * marker.
 */
package com.belveren.enotes.edit;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListContinuation {
    private static Pattern listPattern = Pattern.compile( "(?i)^(\\s{0,4})(\\> |\\- \\[ \\] |\\- \\[x\\] |\\- |\\* |\\+ |\\d+\\. |\\ +)(.*)$" );

    private void applyListPrefix(EditText editor, String prefix, boolean reset) {
        int selection = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        if (reset){

            // Removes the marker and the line break before the cursor, so an empty item such as "-
            // " ends the list.
            editor.getText().replace(selection  - prefix.length() - 1, selection, "");
            editor.setSelection(selection  - prefix.length() - 1);
        } else {
            try { // Try to increment numbering if needed
                if (prefix.matches("^\\d+\\. $")) {
                    long x = Long.parseLong(prefix.substring(0,prefix.indexOf(".")))+1;
                    prefix = x + ". ";
                }
                editor.getText().replace(selection  , selection, prefix, 0, prefix.length());
                editor.setSelection(selection + prefix.length());
            } catch (Throwable t) {
                // Nothing is inserted if the number can't be parsed
            }
        }
    }

    public void continueList(EditText editor) {
        if (editor == null) return;

        String md = editor.getText().toString();
        if (md.length() < 3) return;

        // Assumes the cursor sits just after the new line break. For "1. milk\n" with the cursor
        // at 8, lineEndChar is 6, no earlier break exists, the line read is "1. milk" and "2. " is
        // inserted.
        int lineEndChar = editor.getSelectionStart()-2;
        int lineBeginChar = md.lastIndexOf("\n",lineEndChar);
        String line = md.substring(lineBeginChar+1, lineEndChar+1);

        Matcher m = listPattern.matcher( line );
        if( m.find() )
        {
            applyListPrefix(editor, m.group( 1 ) + m.group( 2 ),m.group( 3 ).length() == 0 );
        }
    }

}
