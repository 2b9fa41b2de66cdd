/*
 * Builds one editor toolbar button from a target keyword. configure() runs from the constructor
 * and picks an icon (a drawable resource, a Font Awesome name or an icon name), a title, and click
 * and long-click actions. Most formatting actions read the editor selection, wrap it in markers or
 * use a placeholder, and set the scratch fields text, markerLength and selectLength. They then
 * pass these to the host's markdown dialogs insert, mostly through applyEdit. Keywords that
 * configure does not know become templates: the constructor title is the text, and applyTemplate
 * wraps the selection in it. runClick and runLongClick are the entry points, and cancelEdit shares
 * a static armed flag across all items.
 */
package com.belveren.enotes.edit.toolbar;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.edit.DatePickerHelper;
import com.belveren.enotes.edit.ETM;
import com.belveren.enotes.edit.EditController;
import com.belveren.enotes.edit.FilePasteHandler;
import com.belveren.enotes.edit.InsertDialog;
import com.belveren.enotes.edit.JoinHelper;
import com.belveren.enotes.edit.TimePickerHelper;
import com.belveren.enotes.fa.FaActivity;
import com.belveren.enotes.help2.HelpDialog;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.recents.RecentFiles;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class ToolbarItem {
    /**
     * Raw keyword: configure matches a lower-cased, trimmed copy, while setIconFromName checks and
     * stores it as given.
     */
    private final String target;
    /**
     * Label for the button. Known keywords overwrite it; unknown ones keep the constructor value,
     * which is also the template text.
     */
    private String title;
    private String iconName;
    private String faIconName;
    /**
     * -1 marks "no drawable"; items that use faIconName or iconName leave it at -1.
     */
    private int iconRes = -1;
    private final EditController host;
    private final ETM editText;
    /**
     * markerLength, selectLength and text are scratch state that each action overwrites before
     * inserting. Actions that don't set them (tab, paste) reuse whatever values are current.
     */
    private int markerLength;
    private int selectLength;
    private String text;
    /**
     * Set by configure; runClick and runLongClick skip the call when it is null.
     */
    private Runnable clickAction;
    private Runnable longClickAction;

    /**
     * Static, so one armed state is shared by every ToolbarItem; cancelEdit sets it and a 2000 ms
     * timer clears it.
     */
    private static boolean cancelArmed;

    public ToolbarItem(EditController host, String target, String title, int markerLength, int selectLength) {
        this.host = host;
        this.target = target;
        this.title = title;
        this.markerLength = markerLength;
        // text starts as the title so that an unknown target inserts its title as a template; the
        // markerLength and selectLength given here stay in use until an action overwrites them.
        this.text = title;
        this.selectLength = selectLength;
        this.editText = host.getEditor();

        // Must run last, since it reads target and replaces title, the icon fields and the
        // actions.
        configure();
    }

    private void selectAllText() {
        // Collapses the selection to the start, then posts selectAll to the editor with a 100 ms
        // delay.
        editText.setSelection(0);
        editText.postDelayed(editText::selectAll, 100);
    }

    private void selectLeft() {
        int selStart = editText.getSelectionStart();
        int selEnd   = editText.getSelectionEnd();
        // Moves only the end back by one and keeps the start, so start 3 and end 3 becomes 3..2;
        // at end 0 nothing changes.
        if( selEnd > 0 )
            editText.setSelection( selStart, selEnd - 1 );
    }

    private void quickSelection() {
        host.getMarkdownDialogs().selectCurrentLine();
    }

    private void selectRight() {
        int selStart = editText.getSelectionStart();
        int selEnd   = editText.getSelectionEnd();
        String s = editText.getText().toString();
        // Moves the end forward by one while it is before the text length, so it stops at the end
        // of the text.
        if( selEnd < s.length() )
            editText.setSelection( selStart, selEnd + 1 );
    }

    private void sortLinesAscending() {
        // With no selection, the current paragraph becomes the range to sort.
        if( editText.getSelectionStart() == editText.getSelectionEnd() )
            host.getMarkdownDialogs().selectParagraph();

        // Orders the bounds because a selection can run backwards, then reapplies them as a
        // forward selection.
        int selStart = Math.min( editText.getSelectionStart(), editText.getSelectionEnd() );
        int selEnd   = Math.max( editText.getSelectionStart(), editText.getSelectionEnd() );

        editText.setSelection( selStart, selEnd );

        if( editText.getSelectionEnd() > editText.getSelectionStart() ) {
            String s = editText.getText().toString().substring(editText.getSelectionStart(), editText.getSelectionEnd());
            // split drops trailing empty strings, so a final newline is lost here and re-added
            // below: "b\na\n" gives [b, a], which sorts and joins to "a\nb", then becomes
            // "a\nb\n".
            String[] array = s.split("\n");
            Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
            text = JoinHelper.join("\n", array);
            if( s.lastIndexOf( '\n' ) == s.length() - 1 )
                text += "\n";
            // Selects the whole sorted block; markerLength keeps whatever value is current.
            selectLength = text.length();

            EnotesApp.showError("Long tap for reverse sorting");
            applyEdit();
        }
    }

    private void sortLinesDescending() {
        // Cleared first so the isEmpty check below only passes when a sort produced text, not on
        // text left by an earlier action.
        text = "";
        if( editText.getSelectionStart() == editText.getSelectionEnd() )
            host.getMarkdownDialogs().selectParagraph();

        int selStart = Math.min( editText.getSelectionStart(), editText.getSelectionEnd() );
        int selEnd   = Math.max( editText.getSelectionStart(), editText.getSelectionEnd() );

        editText.setSelection( selStart, selEnd );

        if( editText.getSelectionEnd() > editText.getSelectionStart() ) {
            String s = editText.getText().toString().substring(editText.getSelectionStart(), editText.getSelectionEnd());
            String[] array = s.split("\n");
            // Reverse case-insensitive order, e.g. "apple", "Banana" becomes "Banana", "apple".
            Arrays.sort(array, Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER) );
            text = JoinHelper.join("\n", array);
            if( s.lastIndexOf( '\n' ) == s.length() - 1 )
                text += "\n";
            selectLength = text.length();
        }

        if( !TextUtils.isEmpty( text ) ) {
            applyEdit();
        } else {
            // Reached when no non-empty range could be selected; a hint is shown and nothing is
            // inserted.
            EnotesApp.showError("Sort selected lines");
        }
    }

    private void strikethrough() {
        // markerLength is the width of one marker ("~~" = 2). selectLength is the length of the
        // wrapped content: the selection, or "strikethrough" = 13 for the placeholder.
        markerLength = 2;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty( text ) )
            text = "~~" + text + "~~";
        else  {
            text = "~~strikethrough~~";
            selectLength = 13;
        }
        applyEdit();
    }

    private void superscript() {
        markerLength = 2;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty( text ) )
            text = "^^" + text + "^^";
        else  {
            // "super" is 5 characters, matching selectLength 5.
            text = "^^super^^";
            selectLength = 5;
        }

        // Same call and arguments as applyEdit.
        host.getMarkdownDialogs().insert(editText, text, markerLength, selectLength);
    }

    private void insertTab() {
        // Four spaces. markerLength and selectLength keep the values left by the constructor or
        // the last action.
        text = "    ";
        applyEdit();
    }

    private void insertTable() {
        host.getMarkdownDialogs().showTableDialog(editText);
    }

    @SuppressLint("SimpleDateFormat")
    private void showTimePicker() {
        // The helper calls insertTime with the chosen Date.
        TimePickerHelper timePickerHelper = new TimePickerHelper( this::insertTime);
        timePickerHelper.show( host.getEditActivity());
    }

    private void underline() {
        markerLength = 2;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty( text ) )
            text = "++" + text + "++";
        else  {
            text = "++underline++";
            // "underline" is 9 characters; the marker "++" is 2 wide.
            selectLength = 9;
        }
        applyEdit();
    }

    private void undo() {
        host.getEditActivity().undoManager.undo();
    }

    private void jumpToTop() {
        editText.setSelection(0);
    }

    /**
     * Formats with the date pattern from preferences. If that throws (for example, a bad pattern),
     * it falls back to yyyy-MM-dd. A space is appended, and the text is inserted with both lengths
     * 0.
     */
    private void insertDate(Date date) {
        String s;
        try {
            s = new SimpleDateFormat(AppPreferences.getInstance().getDateFormat()).format(date) + " ";
        } catch (Throwable throwable) {
            s = new SimpleDateFormat("yyyy-MM-dd").format(date) + " ";
        }
        host.getMarkdownDialogs().insert(editText, s, 0, 0);
    }

    private void onColorPicked(int selStart, int selEnd, DialogInterface dialog, int which, Integer[] allowedValues) {
        // Restores the range captured in fontColor before the dialog opened, then inserts the
        // built text.
        Selection.setSelection(host.getEditor().getText(), selStart, selEnd);
        // Replace the "red" placeholder with the picked color as RGB hex. The placeholder comes
        // before the selected text, so only its first occurrence is replaced.
        text = text.replaceFirst("red", "#" + Integer.toHexString(which).substring(2).toUpperCase());
        applyEdit();
    }

    private void onColorCancelled(int selStart, int selEnd, DialogInterface dialog, int which) {
        // Cancel only restores the range; the built text is never inserted.
        Selection.setSelection(host.getEditor().getText(), selStart, selEnd);
    }

    private void insertAnchor() {
        text = "<a id=\"name\"></a>";
        markerLength = 6;
        // 4 is the length of the "name" placeholder.
        selectLength = 4;
        host.getMarkdownDialogs().insert(editText, text, markerLength, selectLength);
    }

    private void bold() {
        markerLength = 2;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty(text) )
            text = "**" + text + "**";
        else  {
            text = "**bold**";
            // "bold" is 4 characters; the marker "**" is 2 wide.
            selectLength = 4;
        }
        applyEdit();
    }

    private void showQuickSelection() {
        // Long-click partner of quickSelection.
        host.getMarkdownDialogs().restoreSelection( editText );
    }

    private void codeBlock() {
        // 4 is the width of the opening "```\n"; selectLength 4 covers "code" in the
        // placeholder.
        markerLength = 4;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty( text ) )
            text = "```\n" + text + "\n```";
        else  {
            text = "```\ncode\n```";
            selectLength = 4;
        }
        applyEdit();
    }

    private void openFileChooser() {
        new FileManagerOpener( host.getEditActivity() ).open();
    }

    private void copy() {
        // Orders the bounds so a backward selection still gives a valid substring; an empty range
        // only shows a message.
        int selStart = Math.min( editText.getSelectionStart(), editText.getSelectionEnd() );
        int selEnd = Math.max( editText.getSelectionStart(), editText.getSelectionEnd() );
        if( selStart != selEnd ){
            String str = editText.getText().toString().substring( selStart, selEnd );
            EnotesApp.copyToClipboard( str );
            EnotesApp.showError( "Copied" );
        } else {
            EnotesApp.showError( "Nothing was selected to copy" );
        }
    }

    private void cut() {
        int selStart = Math.min( editText.getSelectionStart(), editText.getSelectionEnd() );
        int selEnd   = Math.max( editText.getSelectionStart(), editText.getSelectionEnd() );
        // The text is read before the empty check. The cut clears the range by inserting "" with
        // both lengths 0, after copying to the clipboard.
        String str = editText.getText().toString().substring( selStart, selEnd );
        if( !TextUtils.isEmpty( str ) ) {
            EnotesApp.copyToClipboard( str );
            EnotesApp.showError( "Cut" );
            host.getMarkdownDialogs().insert(editText, "", 0, 0);
        } else {
            EnotesApp.showError( "Nothing was selected to cut" );
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {
        // The helper calls insertDate with the chosen Date.
        DatePickerHelper datePickerHelper = new DatePickerHelper( this::insertDate);
        datePickerHelper.show( host.getEditActivity());
    }

    private void setIconFromName() {
        // Checked on the raw target, so only a lower-case "fa-" prefix selects a Font Awesome
        // icon; either way iconRes stays -1.
        if( target.startsWith("fa-") ) {
            faIconName = target;
        } else {
            iconName = target;
        }
        // Every unknown keyword gets the template action.
        clickAction = this::applyTemplate;
    }

    private void jumpToBottom() {
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().toString().length());
    }

    private void openFontAwesome() {
        Intent intent = new Intent( host.getEditActivity(), FaActivity.class );
        // Request code 45 is passed with the launch.
        host.getEditActivity().startActivityForResult(intent, 45);
    }

    private void fontColor () {
        text = getSelectedText();
        // Stays 0 when nothing is selected, and the value is kept for the callbacks below.
        selectLength = text.length();

        int selStart = Math.min( editText.getSelectionStart(), editText.getSelectionEnd() );
        // The range is captured now because the callbacks run later, after the dialog closes.
        int selEnd = Math.max( editText.getSelectionStart(), editText.getSelectionEnd() );

        if( !TextUtils.isEmpty(text) ) {
            // 7 is the width of "</font>". With no selection selectLength stays 0, since the
            // placeholder has no content.
            markerLength = 7;
            text = "<font color=\"red\">" + text + "</font>";
        } else {
            text = "<font color=\"red\"></font>";
            markerLength = 7;
        }

        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(host.getActivity());
        builder.setTitle("Choose color");
        builder.lightnessSliderOnly();
        builder.wheelType( ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density( 9 );
        // Live colour changes are ignored; only the positive button inserts.
        builder.setOnColorSelectedListener( color -> {});
        // The only path to an insert in this action, via onColorPicked.
        builder.setPositiveButton( "ok", (dialog, which, allowedValues) -> onColorPicked(selStart, selEnd, dialog, which, allowedValues));
        builder.setNegativeButton( "cancel", (dialog, which) -> onColorCancelled(selStart, selEnd, dialog, which));
        builder.build().show();
    }

    private void footnote() {
        host.getMarkdownDialogs().showFootnoteDialog(editText);
    }

    private void insertTime( Date time ) {
        String s;
        try {
            // Same fallback scheme as insertDate, with HH:mm:ss as the default time pattern.
            s = new SimpleDateFormat(AppPreferences.getInstance().getTimeFormat()).format(time) + " ";
        } catch (Throwable throwable) {
            s = new SimpleDateFormat("HH:mm:ss").format(time) + " ";
        }
        host.getMarkdownDialogs().insert(editText, s, 0, 0);
    }

    private void insertPicture() {
        try {
            EnotesApp.toggleKeyboard();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Opens a chooser for any image type with request code 37; any Throwable here is shown
            // as an error message.
            host.getEditActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 37);

        } catch( Throwable throwable ) {
            EnotesApp.showError( throwable.toString() );
        }
    }

    private String getSelectedText() {
        int selStart;
        int selEnd;

        // Reorders a backward selection in the editor itself, so callers also see start <= end
        // afterwards; returns "" when start equals end.
        if( editText.getSelectionEnd() < editText.getSelectionStart() ) {
            editText.setSelection(editText.getSelectionEnd(), editText.getSelectionStart());
        }

        selStart = editText.getSelectionStart();
        selEnd = editText.getSelectionEnd();

        if( selStart != selEnd )
            return editText.getText().toString().substring( selStart, selEnd );
        else
            return "";
    }

    private void showHelp() {
        HelpDialog helpDialog = new HelpDialog( host.getEditActivity() );
        // text is cleared so that no later reuse inserts an earlier action's text.
        text = "";
        EnotesApp.toggleKeyboard();
        helpDialog.showHelpMenu( host.getEditActivity() );
    }

    private void highlight() {
        markerLength = 2;
        text = getSelectedText();
        selectLength = text.length();
        if( !TextUtils.isEmpty( text ) )
            text = "==" + text + "==";
        else  {
            text = "==highlight==";
            // "highlight" is 9 characters; the marker "==" is 2 wide.
            selectLength = 9;
        }
        applyEdit();
    }

    private void insertNote() {
        InsertDialog insertDialog = new InsertDialog(host);
        RecentFiles rf = new RecentFiles();
        // The recent list is loaded again on each tap and its paths feed the insert dialog.
        rf.load();
        insertDialog.showInsertDialog(rf.getRecentPaths());
    }

    private void configure() {
        // Case- and space-insensitive, so " Bold " matches "bold". Keywords with no drawable set
        // faIconName instead.
        String t = target.toLowerCase().trim();
        switch( t ) {
            case "insert":
                iconRes = R.drawable.en_add_note;
                title  = "Insert";
                clickAction = this::insertNote;
                break;
            case "filechooser":
                iconRes = R.drawable.ic_folder_open_white_24dp;
                title  = "Insert link to file";
                clickAction = this::openFileChooser;
                break;
            case "undo":
                iconRes = R.drawable.en_undo;
                title  = "Undo";
                clickAction = this::undo;
                break;
            case "redo":
                iconRes = R.drawable.en_redo;
                title  = "Redo";
                clickAction = this::redo;
                break;
            case "date":
                iconRes = R.drawable.en_date;
                title  = "Current date";
                clickAction = this::showDatePicker;
                break;
            case "time":
                iconRes = R.drawable.en_time;
                title  = "Current time";
                clickAction = this::showTimePicker;
                break;
            case "bold":
                iconRes = R.drawable.en_bold;
                title  = "Bold";
                clickAction = this::bold;
                break;
            case "italic":
                iconRes = R.drawable.en_italic;
                title  = "Italic";
                clickAction = this::italic;
                break;
            case "underline":
                iconRes = R.drawable.en_underline;
                title  = "Underline";
                clickAction = this::underline;
                break;
            case "strikethrough":
                iconRes = R.drawable.en_strikethrough;
                title  = "Strikethrough";
                clickAction = this::strikethrough;
                break;
            case "highlight":
                iconRes = R.drawable.en_highlight;
                title  = "Highlight";
                clickAction = this::highlight;
                break;
            case "superscript":
                faIconName = "superscript";
                title  = "Superscript";
                clickAction = this::superscript;
                break;
            case "codeblock":
                iconRes = R.drawable.en_code;
                title  = "Codeblock";
                clickAction = this::codeBlock;
                break;
            case "table":
                faIconName = "table";
                title  = "Table";
                clickAction = this::insertTable;
                break;
            case "quickselection":
                iconRes = R.drawable.en_para_right;
                title  = "Quick Selection";
                clickAction = this::quickSelection;
                longClickAction = this::showQuickSelection;
                break;
            case "regexreplace":
                iconRes = R.drawable.en_replace;
                title  = "Regex replace";
                clickAction = this::regexReplace;
                break;
            case "copy":
                iconRes = R.drawable.en_copy;
                title  = "Copy";
                clickAction = this::copy;
                break;
            case "cut":
                iconRes = R.drawable.en_cut;
                title  = "Cut";
                clickAction = this::cut;
                break;
            case "paste":
                iconRes = R.drawable.en_paste;
                title  = "Paste";
                clickAction = this::paste;
                break;
            case "fontcolor":
                iconRes = R.drawable.en_colortext;
                title  = "Font color";
                clickAction = this::fontColor;
                break;
            case "selectall":
                iconRes = R.drawable.en_selectall;
                title  = "Select all";
                clickAction = this::selectAllText;
                break;
            case "selectleft":
                iconRes = R.drawable.en_left;
                title  = "Select left";
                clickAction = this::selectLeft;
                break;
            case "selectright":
                iconRes = R.drawable.en_right;
                title  = "Select right";
                clickAction = this::selectRight;
                break;
            case "footnote":
                iconRes = R.drawable.en_footnote;
                title  = "Footnote";
                clickAction = this::footnote;
                break;
            case "anchor":
                faIconName = "anchor";
                title  = "Anchor tag";
                clickAction = this::insertAnchor;
                break;
            case "tab":
                iconRes = R.drawable.en_tab;
                title  = "Insert TAB";
                clickAction = this::insertTab;
                break;
            case "img":
                title  = "Insert picture";
                clickAction = this::insertPicture;
                iconRes = R.drawable.en_photo;
                break;
            case "fa":
                faIconName = "fa-fort-awesome";
                title  = "Font Awesome";
                clickAction = this::openFontAwesome;
                break;
            case "sortlines":
                iconRes = R.drawable.en_sort;
                title  = "Sort lines";
                clickAction = this::sortLinesAscending;
                longClickAction = this::sortLinesDescending;
                break;
            case "tobottom":
                faIconName = "arrow-circle-down";
                title  = "Jump to bottom";
                clickAction = this::jumpToBottom;
                break;
            case "totop":
                faIconName = "arrow-circle-up";
                title  = "Jump to top";
                clickAction = this::jumpToTop;
                break;
            case "cancel":
                iconRes = R.drawable.en_cancel;
                title  = "Cancel edit";
                clickAction = this::cancelEdit;
                break;
            case "help":
                iconRes = R.drawable.ic_help_white_24dp;
                title  = "Help";
                clickAction = this::showHelp;
                break;
            case "printpreview":
                faIconName = "print";
                title  = "Print preview";
                clickAction = this::printPreview;
                break;
            default:
                // Any other keyword becomes a template button.
                setIconFromName();
                break;
        }
    }

    private void applyEdit() {
        // Common insert for actions that have already set text, markerLength and selectLength.
        host.getMarkdownDialogs().insert(editText, text, markerLength, selectLength);
    }

    private void paste() {
        text = ViewUtilsKt.getClipboardText(EnotesApp.context);
        if( text.matches("file:///[^\n ]+") ) {
            FilePasteHandler p = new FilePasteHandler( host, text, markerLength, selectLength );
            p.promptForFile();
        } else {
            host.getMarkdownDialogs().insert(editText, text, markerLength, selectLength);
            EnotesApp.showError( "Paste" );
        }
    }

    // Wraps the selection into the template, placing it before the trailing marker
    private void applyTemplate() {
        String str = getSelectedText();
        int cursor = selectLength;
        String result;

        // Wraps only when there is a selection and markerLength leaves a non-empty prefix. For
        // example, text "<kbd></kbd>" with markerLength 6 and selection "Ctrl" gives
        // "<kbd>Ctrl</kbd>", and the cursor length becomes 4. Otherwise the template goes in
        // unchanged with selectLength.
        if( !TextUtils.isEmpty( str ) && markerLength < text.length() && markerLength > 0 ) {
            cursor = str.length();
            result = text.substring( 0, text.length() - markerLength ) + str + text.substring( text.length() - markerLength );
        } else {
            result = text;
        }

        host.getMarkdownDialogs().insert(editText, result, markerLength, cursor);
    }

    private void printPreview() {
        com.belveren.enotes.help.HelpDialog printPreview = new com.belveren.enotes.help.HelpDialog( host.getEditActivity() );
        // The second argument joins the host name and path with the file separator.
        printPreview.showHelp( editText.getText().toString(),
                host.getName() + File.separator + host.getPath() );
    }

    private void redo() {
        host.getEditActivity().undoManager.redo();
    }

    private void italic() {
        markerLength = 1;
        text = getSelectedText();
        selectLength = text.length();

        if( !TextUtils.isEmpty( text ) )
            text = "_" + text + "_";
        else  {
            text = "_italic_";
            // "italic" is 6 characters; the marker "_" is 1 wide.
            selectLength = 6;
        }

        applyEdit();
    }

    public void cancelEdit() {
        // Needs two presses within 2000 ms. The first arms the static flag, and a second press
        // while armed sends the "cancel_edit" broadcast. setPackage keeps the broadcast to this
        // app's own package.
        text = "";
        Toast toast = Toast.makeText( host.getEditActivity(), "Press twice to cancel", Toast.LENGTH_SHORT );
        toast.show();

        if( !cancelArmed ) {
            cancelArmed = true;
            // The Handler binds to the calling thread's Looper, and the callback disarms the flag
            // after 2000 ms.
            new Handler().postDelayed(() -> cancelArmed = false, 2000);
        } else {
            toast.cancel();
            Intent intent = new Intent("cancel_edit");
            intent.setPackage(EnotesApp.app.getPackageName());
            EnotesApp.app.sendBroadcast(intent);
        }
    }

    public String getIconName() {
        return iconName;
    }

    public String getFaIconName() {
        return faIconName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the quickselection and sortlines keywords set a long-click action, so other buttons
     * ignore a long press.
     */
    public void runLongClick() {
        if( longClickAction != null )
            longClickAction.run();
    }

    public void regexReplace() {
        host.getMarkdownDialogs().showRegexReplaceDialog(editText);
    }

    public void runClick() {
        // Every branch of configure assigns a clickAction, so after construction this check always
        // passes.
        if( clickAction != null )
            clickAction.run();
    }
}
