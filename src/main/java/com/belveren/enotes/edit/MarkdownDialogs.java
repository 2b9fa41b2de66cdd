/*
 * Builds the editor's footnote, table and find-and-replace dialogs and sends their output through
 * insert, which replaces the selection and then selects part of the inserted text. It also offers
 * line and paragraph selection on the host's editor, and restoreSelection pairs selectParagraph
 * with a delayed reapply. The search pattern and replacement are kept in AppPreferences between
 * replace dialogs.
 */
package com.belveren.enotes.edit;

import android.app.Dialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.KeyboardHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Builds the markdown-related edit dialogs and text insertion logic. */
public class MarkdownDialogs {

  private final EditController host;

  public MarkdownDialogs(EditController host) {
    this.host = host;
  }

  private void insertFootnote(EditText et_footnote,
                              EditText et_name,
                              ETM editor,
                              final Dialog dialog,
                              View view) {

    String footnote = et_footnote.getText().toString().trim();
    String name = et_name.getText().toString().trim();
    // Spaces and newlines become hyphens so the label stays one token: "my note" gives
    // "[^my-note]". An empty name yields "[^]".
    name = name.replaceAll("[\n ]", "-");

    // The reference goes at the cursor, replacing any selection, while the definition is appended
    // at the very end of the document after a blank line.
    insert(editor, "[^" + name + "]", 0, 0);
    editor.append("\n\n[^" + name + "]: " + footnote);
    dialog.dismiss();
    new KeyboardHelper(editor).showKeyboard();
  }

  private void insertTable(NumberPicker np_x,
                           NumberPicker np_y,
                           ETM editor,
                           final Dialog dialog,
                           View view) {
    StringBuilder sb = new StringBuilder("\n\n");
    int x = np_x.getValue();
    int y = np_y.getValue();
    // Example x=3, y=2: "||", then "---|---|---", then two "||" rows. The header and body rows
    // hold x-1 pipes, and the delimiter row has x cells.
    for (int i = 0; i < x - 1; i++) sb.append("|");
    sb.append("\n");
    for (int i = 0; i < x - 1; i++) sb.append("---|");
    sb.append("---");
    for (int i = 0; i < y; i++) {
      sb.append("\n");
      for (int j = 0; j < x - 1; j++) sb.append("|");
    }

    // The blank lines before and after keep the table apart from neighbouring paragraphs.
    insert(editor, sb.append("\n\n").toString(), 0, 0);
    dialog.dismiss();
  }

  public void showFootnoteDialog(final ETM editor) {
    final Dialog dialog = new Dialog(host.getEditActivity());
    dialog.setContentView(R.layout.footnote_dlg);
    dialog.setTitle("Footnote");
    dialog.setCancelable(true);
    // Keeps the keyboard up and resizes the dialog window around it while the name and footnote
    // text are typed.
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.show();

    final EditText et_name = dialog.findViewById(R.id.etFootNoteName);
    final EditText et_footnote = dialog.findViewById(R.id.etFootnote);
    Button btn_add = dialog.findViewById(R.id.btn_fn_add);
    Button btn_cancel = dialog.findViewById(R.id.btn_fn_cancel);

    et_name.requestFocus();

    btn_cancel.setOnClickListener(view -> dialog.dismiss());

    btn_add.setOnClickListener(view ->
        insertFootnote(et_footnote, et_name, editor, dialog, view));
  }

  public void showTableDialog(final ETM editor) {
    final Dialog dialog = new Dialog(host.getEditActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.numberpicker);
    dialog.setCancelable(true);

    Button btn_ok = dialog.findViewById(R.id.np_ok);

    final NumberPicker np_x = dialog.findViewById(R.id.np_x);
    final NumberPicker np_y = dialog.findViewById(R.id.np_y);

    // Both pickers range from 2 to 20 and start at 2; with wrapping off, scrolling stops at the
    // ends.
    np_x.setMaxValue(20);
    np_x.setMinValue(2);
    np_x.setValue(2);

    np_y.setMaxValue(20);
    np_y.setMinValue(2);
    np_y.setValue(2);

    np_x.setWrapSelectorWheel(false);
    np_y.setWrapSelectorWheel(false);

    btn_ok.setOnClickListener(view -> insertTable(np_x, np_y, editor, dialog, view));

    // Stops the pickers' inner text fields from taking focus, so values are chosen by scrolling
    // and the keyboard does not open.
    np_x.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    np_y.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    dialog.show();
  }

  /**
   * Replaces the selection with text, then selects from cursor-backOffset-selectLength to
   * cursor-backOffset. With both 0 a bare cursor is left after the insert.
   */
  public void insert(ETM editor, String text, int backOffset, int selectLength) {
// Insert text to the editor, replacing the selection;
    editor.requestFocus();
    int start = editor.getSelectionStart();
    int end = editor.getSelectionEnd();
    // With no selection the positions can be -1, so both are raised to 0. from and to are ordered
    // because a selection may be made backwards.
    start = Math.max(start, 0);
    end = Math.max(end, 0);
    int from = Math.min(start, end);
    int to = Math.max(start, end);
    try {
      editor.getText().replace(from, to, text, 0, text.length());
    } catch (IndexOutOfBoundsException ex) {
      // On a bad range the error is shown, and the method returns without moving the selection or
      // showing the keyboard.
      EnotesApp.showMessage(ex.toString());
      return;
    }
    // After replace, the selection end sits after the inserted text. Example: inserting "[^a]" at
    // 10 with backOffset 1 and selectLength 2 ends at 14, giving selection 11 to 13, which is
    // "^a".
    start = editor.getSelectionEnd() - backOffset - selectLength;
    end = editor.getSelectionEnd() - backOffset;
    // select a part of the inserted text, kept within the text bounds;
    int length = editor.getText().length();
    // Any negative bound collapses both to 0, and any bound past the text collapses both to its
    // length, so setSelection never gets an out-of-range value.
    if (start < 0 || end < 0) {
      start = 0;
      end = 0;
    }
    if (end > length || start > length) {
      start = length;
      end = length;
    }
    editor.setSelection(start, end);
    (new KeyboardHelper(editor)).showKeyboard();
  }

  public void showRegexReplaceDialog(final ETM editor) {
    final Dialog dialog = new Dialog(host.getEditActivity());
    dialog.setContentView(R.layout.regexreplace);
    dialog.setTitle("Regex replace");
    dialog.setCancelable(true);

    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    dialog.show();

    final EditText etPatternText = dialog.findViewById(R.id.etReplacePattern);
    final EditText etReplaceText = dialog.findViewById(R.id.etReplaceText);
    final CheckBox cbUseRegEx = dialog.findViewById(R.id.jbUseRegex);

    // Prefilled with the last pattern and replacement saved below.
    etPatternText.setText(AppPreferences.getInstance().getEtPatternText());
    etReplaceText.setText(AppPreferences.getInstance().getEtReplaceText());

    Button btn_ok = dialog.findViewById(R.id.btn_rp_ok);
    Button btn_cancel = dialog.findViewById(R.id.btn_rp_cancel);

    etPatternText.requestFocus();

    btn_cancel.setOnClickListener(view -> dialog.dismiss());

    btn_ok.setOnClickListener(view -> {

      String replacement = etReplaceText.getText().toString();
      String searchText = etPatternText.getText().toString();
      boolean bUseRegex = cbUseRegEx.isChecked();
      String text = editor.getText().toString();
      // An empty search or an empty note leaves the text as is, and nothing is saved.
      if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(text)) {
        if (bUseRegex) {
          try {
            Pattern pattern = Pattern.compile(searchText);

            Matcher matcher = pattern.matcher(text);
            // replaceAll treats $ and \ in the replacement as group references and escapes, while
            // the literal branch replaces every plain occurrence. In both branches, setText swaps
            // the whole buffer.
            text = matcher.replaceAll(replacement);
            editor.setText(text);

        } catch (Exception e) {
            // A bad pattern or replacement ends up here and the text stays unchanged; the pair is
            // still saved below.
            EnotesApp.showMessage("Error in Regex!\n" + e.toString());
          }
        } else {
          text = text.replace(searchText, replacement);
          editor.setText(text);
        }

        AppPreferences.getInstance().setPatternAndReplace(searchText, replacement);
      }

      dialog.dismiss();
    });
  }

  public void selectCurrentLine() {
    ETM editor = host.getEditor();
    int start = editor.getSelectionStart();
    int end = editor.getSelectionEnd();

    Editable editable = editor.getText();
    if (editable == null) return;
    String text = editable.toString();
    // Searching from end+1: if no later newline is found the result is 0 and the selection runs to
    // the text end; otherwise end becomes the newline's index. Example: "ab\ncd\nef" with the
    // cursor at 4 gives end 5. The start stays at the selection start, not the line start.
    end = text.indexOf("\n", end + 1) + 1;
    if (end == 0) end = text.length();
    else end -= 1;
    Selection.setSelection(editor.getText(), start, end);
  }

  // this returns int array with start and end of paragraph, or null
  public int[] selectParagraph() {
    try {

      int start = Math.min(host.getEditor().getSelectionStart(), host.getEditor().getSelectionEnd());
      int end = Math.max(host.getEditor().getSelectionStart(), host.getEditor().getSelectionEnd());

      String text = host.getEditor().getText().toString();

      if (start > 0) {
        // Walks back to just after the previous newline, or to 0.
        while (text.charAt(start - 1) != '\n' && --start != 0) {
        }
      }

      // At the very end of the text, including empty text, nothing is selected and null is
      // returned.
      if (start < text.length()) {

        // The paragraph continues while each following line begins with this same first character,
        // as in a list.
        char c = text.charAt(start);

        do {
          // end starts at the selection end. A missing newline, or a newline that is the last
          // character, ends the paragraph at the text end.
          end = text.indexOf("\n", end) + 1;
          if (end == 0 || end >= text.length()) {
            end = 0;
            break;
          }
        }
        while (text.charAt(end) == c);

        // Example: "- a\n- b\nx" from 0 stops at index 8, where 'x' differs; stepping back one
        // gives 7, selecting "- a\n- b".
        if (end == 0) end = text.length();
        else end--;

        host.getEditor().setSelection(start, end);

        return new int[]{start, end};
      }
    } catch (Exception e) {
      // Just ignore;
    }

    // Any exception, such as an out-of-range index, also gives null.
    return null;
  }

  public void restoreSelection(final ETM editor) {
    // Selects the paragraph now, then reapplies the same bounds 100 ms later through the editor's
    // message queue.
    final int[] sel = selectParagraph();
    editor.postDelayed(() -> {
      try {
        // When sel is null this throws and the catch ignores it, so nothing is reapplied.
        Selection.setSelection(editor.getText(), sel[0], sel[1]);
      } catch (Exception ignore) {
      }
    }, 100);
  }

}
