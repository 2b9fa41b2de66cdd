/*
 * Robolectric tests of the note editor, driven the way a user would drive it. Each test writes a
 * note to disk, opens it in Main, presses Main's edit button and builds EditActivity from the
 * intent Main started. It then types into the ETM, sends Ctrl shortcuts, clicks symbol-bar buttons
 * and answers dialogs, and checks the text, files, toasts and started activities. Results of
 * activities started for a result are handed back with receiveResult, usually followed by pause
 * and resume so the editor handles them. Looper idling stands in for time: idle advances 1.5 s,
 * and waitFor advances in 100 ms steps.
 */
package com.belveren.enotes;

import static com.belveren.enotes.StartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.style.ForegroundColorSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belveren.enotes.billing2.PaidBilling;
import com.belveren.enotes.edit.ETM;
import com.belveren.enotes.edit.EditActivity;
import com.belveren.enotes.edit.toolbar.ToolbarItem;
import com.belveren.enotes.fa.FaActivity;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.MyPrefs;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.fmlib.FM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The billing shadow and toast shadow apply to every test here; the billing package is
 * instrumented so the shadow can replace its class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PaidBilling.class, TextToastShadow.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class EditorTest {
    // The application under Robolectric, whose cache dir, preferences and content resolver the
    // tests prime.
    private final Application app = RuntimeEnvironment.getApplication();
    // main, note, editIntent, editor, a and et are set by edit() and are valid only after it has
    // run; every test calls it first.
    private Main main;
    private File note;
    private ShadowActivity.IntentForResult editIntent;
    private ActivityController<EditActivity> editor;
    private EditActivity a;
    private ETM et;

    // Advances the main looper clock by 1.5 s, so delayed work posted up to that far ahead runs as
    // well.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    // Unlike a plain idle, each round moves the looper clock 100 ms, so delayed posts fire too;
    // there are up to 100 rounds before the assertion fails.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Main with a note the test wrote open, then Main's own edit button; the editor it starts. */
    private void edit(File dir, String text) throws Exception {
        // The note is written before Main opens it. Waiting until Main's HTML contains the note's
        // path makes sure the note is shown before the edit button is pressed.
        main = StartTest.startMain();
        dir.mkdirs();
        note = new File(dir, "note.md");
        Files.write(note.toPath(), text.getBytes(StandardCharsets.UTF_8));
        main.openFile(new NoteFile(note.getPath()), true);
        waitFor(() -> StartTest.html(main).contains(note.getPath()));
        main.findViewById(R.id.fab).performClick();
        // Main is paused as it would be when the editor comes on top of it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        editIntent = shadowOf(main).getNextStartedActivityForResult();
        // The editor must be started for request 22; the result it sets is later handed back to
        // Main under this same intent.
        assertEquals(22, editIntent.requestCode);
        // setup runs create, start and resume; the idle after it lets start-up work posted to the
        // looper finish.
        editor = Robolectric.buildActivity(EditActivity.class, editIntent.intent).setup();
        idle();
        a = editor.get();
        et = a.findViewById(R.id.etMainWindow);
    }

    private void edit(String text) throws Exception {
        // The default folder is a notes folder inside the app cache dir.
        edit(new File(app.getCacheDir(), "notes"), text);
    }

    private String text() {
        return et.getText().toString();
    }

    /** Types s over the selection, as the keyboard does. */
    private void type(String s) {
        // Replaces from the smaller to the larger selection end, because a selection made
        // backwards has its start after its end; with an empty selection this inserts at the
        // cursor.
        et.getText().replace(Math.min(et.getSelectionStart(), et.getSelectionEnd()), Math.max(et.getSelectionStart(), et.getSelectionEnd()), s);
    }

    private void ctrl(int keyCode, boolean shift) {
        // Sends only a key-down, with Ctrl (and Shift when asked) in the meta state. The looper is
        // then run so that dialogs or changes posted by the shortcut appear.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON | (shift ? KeyEvent.META_SHIFT_ON : 0)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapSwitch() {
        // A single up event at (1,1) is fed to the page switch instead of a click, and the looper
        // is run so the new page is laid out.
        View v = a.findViewById(R.id.tv_switch_symbols);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The symbol-bar button with this title, switching pages until it shows. */
    private View button(String title) {
        // Searches up to 7 pages, switching after each one. The bar stays on the page where the
        // button was found, so a later click hits the shown button.
        for (int page = 0; page < 7; page++) {
            ViewGroup line = a.findViewById(R.id.etbtSymbolLine);
            for (int i = 0; i < line.getChildCount(); i++) {
                View b = line.getChildAt(i);
                // A button matches on its ToolbarItem title or on its visible text; every child of
                // the bar must carry a ToolbarItem tag for this cast.
                if (title.equals(((ToolbarItem) b.getTag()).getTitle()) || title.contentEquals(((TextView) b).getText())) return b;
            }
            tapSwitch();
        }
        throw new AssertionError("no symbol-bar button " + title);
    }

    private static Dialog dialog() {
        // The dialog shown most recently; each step reads it right after the action that opened
        // it.
        return ShadowDialog.getLatestDialog();
    }

    // Saving happens on pause, but only when the text changed, and Main shows the new text once it
    // gets the result.
    @Test
    public void editAndSaveWritesTheChangedNoteAndMainShowsIt() throws Exception {
        edit("# Title\n\nold line");
        assertEquals("# Title\n\nold line", text());
        // The text has not changed yet, so this pause must not save and must not show the saved
        // toast.
        editor.pause().resume();
        assertNotEquals("Saved note.md!", ShadowToast.getTextOfLatestToast());
        et.setSelection(text().length());
        type("\nnew line");
        // With changed text, the pause writes the file and shows the saved toast.
        editor.pause().resume();
        assertEquals("# Title\n\nold line\nnew line", read(note));
        assertEquals("Saved note.md!", ShadowToast.getTextOfLatestToast());
        // The fab finishes the editor. Main gets its result and, when resumed, reloads the note
        // with the new line.
        a.findViewById(R.id.edit_fab).performClick();
        assertTrue(a.isFinishing());
        shadowOf(main).receiveResult(editIntent.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> StartTest.html(main).contains("new line"));
    }

    @Test
    public void cancelTwiceDropsTheEdits() throws Exception {
        edit("kept");
        et.setSelection(4);
        type(" dropped");
        // The first Ctrl+Q only warns. A second one within the window finishes without saving, so
        // a pause afterwards leaves the file as written.
        ctrl(KeyEvent.KEYCODE_Q, false);
        assertEquals("Press twice to cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ctrl(KeyEvent.KEYCODE_Q, false);
        assertTrue(a.isFinishing());
        editor.pause();
        assertEquals("kept", read(note));
        // Each idle moves the clock 1.5 s, so one alone would not get past the 2 s window.
        idle();
        idle(); // the 2 s window closes, so the next cancel asks twice again
    }

    @Test
    public void symbolBarAndShortcutsFormatTheText() throws Exception {
        edit("word");
        et.setSelection(0, 4);
        button("Bold").performClick();
        assertEquals("**word**", text());
        // After bold, the word sits at 2..6 inside the asterisks, so italic wraps only the word,
        // giving **_word_**.
        et.setSelection(2, 6);
        ctrl(KeyEvent.KEYCODE_I, false);
        assertEquals("**_word_**", text());
        et.selectAll();
        ctrl(KeyEvent.KEYCODE_F, false);
        AlertDialog colours = (AlertDialog) dialog();
        // Row 5 of the colour list is checked, and OK wraps the whole selection in a font tag with
        // the colour #0000FF.
        colours.getListView().performItemClick(null, 5, 5);
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<font color=\"#0000FF\">**_word_**</font>", text());
        et.setSelection(0);
        // H1 with the cursor at 0 prefixes the whole line with "# ".
        button("H1").performClick();
        assertEquals("# <font color=\"#0000FF\">**_word_**</font>", text());
        // Called only to page through the bar: it fails if no Copy button exists.
        button("Copy");
        View sw = a.findViewById(R.id.tv_switch_symbols);
        // A long press on the page switch opens the settings for request 38, on the symbol-bar
        // screen.
        sw.performLongClick();
        ShadowActivity.IntentForResult prefs = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(38, prefs.requestCode);
        assertEquals(MyPrefs.class.getName(), prefs.intent.getComponent().getClassName());
        assertEquals("symbol_bar_screen", prefs.intent.getStringExtra("screen"));
    }

    @Test
    public void fontColourLeavesTheWordsOfTheSelectionAsTheyAre() throws Exception {
        edit("red tape");
        et.selectAll();
        ctrl(KeyEvent.KEYCODE_F, false);
        AlertDialog colours = (AlertDialog) dialog();
        colours.getListView().performItemClick(null, 5, 5);
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<font color=\"#0000FF\">red tape</font>", text());
    }

    @Test
    public void symbolBarKeepsItsPageAfterItsSettingsWhenTheFirstPageIsEmpty() throws Exception {
        // An empty glyphs setting leaves the first page of the bar empty. The test notes the
        // colour of the page it switches to and checks that the same page is shown after returning
        // from settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("glyphs", "").commit();
        edit("x");
        tapSwitch();
        View line = a.findViewById(R.id.etbtSymbolLine);
        int colour = ((ColorDrawable) line.getBackground()).getColor();
        a.findViewById(R.id.tv_switch_symbols).performLongClick();
        ShadowActivity.IntentForResult prefs = shadowOf(a).getNextStartedActivityForResult();
        // The settings result is delivered, and pause/resume lets the editor rebuild the bar; the
        // background colour must still be that of the page shown before.
        shadowOf(a).receiveResult(prefs.intent, Activity.RESULT_OK, null);
        editor.pause().resume();
        assertEquals(colour, ((ColorDrawable) line.getBackground()).getColor());
    }

    @Test
    public void sortLinesSortsTheBlockAndLongPressReverses() throws Exception {
        edit("- b\n- a\n- c");
        et.setSelection(0);
        // With the cursor anywhere in a list block, a click sorts the whole block ascending and a
        // long press sorts it descending.
        View sort = button("Sort lines");
        sort.performClick();
        assertEquals("- a\n- b\n- c", text());
        et.setSelection(0);
        sort.performLongClick();
        assertEquals("- c\n- b\n- a", text());
        // after the list, on an empty last line, there is nothing to sort
        et.setSelection(text().length());
        // The first Enter after "- a" continues the list with "- ", and the second ends it. That
        // leaves an empty last line, so there is nothing to sort under the cursor.
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        sort.performLongClick();
        // With nothing to sort, the toast asks for a selection and the text stays as it was.
        assertEquals("Sort selected lines", ShadowToast.getTextOfLatestToast());
        assertEquals("- c\n- b\n- a\n", text());
    }

    @Test
    public void dialogsInsertTableFootnoteReplacementAndDate() throws Exception {
        edit("foo bar");
        et.setSelection(7);
        // Ctrl+T opens the table dialog. With 3 columns, the table is added after the text, set
        // off by blank lines: an empty header row, a separator with three ---, and two empty rows.
        ctrl(KeyEvent.KEYCODE_T, false);
        ((NumberPicker) dialog().findViewById(R.id.np_x)).setValue(3);
        dialog().findViewById(R.id.np_ok).performClick();
        assertEquals("foo bar\n\n||\n---|---|---\n||\n||\n\n", text());

        et.setSelection(3);
        // Ctrl+Shift+F adds a footnote. The name "my note" becomes the label my-note, its
        // reference goes at the cursor after foo, and its text goes at the end after a blank line.
        ctrl(KeyEvent.KEYCODE_F, true);
        ((EditText) dialog().findViewById(R.id.etFootNoteName)).setText("my note");
        ((EditText) dialog().findViewById(R.id.etFootnote)).setText("Said so.");
        dialog().findViewById(R.id.btn_fn_add).performClick();
        assertTrue(text().startsWith("foo[^my-note] bar\n"));
        assertTrue(text().endsWith("\n\n[^my-note]: Said so."));

        // Regex o+ with replacement 0 turns each run of o's into a single 0, both in the text and
        // in the footnote label, so foo becomes f0 and my-note becomes my-n0te.
        ctrl(KeyEvent.KEYCODE_R, false);
        ((EditText) dialog().findViewById(R.id.etReplacePattern)).setText("o+");
        ((EditText) dialog().findViewById(R.id.etReplaceText)).setText("0");
        ((CheckBox) dialog().findViewById(R.id.jbUseRegex)).setChecked(true);
        dialog().findViewById(R.id.btn_rp_ok).performClick();
        assertTrue(text().startsWith("f0[^my-n0te] bar"));

        et.setSelection(0);
        // The date dialog is a framework AlertDialog rather than the AppCompat one, hence the
        // other cast. Confirming inserts today's date and a space at the cursor.
        ctrl(KeyEvent.KEYCODE_D, false);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(), text().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " f0"));
    }

    @Test
    public void regexReplaceWithABadPatternSaysSoAndChangesNothing() throws Exception {
        edit("a(b)");
        // "(b" is an unclosed group, so compiling it fails; the toast begins with the regex error
        // and the note is left untouched.
        ctrl(KeyEvent.KEYCODE_R, false);
        ((EditText) dialog().findViewById(R.id.etReplacePattern)).setText("(b");
        ((EditText) dialog().findViewById(R.id.etReplaceText)).setText("x");
        ((CheckBox) dialog().findViewById(R.id.jbUseRegex)).setChecked(true);
        dialog().findViewById(R.id.btn_rp_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in Regex!"));
        assertEquals("a(b)", text());
        // without "use regex" the same text is replaced literally
        ctrl(KeyEvent.KEYCODE_R, false);
        ((CheckBox) dialog().findViewById(R.id.jbUseRegex)).setChecked(false);
        ((EditText) dialog().findViewById(R.id.etReplacePattern)).setText("(b");
        // The replacement field is not set again, so the x typed before still applies. Taken
        // literally, the one "(b" becomes x, giving ax).
        dialog().findViewById(R.id.btn_rp_ok).performClick();
        assertEquals("ax)", text());
    }

    @Test
    public void insertPictureFileLinkPastedLinkAndBufferNote() throws Exception {
        // The note folder is under the CacheDirs external dir, where the file picker below finds
        // it by the name EditorTest.
        File dir = new File(CacheDirs.INSTANCE.getExternalDir(), "EditorTest");
        edit(dir, "");
        // a picture from the gallery, copied into the note's "images" folder
        Uri pic = Uri.parse("content://gallery/7");
        // The content resolver is primed with a one-row cursor giving the display name and a
        // three-byte stream for the copy.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"pic one.png"}});
        shadowOf(app.getContentResolver()).setCursor(pic, cursor);
        shadowOf(app.getContentResolver()).registerInputStream(pic, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Ctrl+G starts the image chooser for request 37; the picked image comes back as the data
        // of the result intent.
        ctrl(KeyEvent.KEYCODE_G, false);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(37, chooser.requestCode);
        Intent picked = new Intent().setData(pic);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        // Pause and resume let the editor handle the picked image, after which it asks where to
        // copy it. Row 1 copies into the images folder, so the link is images/ plus the
        // URL-encoded name, and the three bytes land in images/pic one.png.
        editor.pause().resume();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("![image](images/pic%20one.png)", text());
        assertEquals(3, new File(dir, "images/pic one.png").length());

        // a link to a file chosen in the file picker, made relative
        type("\n");
        // The file-link button starts the file picker for request 40.
        button("Insert link to file").performClick();
        ShadowActivity.IntentForResult fmIntent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(40, fmIntent.requestCode);
        FM fm = Robolectric.buildActivity(FM.class, fmIntent.intent).setup().get();
        // Tapping a folder opens it; tapping a file chooses it and finishes the picker.
        tap(fm, "EditorTest");
        tap(fm, "images");
        tap(fm, "pic one.png");
        assertTrue(fm.isFinishing());
        shadowOf(a).receiveResult(fmIntent.intent, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
        editor.pause().resume();
        // The editor offers to make the chosen absolute path relative. Yes gives
        // images/pic%20one.png, with the base name as link text.
        assertTrue(((TextView) dialog().findViewById(R.id.tv_message)).getText().toString().endsWith("Convert it to a relative path?"));
        dialog().findViewById(R.id.bt_yes).performClick();
        assertTrue(text(), text().endsWith("\n![pic one](images/pic%20one.png)"));

        // a pasted file:/// link, kept absolute
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "file://" + note.getPath()));
        et.setSelection(0);
        ctrl(KeyEvent.KEYCODE_V, false);
        dialog().findViewById(R.id.bt_no).performClick();
        assertTrue(text().startsWith("file://" + note.getPath() + "![image]"));

        // a note from the buffer; the recents page is premium
        File buffer = CacheDirs.INSTANCE.getEpsilonDir();
        // The buffer folder holds shared.md. Ctrl+M opens the insert dialog, and its switch to the
        // recents page is refused with the premium toast, so the list still shows the buffer.
        buffer.mkdirs();
        Files.write(new File(buffer, "shared.md").toPath(), "Buffer text".getBytes(StandardCharsets.UTF_8));
        et.setSelection(0);
        ctrl(KeyEvent.KEYCODE_M, false);
        Dialog insert = dialog();
        insert.findViewById(R.id.button_insert_switch).performClick();
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        ListView shared = insert.findViewById(R.id.component_list);
        // Makes the ListView create its rows, so performItemClick can reach the item.
        shadowOf(shared).populateItems();
        shadowOf(shared).performItemClick(position(shared, "shared.md"));
        assertTrue(text(), text().startsWith("Buffer textfile://"));
    }

    // Index of the Component whose title matches; every adapter item must be a Component for this
    // cast.
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((com.belveren.enotes.edit.Component) list.getAdapter().getItem(i)).getTitle())) return i;
        throw new AssertionError("no item " + title);
    }

    /** The file picker's row with this name. */
    private static View row(FM fm, String name) {
        // The list is measured and laid out by hand at 480x4000 px so its rows exist as children.
        // A row beyond that height would not be found.
        RecyclerView rv = fm.findViewById(R.id.rv_fm);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView row = rv.getChildAt(i).findViewById(R.id.tv_fm_filename);
            if (name.contentEquals(row.getText())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the file picker's row with this name. */
    private static void tap(FM fm, String name) {
        row(fm, name).performClick();
    }

    /** Presses the row as a finger does: down, held past the long-press time, then up. */
    private static void longPress(FM fm, String name) {
        // Between down and up, the clock is moved past the long-press timeout by 200 ms, so the
        // long-press callback posted on the down fires before the up arrives.
        View v = row(fm, name);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPictureWithoutANameInsertsNothingAndALongPressInTheFilePickerChoosesAFolder() throws Exception {
        File dir = new File(CacheDirs.INSTANCE.getExternalDir(), "EditorTest");
        edit(dir, "");
        // the gallery's answer holds no row, so there is no name to copy the picture under
        Uri pic = Uri.parse("content://gallery/8");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        // With zero rows the display name is empty, so no copy dialog is shown and nothing is
        // inserted; the cursor must still be closed.
        cursor.setResults(new Object[0][]);
        shadowOf(app.getContentResolver()).setCursor(pic, cursor);
        ctrl(KeyEvent.KEYCODE_G, false);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(pic));
        editor.pause().resume();
        assertTrue(cursor.isClosed());
        assertEquals("", text());

        // a long press chooses the folder and does not open it as a tap would
        new File(dir, "sub").mkdirs();
        // The sub folder exists before the picker starts, so it is listed inside EditorTest.
        button("Insert link to file").performClick();
        FM fm = Robolectric.buildActivity(FM.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        tap(fm, "EditorTest");
        // A long press on sub returns its canonical path in the path extra, while the picker's
        // title stays on the parent folder, as the folder was not opened.
        longPress(fm, "sub");
        assertTrue(fm.isFinishing());
        assertEquals(new File(dir, "sub").getCanonicalPath(), shadowOf(fm).getResultIntent().getStringExtra("path"));
        assertEquals(dir.getCanonicalPath(), ((TextView) fm.findViewById(R.id.tv_fm_activity_foldername)).getText().toString());
    }

    @Test
    public void fontAwesomePickerInsertsTheChosenIcon() throws Exception {
        edit("icon ");
        et.setSelection(5);
        button("Font Awesome").performClick();
        ShadowActivity.IntentForResult faIntent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(45, faIntent.requestCode);
        FaActivity fa = Robolectric.buildActivity(FaActivity.class, faIntent.intent).setup().get();
        TextView count = fa.findViewById(R.id.tv_fa_count);
        // The icon picker lists 786 icons. The search fort-a narrows the count to 1, and the only
        // row shows :fa-fort-awesome:.
        assertEquals("Showing 786 / 786 icons", count.getText().toString());
        ((EditText) fa.findViewById(R.id.et_fa_search)).setText("fort-a");
        assertEquals("Showing 1 / 786 icons", count.getText().toString());
        RecyclerView rv = fa.findViewById(R.id.rv_fa);
        // The list is laid out by hand so its first row exists to be read and clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(":fa-fort-awesome:", ((TextView) rv.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.fa_ll_item_root).performClick();
        // Clicking the row opens an animation choice. Checking "No animation" finishes the picker,
        // which returns the plain :fa-name: code that is inserted at the cursor.
        ViewGroup radios = dialog().findViewById(R.id.fa_animation_radio_group);
        for (int i = 0; i < radios.getChildCount(); i++)
            if ("No animation".contentEquals(((RadioButton) radios.getChildAt(i)).getText())) ((RadioButton) radios.getChildAt(i)).setChecked(true);
        assertTrue(fa.isFinishing());
        shadowOf(a).receiveResult(faIntent.intent, shadowOf(fa).getResultCode(), shadowOf(fa).getResultIntent());
        editor.pause().resume();
        assertEquals("icon :fa-fort-awesome:", text());
    }

    @Test
    public void searchHighlightsTheMatchAndTurnsRedWhenNone() throws Exception {
        edit("First line\nSecond Line");
        EditText search = a.findViewById(R.id.etSearch);
        search.requestFocus();
        search.setText("second");
        // "second" is found regardless of case at 11..17, after "First line" and its newline (11
        // characters), and it is selected and coloured.
        assertEquals(11, et.getSelectionStart());
        assertEquals(17, et.getSelectionEnd());
        assertEquals(1, et.getText().getSpans(11, 17, ForegroundColorSpan.class).length > 0 ? 1 : 0);
        // With no match, the search box takes the asserted background and the selection goes back
        // to 0.
        search.setText("secondx");
        assertEquals(0xFFDC322F, ((ColorDrawable) search.getBackground()).getColor());
        assertEquals(0, et.getSelectionStart());
        a.findViewById(R.id.tvSearchDelete).performClick();
        assertEquals("", search.getText().toString());
    }

    @Test
    public void findNextTakesTheMatchRightAfterThePreviousOne() throws Exception {
        edit("abab");
        EditText search = a.findViewById(R.id.etSearch);
        search.requestFocus();
        search.setText("ab");
        assertEquals(0, et.getSelectionStart());
        // The keyboard's search action finds the next match after the current one, so in abab it
        // moves from 0..2 to 2..4.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, et.getSelectionStart());
        assertEquals(4, et.getSelectionEnd());
        // none further: red, and the next find starts again from the top
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0xFFDC322F, ((ColorDrawable) search.getBackground()).getColor());
        // After a miss, the search starts again from the top, at 0..2.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, et.getSelectionStart());
        assertEquals(2, et.getSelectionEnd());
    }

    @Test
    public void undoTakesBackTheLastChangeAndRedoPutsItBack() throws Exception {
        edit("abc");
        et.setSelection(3);
        type("d");
        // The symbol-bar Undo/Redo buttons and Ctrl+Z / Ctrl+Shift+Z act on the same history.
        button("Undo").performClick();
        assertEquals("abc", text());
        button("Redo").performClick();
        assertEquals("abcd", text());
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abc", text());
        ctrl(KeyEvent.KEYCODE_Z, true);
        assertEquals("abcd", text());
    }

    @Test
    public void undoAndRedoGoThroughChangesInOrder() throws Exception {
        edit("abc");
        et.setSelection(3);
        type("X");
        et.setSelection(0, 1);
        type("");
        assertEquals("bcX", text());
        // Each undo takes back one change, newest first, and a third undo with nothing left does
        // nothing. Ctrl+W then redoes in the original order and also stops at the end.
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abcX", text());
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abc", text());
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abc", text());
        ctrl(KeyEvent.KEYCODE_W, false);
        assertEquals("abcX", text());
        ctrl(KeyEvent.KEYCODE_W, false);
        assertEquals("bcX", text());
        ctrl(KeyEvent.KEYCODE_W, false);
        assertEquals("bcX", text());
    }

    @Test
    public void undoTakesBackQuickEditsAtOtherPlacesOneByOne() throws Exception {
        edit("abcd");
        et.setSelection(4);
        type("X");
        et.setSelection(0);
        type("Y");
        // The insert of Y at 0 is undone on its own, though it came right after X, because it was
        // made at another place.
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abcdX", text());
        // two forward deletes at one place come back in their order
        et.getText().delete(1, 2);
        et.getText().delete(1, 2);
        assertEquals("adX", text());
        // The first undo restores c at 1 (acdX), and the second restores b (abcdX).
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("acdX", text());
        ctrl(KeyEvent.KEYCODE_Z, false);
        assertEquals("abcdX", text());
    }

    @Test
    public void livePreviewIsPremiumAndFollowsTheText() throws Exception {
        edit("# Live");
        View icon = a.findViewById(R.id.iv_livepreview);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Before the purchase the icon only toasts and the preview pane stays gone. After
        // StartTest.buy, the pane shows and renders the note.
        icon.performClick();
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.fl_lp_container_h).getVisibility());
        StartTest.buy(main);
        icon.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_lp_container_h).getVisibility());
        WebView preview = a.findViewById(R.id.live_preview2);
        waitFor(() -> shadowOf(preview).getLastLoadDataWithBaseURL() != null && shadowOf(preview).getLastLoadDataWithBaseURL().data.contains(">Live</h1>"));
        et.setSelection(6);
        type(" again");
        // Typing refreshes the preview, and waitFor gives the refresh time to run.
        waitFor(() -> shadowOf(preview).getLastLoadDataWithBaseURL().data.contains(">Live again</h1>"));
    }

    @Test
    public void listsContinueOnEnterAndAnEmptyItemEndsThem() throws Exception {
        edit("- one");
        et.setSelection(5);
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        // Enter after an item adds an item marker; Enter on an empty item removes the marker and
        // ends the list.
        assertEquals("- one\n- ", text());
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("- one\n", text());
        type("9. nine");
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        // Numbered items continue with the next number, so 9. is followed by 10.
        assertEquals("- one\n9. nine\n10. ", text());
        et.setSelection(text().length());
        type("ten\n  - [ ] task");
        type("\n");
        shadowOf(Looper.getMainLooper()).idle();
        // The indentation and an unchecked task box are carried over to the new line.
        assertTrue(text().endsWith("ten\n  - [ ] task\n  - [ ] "));
    }

    @Test
    public void comfortsLineNumbersStatsZoomWrappingColouringAndFont() throws Exception {
        // Before the purchase, the dotted space font is not used and the editor falls back to
        // monospace; after it, a new editor uses another typeface.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edit_fonts", "dotted space").commit();
        edit("# Head\n\ntwo words");
        // No horizontal scroll view is made, so lines wrap, and the heading gets a colour span at
        // 0..6.
        assertNull(a.findViewById(R.id.etHSV));
        assertTrue(et.getText().getSpans(0, 6, ForegroundColorSpan.class).length > 0);
        assertEquals(Typeface.MONOSPACE, et.getTypeface());
        et.setSelection(2);
        type("x");
        TextView stats = a.findViewById(R.id.tvStats);
        // After x is typed at 2, the text "# Hxead\n\ntwo words" is 18 characters long and the
        // cursor is at 3.
        waitFor(() -> stats.getText().toString().equals("P: 3/18 W: 3"));
        int gutter = et.getPaddingLeft();
        et.setSelection(text().length());
        for (int i = 0; i < 7; i++) type("\n");
        // Seven more line breaks bring the note to 10 lines, and the left padding that holds the
        // line numbers must grow.
        assertTrue(et.getPaddingLeft() > gutter);
        pinch(a.findViewById(R.id.etScrollView));
        editor.pause();
        // The zoom is saved on pause, so the font size in the preferences is now above 18.
        assertTrue(AppPreferences.getInstance().getEditFontSize() > 18);
        StartTest.buy(main);
        EditActivity again = Robolectric.buildActivity(EditActivity.class, editIntent.intent).setup().get();
        assertNotEquals(Typeface.MONOSPACE, ((ETM) again.findViewById(R.id.etMainWindow)).getTypeface());
    }

    /** Two fingers spreading apart over the view. */
    private static void pinch(View v) {
        // Finger 0 goes from y 200 to 50 and finger 1 from 300 to 700, in ten 20 ms steps. Their
        // distance grows from 100 to 650 px, which zooms in.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200));
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, 200 - 15 * i, 300 + 40 * i));
        v.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 700));
        v.dispatchTouchEvent(touch(t, t + 260, MotionEvent.ACTION_UP, 50));
    }

    // Builds a touchscreen event with one finger per y value, all at x 100, with pointer ids 0 up
    // to n-1.
    private static MotionEvent touch(long down, long t, int action, float... ys) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = ys[i];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void printPreviewRendersTheNoteForPrinting() throws Exception {
        edit("# Printed");
        // Ctrl+P opens a print dialog headed for PDF printing, whose WebView renders the note as
        // HTML.
        ctrl(KeyEvent.KEYCODE_P, false);
        Dialog preview = dialog();
        assertEquals("Print", ((TextView) preview.findViewById(R.id.help_view_cm)).getText().toString());
        assertEquals("Preparing for PDF printing", ((TextView) preview.findViewById(R.id.help_view_header)).getText().toString());
        WebView web = preview.findViewById(R.id.help_view);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(">Printed</h1>"));
    }
}
