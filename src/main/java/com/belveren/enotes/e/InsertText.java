/*
 * Editor helpers that change the text and selection of the host's ETM view: line and block
 * selection, a general insert-and-select routine, and three dialogs for Markdown tables, footnotes
 * and find-and-replace. insertText is the shared path: the table and footnote listeners here, as
 * well as InsertTemplate and PasteLink, hand it a string plus back and length values that decide
 * what ends up selected. Each dialog is built fresh per call, and its listener class holds the
 * widgets it reads; confirming edits the text and then dismisses the dialog. setSelectionPaused
 * selects a line block at once and applies the same range again 100 ms later through
 * SelectionRestorer.
 */
package com.belveren.enotes.e;

import android.app.Dialog;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.belveren.enotes.$;
import com.belveren.enotes.O;
import com.belveren.enotes.R;
import com.belveren.enotes.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsertText {
    private final Dt host;

    public InsertText(Dt host) {
        this.host = host;
    }

    /**
     * selectLineMultiple sets the range now, and it is set again 100 ms later on the view's
     * thread. If the range is null, the restorer's array access throws inside its catch, so
     * nothing is reapplied.
     */
    public void setSelectionPaused(ETM etm) {
        final int[] range = selectLineMultiple();
        etm.postDelayed(new SelectionRestorer(etm, range), 100);
    }

    // Extends the selection over the following lines that start with the same character
    public int[] selectLineMultiple() {
        try {
            int min = host.etm().getSelectionStart();
            int max = host.etm().getSelectionEnd();
            int start_selection = Math.min(min, max);
            int end_selection = Math.max(min, max);
            String string = host.etm().getText().toString();
            // Walk back to the start of the line that holds the selection start, which is just
            // after the previous newline or at index 0.
            if (start_selection > 0) {
                while (true) {
                    if (start_selection == 0) break;
                    char a = string.charAt(start_selection - 1);
                    if (a == '\n') break;
                    start_selection--;
                }
            }

            // Null is returned when the line start is at the end of the text (empty text, or a
            // cursor after a trailing newline) and on any exception.
            if (start_selection < string.length()) {
                char first_char = string.charAt(start_selection);
                // Each pass moves end_selection to the start of the next line and stops when that
                // line begins with a character other than first_char; 0 marks that no further line
                // exists. For example, with "- a\n- b\nc" and the cursor in a, the next line
                // starts at 4 ('-', continue) and then at 8 ('c', stop).
                while (true) {
                    end_selection = string.indexOf("\n", end_selection) + 1;
                    if (end_selection == 0) break;
                    if (end_selection >= string.length()) {
                        end_selection = 0;
                        break;
                    }
                    char a = string.charAt(end_selection);
                    if (a != first_char) break;
                }

                // Zero means the block runs to the end of the text. Otherwise step back one so the
                // selection ends before the newline that closes the last matching line; in the
                // example above the end becomes 7 and "- a\n- b" is selected.
                if (end_selection == 0) end_selection = string.length();
                else {
                    end_selection--;
                }
                host.etm().setSelection(start_selection, end_selection);
                int[] range = new int[2];
                range[0] = start_selection;
                range[1] = end_selection;
                return range;
            } else return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Extends the selection from its start to the end of the line that holds its end. The search
     * starts at max + 1, so a newline exactly at max is skipped; with no later newline the
     * selection runs to the text end. For example, "ab\ncd" with the cursor at 0 finds the newline
     * at 2 and selects "ab".
     */
    public void selectLine() {
        int min;
        int max;
        ETM etm = host.etm();
        min = etm.getSelectionStart();
        max = etm.getSelectionEnd();
        String s = etm.getText().toString();
        int pos = s.indexOf("\n", max + 1) + 1;
        if (pos == 0) pos = s.length();
        else pos--;
        Selection.setSelection(etm.getText(), min, pos);
    }

    // Replaces the selection with str, then selects `length` chars ending `back` chars before the insertion end
    public void insertText(ETM etm, String str, int back, int length) {
        etm.requestFocus();
        int a = etm.getSelectionStart();
        int b = etm.getSelectionEnd();

        // Clamping to 0 covers a start or end of -1, which the view reports when it has no
        // selection.
        a = Math.max(a, 0);
        b = Math.max(b, 0);
        try {
            // Replacing between the lower and higher bound also handles a backward selection. On
            // an out-of-range index, a toast shows the error and the method returns before
            // touching the selection or keyboard.
            etm.getText().replace(Math.min(a, b), Math.max(a, b), str, 0, str.length());
        } catch (IndexOutOfBoundsException ex) {
            $.toastL(ex.toString());
            return;
        }
        // The selection end read after the replace is the point that back and length are measured
        // from. For example, with end 20, back 2 and length 3, the selection becomes 15..18.
        int selend = etm.getSelectionEnd();
        selend = selend - back - length;
        int new_end = selend + length;

        int total_length = etm.getText().length();
        // Out-of-range results collapse the selection to the text start or end instead of making
        // setSelection throw.
        if ((selend < 0) || (new_end < 0)) {
            selend = 0;
            new_end = 0;
        }
        if ((new_end > total_length) || (selend > total_length)) {
            new_end = total_length;
            selend = total_length;
        }
        etm.setSelection(selend, new_end);
        Utils.showKeyboard(etm);
    }

    public void insertTable(final ETM etm) {
        final Dialog dialog = new Dialog(host.edit());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.numberpicker);
        dialog.setCancelable(true);
        final Button button = (Button) dialog.findViewById(R.id.np_ok);
        final NumberPicker np_hor = (NumberPicker) dialog.findViewById(R.id.np_x);
        final NumberPicker np_vert = (NumberPicker) dialog.findViewById(R.id.np_y);
        // Both pickers run from 2 to 20 without wrapping and start at 2. Blocking descendant focus
        // keeps their inner text fields from taking focus.
        np_hor.setMaxValue(20);
        np_hor.setMinValue(2);
        np_hor.setValue(2);
        np_vert.setMaxValue(20);
        np_vert.setMinValue(2);
        np_vert.setValue(2);
        np_hor.setWrapSelectorWheel(false);
        np_vert.setWrapSelectorWheel(false);

        button.setOnClickListener(new TableInsertListener(np_hor, np_vert, false, etm, dialog));
        np_hor.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_vert.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }

    public void insertFootNote(final ETM etm) {
        final Dialog dialog = new Dialog(host.edit());
        dialog.setContentView(R.layout.footnote_dlg);
        dialog.setTitle("Footnote");
        dialog.setCancelable(true);
        // The soft keyboard is forced visible and the window resizes around it, so the name field
        // focused below can be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        final EditText et_footnote_name = (EditText) dialog.findViewById(R.id.etFootNoteName);
        final EditText et_footnote = (EditText) dialog.findViewById(R.id.etFootnote);
        final Button button_add = (Button) dialog.findViewById(R.id.btn_fn_add);
        final Button button_cancel = (Button) dialog.findViewById(R.id.btn_fn_cancel);
        et_footnote_name.requestFocus();
        button_cancel.setOnClickListener(new FootnoteCancelListener(dialog));
        button_add.setOnClickListener(new FootnoteAddListener(et_footnote, et_footnote_name, etm, dialog));
    }

    public void regexReplace(final ETM etm) {
        final Dialog dialog = new Dialog(host.edit());
        dialog.setContentView(R.layout.regexreplace);
        dialog.setTitle("Regex replace");
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        final EditText et_rp_pat = (EditText) dialog.findViewById(R.id.etReplacePattern);
        final EditText et_rp_repl = (EditText) dialog.findViewById(R.id.etReplaceText);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.jbUseRegex);
        et_rp_pat.setText(O.i().getEtPatternText());
        et_rp_repl.setText(O.i().getEtReplaceText());
        final Button button_ok = (Button) dialog.findViewById(R.id.btn_rp_ok);
        final Button button_cancel = (Button) dialog.findViewById(R.id.btn_rp_cancel);
        et_rp_pat.requestFocus();
        button_cancel.setOnClickListener(new RegexCancelListener(dialog));
        button_ok.setOnClickListener(new RegexReplaceListener(et_rp_repl, et_rp_pat, checkBox, etm, dialog));
    }

    /**
     * Re-applies a saved selection; any exception, such as a null range or offsets past a
     * shortened text, is swallowed.
     */
    class SelectionRestorer implements Runnable {
        private final ETM etm;
        private final int[] range;

        SelectionRestorer(ETM etm, int[] range) {
            this.etm = etm;
            this.range = range;
        }

        @Override
        public void run() {
            try {
                Selection.setSelection(etm.getText(), range[0], range[1]);
            } catch (Exception e) {
            }
        }
    }

    class TableInsertListener implements View.OnClickListener {
        private final NumberPicker xPicker;
        private final NumberPicker yPicker;
        private final boolean surround;
        private final ETM etm;
        private final Dialog dialog;

        TableInsertListener(NumberPicker upper, NumberPicker lower, boolean surroundSelection,
                            ETM editorView, Dialog dialog) {
            xPicker = upper;
            yPicker = lower;
            surround = surroundSelection;
            etm = editorView;
            this.dialog = dialog;
        }

        /**
         * x is the column count and y the number of body rows. The header and each body row hold x
         * - 1 pipes, and the separator joins x dash groups with pipes. For x = 3 and y = 2 the
         * inserted text is "\n\n||\n---|---|---\n||\n||\n\n", with the cursor left after it.
         */
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n\n");
            int x = xPicker.getValue();
            int y = yPicker.getValue();
            for (int i = 0; i < x - 1; i++) {
                sb.append("|");
            }
            sb.append("\n");
            for (int i = 0; i < x - 1; i++) {
                sb.append("---");
                sb.append("|");
            }
            sb.append("---");
            for (int i = 0; i < y; i++) {
                sb.append("\n");
                for (int j = 0; j < x - 1; j++) {
                    sb.append("|");
                }
            }
            sb.append("\n\n");
            insertText(etm, sb.toString(), 0, 0);
            dialog.dismiss();
        }
    }

    class FootnoteCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        FootnoteCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class FootnoteAddListener implements View.OnClickListener {
        private final EditText footnoteText;
        private final EditText footnoteName;
        private final ETM etm;
        private final Dialog dialog;

        FootnoteAddListener(EditText footnoteText, EditText footnoteName,
                            ETM editorView, Dialog dialog) {
            this.footnoteText = footnoteText;
            this.footnoteName = footnoteName;
            etm = editorView;
            this.dialog = dialog;
        }

        /**
         * The name is trimmed, and its newlines and spaces become hyphens. For example, the name
         * "my note" with the text "See x" inserts "[^my-note]" at the cursor and then appends
         * "\n\n[^my-note]: See x" at the end of the whole document, not at the cursor. An empty
         * name gives "[^]".
         */
        public void onClick(View v) {
            String footnoteText = this.footnoteText.getText().toString().trim();
            String footnoteName = this.footnoteName.getText().toString().trim().replaceAll("[\n ]", "-");
            StringBuffer sb = new StringBuffer();
            sb.append("[^").append(footnoteName).append("]");
            insertText(etm, sb.toString(), 0, 0);
            sb = new StringBuffer();
            sb.append("\n\n");
            sb.append("[^").append(footnoteName).append("]: ");
            sb.append(footnoteText);
            etm.append(sb.toString());
            dialog.dismiss();
            Utils.showKeyboard(etm);
        }
    }

    class RegexCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        RegexCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    class RegexReplaceListener implements View.OnClickListener {
        private final EditText replaceField;
        private final EditText patternField;
        private final CheckBox useRegex;
        private final ETM etm;
        private final Dialog dialog;

        RegexReplaceListener(EditText replaceField, EditText patternField, CheckBox useRegex,
                             ETM editorView, Dialog dialog) {
            this.replaceField = replaceField;
            this.patternField = patternField;
            this.useRegex = useRegex;
            etm = editorView;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String replacement = replaceField.getText().toString();
            String pattern = patternField.getText().toString();
            boolean isRegex = useRegex.isChecked();
            String s = etm.getText().toString();
            // An empty pattern or empty document makes no change, but the dialog still closes.
            if (!TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(s)) {
                if (isRegex) {
                    try {
                        // In regex mode the whole text is rewritten with Matcher.replaceAll, where
                        // $n in the replacement refers to a group and a backslash escapes. A bad
                        // pattern or group reference shows an error toast and leaves the text
                        // untouched.
                        Pattern p = Pattern.compile(pattern);
                        final Matcher matcher = p.matcher(s);
                        etm.setText(matcher.replaceAll(replacement));
                    } catch (Exception ex) {
                        $.toastL("Error in Regex!\n" + String.valueOf(ex));
                    }
                    // The pattern and replacement are saved even after a failure, so the dialog
                    // reopens with them.
                    O.i().saveReplacementPatternAndText(pattern, replacement);
                } else {
                    // Plain mode replaces every literal occurrence; both modes replace the whole
                    // content through setText.
                    etm.setText(s.replace(pattern, replacement));
                    O.i().saveReplacementPatternAndText(pattern, replacement);
                }
            }
            dialog.dismiss();
        }
    }
}
