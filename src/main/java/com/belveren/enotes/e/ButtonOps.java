/*
 * Turns a toolbar button's kind name into an editing action on the note editor, plus the hint and
 * icon shown for it. The constructor stores the host and its editor and calls init, which picks a
 * Runnable by kind; unknown names fall back to inserting the given text as a template. run and
 * longRun later start those actions on tap and long tap. Most actions read or rewrite the current
 * selection, build markup in the shared smbl, back and length fields, and pass them to the host's
 * insertText. Others open dialogs or start activities whose results come back to the host's edit
 * activity.
 */
package com.belveren.enotes.e;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.Toast;

import com.belveren.enotes.$;
import com.belveren.enotes.Commons.FaDialog;
import com.belveren.enotes.Commons.Help;
import com.belveren.enotes.Commons.PtWnd;
import com.belveren.enotes.G;
import com.belveren.enotes.O;
import com.belveren.enotes.R;
import com.belveren.enotes.Recents;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * One instance serves one button, and its template fields are rewritten by almost every action, so
 * an action sees whatever the previous action on the same instance left behind.
 */
public class ButtonOps {

    /**
     * init compares these kind names with the button name after lowercasing and trimming it, so
     * they must stay lowercase to ever match.
     */
    public static final String QUICKS="quickselection";
    public static final String SORTL="sortlines";
    public static final String SELECTALL="selectall";
    public static final String INS="insert";
    public static final String TTOP="totop";
    public static final String TBTM="tobottom";
    public static final String UNDO="undo";
    public static final String REDO="redo";
    public static final String CUT="cut";
    public static final String COPY="copy";
    public static final String PASTE="paste";
    public static final String PPVIEW="printpreview";
    public static final String TAB="tab";
    public static final String CODEBLOCK="codeblock";
    public static final String ITALIC="italic";
    public static final String BOLD="bold";
    public static final String FCOLOR="fontcolor";
    public static final String DATE="date";
    public static final String TABLE="table";
    public static final String IMG="img";
    public static final String HELP="help";
    public static final String TIME="time";
    public static final String FA="fa";
    public static final String FOOTNOTE="footnote";
    public static final String CANCEL="cancel";
    public static final String REGEXREPLACE="regexreplace";
    public static final String UNDERLINE="underline";
    public static final String STRIKE="strikethrough";
    public static final String HLITE="highlight";
    public static final String ANCHOR="anchor";
    public static final String SELL="selectleft";
    public static final String SELR="selectright";
    public static final String SUP="superscript";
    public static final String FCHOOSER="filechooser";

    /**
     * Tap action chosen by init; it stays null only if init picks no branch, which cannot happen
     * because unknown names reach defaultSolution.
     */
    private Runnable runnable;
    /**
     * Long-tap action; only the quickselection and sortlines kinds set it, so longRun does nothing
     * for every other kind.
     */
    private Runnable longRunnable;
    private String hint;
    /**
     * Stays -1 for kinds that give an fa name instead of a drawable, and for custom buttons.
     */
    private int icon=-1;
    private final String name;
    private final Dt host;
    private final ETM editText;
    /**
     * Number of trailing template characters that follow the placeholder or wrapped text; for
     * "**bold**" it is 2, the closing "**".
     */
    private int back=0;
    /**
     * Length of the placeholder or wrapped text inside the template; for "**bold**" it is 4.
     */
    private int length=0;
    /**
     * Template text passed to insertText; the constructor seeds it with the hint, and most actions
     * overwrite it before inserting.
     */
    private String smbl="";
    private String fa;
    private String defText;


    /**
     * Lowercasing and trimming the name here lets " Bold " match BOLD, while defaultSolution still
     * sees the untrimmed, original-case name.
     */
    private void init(){
        final String s=name.toLowerCase().trim();
        if(s.equals(IMG)){
            runnable=new PicButtonAction();
            hint="Insert picture";
            icon=R.drawable.en_photo;
        }else if(s.equals(TAB)){
            runnable=new TabButtonAction();
            hint="Insert TAB";
            icon=R.drawable.en_tab;
        }else if(s.equals(CODEBLOCK)){
            runnable=new CodeBlockButtonAction();
            hint="Codeblock";
            icon=R.drawable.en_code;
        }else if(s.equals(ANCHOR)){
            runnable=new AnchorButtonAction();
            hint="Anchor tag";
            fa="anchor";
        }else if(s.equals(TABLE)){
            runnable=new TableButtonAction();
            hint="Table";
            fa="table";
        }else if(s.equals(DATE)){
            runnable=new DateButtonAction();
            hint="Current date";
            icon=R.drawable.en_date;
        }else if(s.equals(HELP)){
            runnable=new HelpButtonAction();
            hint="Help";
            icon=R.drawable.ic_help_white_24dp;
        }else if(s.equals(FOOTNOTE)){
            runnable=new FootnoteButtonAction();
            hint="Footnote";
            icon=R.drawable.en_footnote;
        }else if(s.equals(CANCEL)){
            runnable=new CancelButtonAction();
            hint="Cancel edit";
            icon=R.drawable.en_cancel;
        }else if(s.equals(REGEXREPLACE)){
            runnable=new RegexReplaceButtonAction();
            hint="Regex replace";
            icon=R.drawable.en_replace;
        }else if(s.equals(ITALIC)){
            runnable=new ItalicButtonAction();
            hint="Italic";
            icon=R.drawable.en_italic;
        }else if(s.equals(BOLD)){
            runnable=new BoldButtonAction();
            hint="Bold";
            icon=R.drawable.en_bold;
        }else if(s.equals(UNDERLINE)){
            runnable=new UnderlineButtonAction();
            hint="Underline";
            icon=R.drawable.en_underline;
        }else if(s.equals(STRIKE)){
            runnable=new StrikethruButtonAction();
            hint="Strikethrough";
            icon=R.drawable.en_strikethrough;
        }else if(s.equals(HLITE)){
            runnable=new HiliteButtonAction();
            hint="Highlight";
            icon=R.drawable.en_highlight;
        }else if(s.equals(FCOLOR)){
            runnable=new FontColorButtonAction();
            hint="Font color";
            icon=R.drawable.en_colortext;
        }else if(s.equals(SUP)){
            runnable=new SupersButtonAction();
            hint="Superscript";
            fa="superscript";
        }else if(s.equals(QUICKS)){
            // Quick selection is the only kind where a tap and a long tap do different selection
            // work: a tap selects the line, a long tap hands off to setSelectionPaused.
            longRunnable=new QuickSelectionButtonAction();
            runnable=new SelectLineButtonAction();
            hint="Quick Selection";
            icon=R.drawable.en_para_right;
        }else if(s.equals(SORTL)){
            // A tap sorts in ascending order and a long tap in descending order; sortLns shows a
            // toast pointing to the long tap.
            runnable=new SortLinesButtonAction();
            longRunnable=new SortReverseButtonAction();
            hint="Sort lines";
            icon=R.drawable.en_sort;
        }else if(s.equals(SELR)){
            runnable=new SelectRightButtonAction();
            hint="Select right";
            icon=R.drawable.en_right;
        }else if(s.equals(SELL)){
            runnable=new SelectLeftButtonAction();
            hint="Select left";
            icon=R.drawable.en_left;
        }else if(s.equals(COPY)){
            runnable=new CopyButtonAction();
            hint="Copy";
            icon=R.drawable.en_copy;
        }else if(s.equals(CUT)){
            runnable=new CutButtonAction();
            hint="Cut";
            icon=R.drawable.en_cut;
        }else if(s.equals(SELECTALL)){
            runnable=new SelectAllButtonAction();
            hint="Select all";
            icon=R.drawable.en_selectall;
        }else if(s.equals(PASTE)){
            runnable=new PasteButtonAction();
            hint="Paste";
            icon=R.drawable.en_paste;
        }else if(s.equals(PPVIEW)){
            runnable=new PrintButtonAction();
            hint="Print preview";
            fa="print";
        }else if(s.equals(TTOP)){
            runnable=new UpButtonAction();
            hint="Jump to top";
            fa="arrow-circle-up";
        }else if(s.equals(TBTM)){
            runnable=new DownButtonAction();
            hint="Jump to bottom";
            fa="arrow-circle-down";
        }else if(s.equals(UNDO)){
            runnable=new UndoButtonAction();
            hint="Undo";
            icon=R.drawable.en_undo;
        }else if(s.equals(REDO)){
            runnable=new RedoButtonAction();
            hint="Redo";
            icon=R.drawable.en_redo;
        }else if(s.equals(INS)){
            runnable=new InsertButtonAction();
            hint="Insert";
            icon=R.drawable.en_add_note;
        }else if(s.equals(FA)){
            runnable=new FaButtonAction();
            hint="Font Awesome";
            fa="fa-fort-awesome";
        }else if(s.equals(TIME)){
            runnable=new TimeButtonAction();
            hint="Current time";
            icon=R.drawable.en_time;
        }else if(s.equals(FCHOOSER)){
            runnable=new FileChooserButtonAction();
            hint="Insert link to file";
            icon=R.drawable.ic_folder_open_white_24dp;
        }
        else{
            // Any name that no branch matches becomes a custom insert button, so a typo in a kind
            // name turns into literal inserted text rather than an error.
            defaultSolution();
        }
    }


    /**
     * The "fa-" test is case-sensitive and runs on the name as given, so "FA-star" ends up as
     * default text rather than an fa name.
     */
    private void defaultSolution() {
        if(name.startsWith("fa-")){
            fa=name;
        }else{
            defText=name;
        }
        runnable=new InsCustomButtonAction();
    }


    public String getFa() {
        return fa;
    }

    public int getIcon() {
        return icon;
    }


    public String getDefText() {
        return defText;
    }


    /**
     * hint_ does double duty: it is the tooltip and also the initial smbl template, which custom
     * buttons insert; init replaces hint for every known kind.
     */
    public ButtonOps(final Dt he_, final String kind_, final String hint_,
                     final int back_, final int length_) {
        host=he_;
        name=kind_;
        hint=hint_;
        back=back_;
        smbl=hint_;
        length=length_;

        // The editor is fetched from the host before init, which is safe to rely on only because
        // init just builds actions and does not touch the editor.
        editText=host.etm();
        init();
    }

    /**
     * Shared insertion step for actions that first set smbl, back and length on this instance.
     */
    private void ins() {
        host.getInsertText().insertText(editText, smbl, back, length);
    }

    /**
     * Works on local copies so the button's template is not rewritten by one use. For example,
     * template "[[]]" with back 2 and selection "abc" becomes "[[abc]]" with length 3. Without a
     * selection, or when back is 0 or not shorter than the template, the template is inserted as
     * it is with the stored length.
     */
    private void insCustom() {
        final String txt= getSelectedText();
        int lngth=length;
        String symbls=smbl;
        // Wrap the selection: the last "back" characters of the template go after it
        if(!TextUtils.isEmpty(txt) && back<smbl.length() && back>0 ){
            lngth=txt.length();
            symbls=smbl.substring(0, smbl.length()-back)+txt+
                    smbl.substring(smbl.length()-back);
        }
        host.getInsertText().insertText(editText,symbls, back, lngth);
    }

    private void copy() {
        // Selection start can be past the end when the user dragged backwards, so the range is
        // normalised before substring.
        final int start=Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        final int end=Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if(start!=end){
            $.clipboard(editText.getText().
                    toString().substring(start, end));
            $.toast("Copied");
        }else
            $.toast("Nothing was selected to copy");
    }

    private void cut() {
        final int start=Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        final int end=Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // An empty range yields "", which the next check treats as nothing to cut, so no clipboard
        // write happens.
        final String txt=editText.getText().toString().
                substring(start, end);
        if(!TextUtils.isEmpty(txt)){
            $.clipboard(txt);
            $.toast("Cut");
            // An empty string with zero offsets goes to insertText in place of the cut range.
            host.getInsertText().insertText(editText, "", 0, 0);
        }
        else $.toast("Nothing was selected to cut");
    }

    private void selectAll() {
        // The cursor is first placed at 0; selecting everything is left to a separate task posted
        // 100 ms later on the editor.
        editText.setSelection(0);
        editText.postDelayed(new SelectAllTextAction(),100);
    }

    private void paste() {
        // Overwrites smbl with the clipboard, so the constructor's template is lost for this
        // instance after the first paste.
        smbl=$.clipboard();
        if(smbl.startsWith("file:///") && smbl.length()>8 && smbl.indexOf("\n")==-1 )
            new PasteLink(host, smbl, back, length).paste();
        else {
            host.getInsertText().insertText(editText, smbl, back, length);
            $.toast("Paste");
        }
    }


    private void print() {
        // The preview gets the full editor text and a path built as directory, separator and
        // current file name.
        new PtWnd(host.edit()).show(editText.getText().toString(),
                host.getCurrentFileDirectory() +
                        File.separator + host.getCurrentFile());
    }


    private void up() {
        editText.setSelection(0);
    }

    private void down() {
        // Moving the cursor to the text length places it after the last character.
        editText.setSelection(editText.getText().toString().length());
    }

    private void undo() {
        host.edit().undo.undo();
    }

    private void redo() {
        host.edit().undo.redo();
    }

    private void insert() {
        new InsertTemplate(host).
                show(new Recents().load().returnSortedRecents());
    }

    private void fa() {
        // The keyboard is hidden before the dialog opens.
        $.hideKbd();
        new FaDialog();
        FaDialog.show(host.edit());
    }

    private void time() {
        // The picked time comes back through TimePickAction, which does the insertion.
        DlgTimePicker.MyTime myTime= new TimePickAction();
        DlgTimePicker dtp=new DlgTimePicker(myTime);
        dtp.show(host.edit());
    }

    private void filechooser() {
        final EditActivity ea=host.edit();
        Class<?> clazz;
        // The file manager class is looked up by name at run time; if it is absent, the checked
        // exception is rethrown as NoClassDefFoundError, which callers do not have to declare.
        try {
            clazz = Class.forName("com.belveren.fmlib.FM");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent intent = new Intent(ea, clazz);
        // The shared path field is cleared before the activity starts.
        G.path_for_fm="";
        // The chosen file arrives later in the edit activity's result handler, not here.
        host.edit().startActivityForResult(intent, 40);
    }

    /**
     * These small classes only forward run() to one private method, so init can store any action
     * as a plain Runnable.
     */
    class InsCustomButtonAction implements Runnable{

        @Override
        public void run() {
            insCustom();
        }
    }
    class FileChooserButtonAction implements Runnable{

        @Override
        public void run() {
            filechooser();
        }
    }
    class TimeButtonAction implements Runnable{

        @Override
        public void run() {
            time();
        }
    }
    class FaButtonAction implements Runnable{

        @Override
        public void run() {
            fa();
        }
    }
    class InsertButtonAction implements Runnable{

        @Override
        public void run() {
            insert();
        }
    }
    class RedoButtonAction implements Runnable{

        @Override
        public void run() {
            redo();
        }
    }
    class UndoButtonAction implements Runnable{

        @Override
        public void run() {
            undo();
        }
    }
    class DownButtonAction implements Runnable{

        @Override
        public void run() {
            down();
        }
    }
    class UpButtonAction implements Runnable{

        @Override
        public void run() {
            up();
        }
    }
    class PrintButtonAction implements Runnable{

        @Override
        public void run() {
            print();
        }
    }
    class PasteButtonAction implements Runnable{

        @Override
        public void run() {
            paste();
        }
    }
    class SelectAllButtonAction implements Runnable{

        @Override
        public void run() {
            selectAll();
        }
    }
    class CutButtonAction implements Runnable{

        @Override
        public void run() {
            cut();
        }
    }
    class CopyButtonAction implements Runnable{

        @Override
        public void run() {
            copy();
        }
    }
    class SelectLeftButtonAction implements Runnable{

        @Override
        public void run() {
            selectLeft();
        }
    }
    class SelectRightButtonAction implements Runnable{

        @Override
        public void run() {
            selectRight();
        }
    }
    class SortLinesButtonAction implements Runnable{

        @Override
        public void run() {
            sortLns();
        }
    }
    class SortReverseButtonAction implements Runnable{

        @Override
        public void run() {
            sortSelectedReverse();
        }
    }
    class SelectLineButtonAction implements Runnable{

        @Override
        public void run() {
            selectLn();
        }
    }
    /**
     * Unlike the forwarding classes around it, this one calls the host's InsertText directly.
     */
    class QuickSelectionButtonAction implements Runnable{

        @Override
        public void run() {
            host.getInsertText().setSelectionPaused(editText);
        }
    }
    class SupersButtonAction implements Runnable{

        @Override
        public void run() {
            supers();
        }
    }
    class FontColorButtonAction implements Runnable{

        @Override
        public void run() {
            fontColor();
        }
    }
    class HiliteButtonAction implements Runnable{

        @Override
        public void run() {
            hilite();
        }
    }
    class StrikethruButtonAction implements Runnable{

        @Override
        public void run() {
            strikethru();
        }
    }
    class UnderlineButtonAction implements Runnable{

        @Override
        public void run() {
            underline();
        }
    }
    class BoldButtonAction implements Runnable{

        @Override
        public void run() {
            bold();
        }
    }
    class ItalicButtonAction implements Runnable{

        @Override
        public void run() {
            italic();
        }
    }
    class RegexReplaceButtonAction implements Runnable{

        @Override
        public void run() {
            regexReplace();
        }
    }
    class CancelButtonAction implements Runnable{

        @Override
        public void run() {
            cancel();
        }
    }
    class FootnoteButtonAction implements Runnable{

        @Override
        public void run() {
            footnote();
        }
    }
    class HelpButtonAction implements Runnable{

        @Override
        public void run() {
            help();
        }
    }
    class DateButtonAction implements Runnable{

        @Override
        public void run() {
            date();
        }
    }
    class TableButtonAction implements Runnable{

        @Override
        public void run() {
            table();
        }
    }
    class AnchorButtonAction implements Runnable{

        @Override
        public void run() {
            anchor();
        }
    }
    class CodeBlockButtonAction implements Runnable{

        @Override
        public void run() {
            codeBlock();
        }
    }
    class TabButtonAction implements Runnable{

        @Override
        public void run() {
            tab();
        }
    }
    class PicButtonAction implements Runnable{

        @Override
        public void run() {
            getPic();
        }
    }
    /**
     * Called on long tap; kinds without a long action ignore it.
     */
    public void longRun(){
        if(longRunnable !=null)
            longRunnable.run();
    }
    public void run(){
        if(runnable !=null)
            runnable.run();
    }
    public void regexReplace() {
        host.getInsertText().regexReplace(editText);
    }

    /**
     * With a selection, back 2 and the selection's length mark the wrapped text inside "**…**";
     * with none, the "**bold**" placeholder is used, whose inner word has length 4.
     */
    private void bold() {
        back=2;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="**"+smbl+"**";
        else{
            smbl="**bold**";
            length=4;
        }
        ins();
    }


    /**
     * Static, so the two-press window is shared by every ButtonOps instance and not just this
     * cancel button.
     */
    private static boolean cancelSecondTime =false;
    private Toast cancelTwiceWarning;

    /**
     * Posted two seconds after a first press to close the window for a second press.
     */
    class CancelResetTask implements Runnable{

        @Override
        public void run() {
            cancelSecondTime =false;
        }
    }

    // Editing is cancelled only by a second press within two seconds
    public void cancel(){
        // The Toast is created and shown on every press; on the second press it is cancelled at
        // once, after it was shown.
        smbl="";
        cancelTwiceWarning = Toast.makeText(host.edit(),
                "Press twice to cancel", Toast.LENGTH_SHORT);
        cancelTwiceWarning.show();

        if(!cancelSecondTime){
            cancelSecondTime =true;
            // new Handler() binds to the calling thread's Looper, so cancel must run on a thread
            // that has one, such as the UI thread.
            new Handler().postDelayed(new CancelResetTask(), 2000);
        }
        else{
            cancelTwiceWarning.cancel();
            // A second press within the window sends the "cancel_edit" broadcast through the app
            // context; the flag is not cleared here and stays true until the posted reset runs.
            Intent intent=new Intent("cancel_edit");
            $.app.sendBroadcast(intent);
        }
    }

    private void italic() {
        // Single-character markers, so back is 1; the placeholder "italic" has length 6.
        back=1;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="_"+smbl+"_";
        else{
            smbl="_italic_";
            length=6;
        }
        ins();
    }

    public String hint() {
        return hint;
    }

    private void footnote() {
        host.getInsertText().insertFootNote(editText);
    }

    /**
     * Receives the date picked in DlgDatePicker and inserts it with a trailing space and zero
     * offsets, which leaves nothing selected.
     */
    class DatePickAction implements DlgDatePicker.MyDate{

        @Override
        public void get(Date date) {
            String dt1;
            // Any Throwable from the user's pattern, such as an invalid pattern or a missing
            // setting, falls back to yyyy-MM-dd.
            try {
                dt1 = new SimpleDateFormat(O.i().getFormatDateButton()).format(date)+" ";
            } catch (Throwable t) {
                dt1 = new SimpleDateFormat("yyyy-MM-dd").format(date)+" ";
            }
            host.getInsertText().insertText(editText,dt1,0,0);
        }
    }
    private void date() {
        DlgDatePicker.MyDate myDate= new DatePickAction();
        DlgDatePicker dp=new DlgDatePicker(myDate);
        dp.show(host.edit());
    }

    class TimePickAction implements DlgTimePicker.MyTime{

        @Override
        public void get(Date date) {
            String dt1;
            try {
                // Same fallback rule as for dates, using HH:mm:ss when the stored time pattern
                // cannot be used.
                dt1 = new SimpleDateFormat(O.i().getFormatTimeButton()).format(date)+" ";
            } catch (Throwable t) {
                dt1 = new SimpleDateFormat("HH:mm:ss").format(date)+" ";
            }
            host.getInsertText().insertText(editText,dt1,0,0);
        }
    }
    private void help() {
        Help help=new Help(host.edit());
        // smbl is cleared so the help kind leaves no template behind for later actions on this
        // instance.
        smbl="";
        $.hideKbd();
        help.helpChooser(host.edit());
    }

    private void table() {
        host.getInsertText().insertTable(editText);
    }

    /**
     * back 6 counts the closing characters after the placeholder, the quote followed by "></a>",
     * and length 4 is the length of "name".
     */
    private void anchor() {
        smbl="<a id=\"name\"></a>";
        back=6;
        length=4;
        host.getInsertText().insertText(editText, smbl, back, length);
    }

    /**
     * Side effect: a backwards selection is flipped in the editor itself, so callers can count on
     * start not being past end after this call. Returns "" for an empty selection, never null.
     */
    private String getSelectedText() {
        int start=editText.getSelectionStart();
        int end=editText.getSelectionEnd();
        if(end<start)
            editText.setSelection(editText.getSelectionEnd(), editText.getSelectionStart());
        start=editText.getSelectionStart();
        end=editText.getSelectionEnd();
        String txt="";
        if(start!=end)
            txt= editText.getText().toString().substring(start, end);
        return txt;
    }

    private void tab() {
        // Four spaces are inserted in place of a tab character, using whatever back and length an
        // earlier action left on this instance.
        smbl="    ";
        ins();
    }

    private void codeBlock() {
        // back 4 is the closing "\n```" and length 4 is the placeholder "code"; a selection is
        // wrapped between fence lines instead.
        back=4;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="```\n"+smbl+"\n```";
        else{
            smbl="```\ncode\n```";
            length=4;
        }
        ins();
    }

    private void getPic() {
        try{
            $.hideKbd();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chosen image comes back through the edit activity's result handler under this
            // request code.
            host.edit().startActivityForResult(
                    Intent.createChooser(intent,"Select Picture"),
                    37);

        }catch (Throwable t){
            // Any failure, such as no app able to handle the picker intent, is shown as a toast
            // instead of being thrown.
            $.toast(t.toString());
        }
    }

    class SelectAllTextAction implements Runnable{

        @Override
        public void run() {
            editText.selectAll();
        }
    }

    private void fontColor() {
        // The range is saved before the dialog opens so that both listeners can restore it; the
        // dialog may change the editor's selection.
        smbl=getSelectedText();
        length=smbl.length();
        final int start=Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        final int end=Math.max(editText.getSelectionStart(), editText.getSelectionEnd());

        // "red" is a placeholder, replaced by the picked color on "ok"
        if(!TextUtils.isEmpty(smbl)){
            // back 7 is the length of "</font>". length is the selection length, which is 0 when
            // nothing is selected, so the cursor lands between the tags.
            back=7;
            // The placeholder "red" comes before the wrapped text, so replaceFirst in the OK
            // listener always hits the attribute even if the selection itself contains "red".
            smbl="<font color=\"red\">"+smbl+"</font>";
        }else{
            smbl="<font color=\"red\"></font>";
            back=7;
        }

        // Color picker dialog with a circular wheel, density 9 and only a lightness slider; the
        // template waits in smbl until one of the buttons is pressed.
        final ColorPickerDialogBuilder colorDlg=
                ColorPickerDialogBuilder
                        .with(host.activity())
                        .setTitle("Choose color")
                        .lightnessSliderOnly()
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(9)
                        .setOnColorSelectedListener(new FontColorSelectListener())
                        .setPositiveButton("ok", new FontColorOkListener(start,end))
                        .setNegativeButton("cancel", new FontColorCancelListener(start,end));

        colorDlg.build().show();
    }

    /**
     * Live color changes are ignored; only the OK button applies a color.
     */
    class FontColorSelectListener implements OnColorSelectedListener{

        @Override
        public void onColorSelected(int selectedColor) {
        }
    }

    /**
     * Expects smbl to still hold the template built by fontColor; the selection is restored first
     * so that ins() replaces the original range.
     */
    class FontColorOkListener implements ColorPickerClickListener{

            private final int start;
            private final int end;

            @Override
            public void onClick(final DialogInterface dialog,
                                final int selectedColor, final Integer[] allColors) {
                Selection.setSelection(host.etm()
                        .getText(), start, end);

                // Drop the alpha byte of the ARGB hex string
                String s=Integer
                        .toHexString(selectedColor).
                        substring(2).toUpperCase();
                smbl = smbl.replaceFirst("red", '#' + s);
                ins();
            }

            FontColorOkListener(int s,int e){
                start=s;
                end=e;
            }
        }

    /**
     * Cancel only restores the saved selection and inserts nothing, so the text stays as it was.
     */
    class FontColorCancelListener implements DialogInterface.OnClickListener{

        private final int start;
        private final int end;
        @Override
            public void onClick(final DialogInterface dialog,final int whic) {
                Selection.setSelection(host.etm()
                        .getText(), start, end);
            }

        FontColorCancelListener(int s,int e){
            start=s;
            end=e;
            }
        }

    private void supers() {
        // back 2 matches the closing "^^", and the placeholder "super" has length 5.
        back=2;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="^^"+smbl+"^^";
        else{
            smbl="^^super^^";
            length=5;
        }
        host.getInsertText().insertText(editText, smbl, back, length);
    }

    private void selectLn() {
        host.getInsertText().selectLine();
    }

    private void sortLns() {
        // With no selection, selectLineMultiple picks the range before sorting; the range is then
        // normalised so start is not past end.
        if(editText.getSelectionStart()==editText.getSelectionEnd()){
            host.getInsertText().selectLineMultiple();
        }
        final int start=Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        final int end=Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        editText.setSelection(start, end);

        if(editText.getSelectionEnd()>editText.getSelectionStart()){
            final String all=editText.getText().toString()
                    .substring(editText.getSelectionStart(),
                    editText.getSelectionEnd());

            // split drops trailing empty strings, so a trailing newline is restored below. For
            // "b\nA\n" the parts are ["b","A"], the case-insensitive sort gives "A\nb", and the
            // newline is added back to give "A\nb\n".
            String parts[]=all.split("\n");
            Arrays.sort(parts, String.CASE_INSENSITIVE_ORDER);
            smbl=StringOperations.join("\n",parts);
            if(all.lastIndexOf("\n")==all.length()-1)
                smbl=smbl+"\n";
            // length is the whole sorted block, so it stays marked after insertion; back is not
            // set here and keeps its earlier value.
            length=smbl.length();
            $.toast("Long tap for reverse sorting");
            ins();
        }
    }

    /**
     * Only the selection end moves, one character right, and it stops at the text length; the
     * anchor at start stays put.
     */
    private void selectRight() {
        int start=editText.getSelectionStart();
        int end=editText.getSelectionEnd();
        if(end<editText.getText().toString().length())
            editText.setSelection(start,end+1);
    }

    /**
     * Moves the selection end one character left, stopping at 0.
     */
    private void selectLeft() {
        int start=editText.getSelectionStart();
        int end=editText.getSelectionEnd();
        if(end>0)
            editText.setSelection(start,end-1);
    }

    private void sortSelectedReverse() {
        // Cleared first so an empty range leaves smbl empty and leads to the hint toast instead of
        // an insert.
        smbl="";
        if(editText.getSelectionStart()==editText.getSelectionEnd()){
            host.getInsertText().selectLineMultiple();
        }

        final int start=Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        final int end=Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        editText.setSelection(start, end);

        if(editText.getSelectionEnd()>editText.getSelectionStart()){
            final String all=editText.getText().toString()
                    .substring(editText.getSelectionStart(),
                            editText.getSelectionEnd());
            String parts[]=all.split("\n");
            // Descending case-insensitive order: "apple", "Banana" and "cherry" become cherry,
            // Banana, apple.
            Arrays.sort(parts,
                    Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
            smbl=StringOperations.join("\n",parts);
            if(all.lastIndexOf("\n")==all.length()-1)
                smbl=smbl+"\n";
            length=smbl.length();
        }

        if (!TextUtils.isEmpty(smbl))
            ins();
        else
            $.toast("Sort selected lines");
    }

    private void underline() {
        // back 2 is the closing "++" and the placeholder "underline" has length 9.
        back=2;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="++"+smbl+"++";
        else{
            smbl="++underline++";
            length=9;
        }
        ins();
    }

    private void strikethru() {
        // back 2 is the closing "~~" and the placeholder "strikethrough" has length 13.
        back=2;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="~~"+smbl+"~~";
        else{
            smbl="~~strikethrough~~";
            length=13;
        }
        ins();
    }

    private void hilite() {
        // back 2 is the closing "==" and the placeholder "highlight" has length 9.
        back=2;
        smbl=getSelectedText();
        length=smbl.length();
        if(!TextUtils.isEmpty(smbl))
            smbl="=="+smbl+"==";
        else{
            smbl="==highlight==";
            length=9;
        }
        ins();
    }
}
