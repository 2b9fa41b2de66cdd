/*
 * Robolectric tests that drive Main's file drawer through its dialogs, menus, paste bar and system
 * pickers, then check the files on disk and the screen that result. The static helpers at the top
 * find the latest dialog, tap a list row by its label, type into the input dialog, and long-press
 * or tap drawer rows by name. Tests chain them as fabMenu or rowMenu, then submit or yes, with
 * idle after each step so queued main-looper work runs. Work done off the main thread is waited
 * for with await. Each test builds its own folder under the TemporaryFolder, opens Main there with
 * startIn, and unlocks paid features with StartTest.buy.
 */
package com.belveren.enotes;

import static com.belveren.enotes.NavigationTest.title;
import static com.belveren.enotes.NavigationTest.toast;
import static com.belveren.enotes.StartTest.read;
import static com.belveren.enotes.StartTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.edit.EditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Runs under Robolectric with the billing and toast shadows; the billing2 package is listed as
 * instrumented so that classes in it can be shadowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.belveren.enotes.billing2.PaidBilling.class, TextToastShadow.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class FileOpsTest {

    // JUnit creates a fresh temporary root for each test and deletes it afterwards, so tests never
    // see each other's files.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // The application's shadow is where started activities are read from, and its clipboard
    // service is checked in the link test.
    private final Application app = RuntimeEnvironment.getApplication();

    // Runs every task already queued on the paused main looper; it does not wait for other
    // threads.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work), a few seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of idle plus a 50 ms sleep, about 5 seconds: the sleep gives worker
        // threads time, and idle delivers whatever they posted back to the main thread.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // A last idle and check after the loop, so a condition still false when time runs out
        // fails the test instead of passing silently.
        idle();
        assertTrue(done.getAsBoolean());
    }


    // Every dialog lookup goes through the most recently shown dialog, so views in an older dialog
    // still on screen are not searched.
    static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String dialogText() {
        return StartTest.texts(dialogRoot());
    }

    static View byId(int id) {
        return dialogRoot().findViewById(id);
    }

    /** Taps the row with this label in the list dialog now shown (FAB menu or drawer context menu). */
    static void choose(String label) {
        // If the dialog holds several ListViews, the last one met in traversal order is used.
        ListView list = null;
        List<View> all = new ArrayList<>();
        StartTest.views(dialogRoot(), all);
        for (View v : all) if (v instanceof ListView) list = (ListView) v;
        // Labels are matched with equals against the adapter items. The click goes to a freshly
        // built row view, so the row view's own click handling is what runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).performClick();
                idle();
                return;
            }
        // Reached only when no row carries the label.
        throw new AssertionError("no menu item " + label);
    }

    /** Types the text into the input dialog now shown and presses OK. */
    static void submit(String text) {
        ((EditText) byId(R.id.et_input_field)).setText(text);
        // setText above replaces the suggested name the dialog prefilled, so the typed text is the
        // whole name.
        byId(R.id.bt_ok).performClick();
        idle();
    }

    // Confirms the yes/no dialog now shown, such as a delete or an overwrite question.
    static void yes() {
        byId(R.id.bt_yes).performClick();
        idle();
    }

    // The drawer's floating menu button opens the list dialog that choose then searches.
    static void fabMenu(Main main, String label) {
        main.findViewById(R.id.btDrawerContextMenu).performClick();
        idle();
        choose(label);
    }

    // Linear search of the drawer adapter by exact file name; -1 means no row, which hasRow relies
    // on.
    static int row(Main main, String name) {
        MainScreen s = main.controller;
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (name.equals(s.getAdapter().getItem(i).getName())) return i;
        return -1;
    }

    /** Long-presses the drawer row of this name: its context menu shows. */
    static void longPress(Main main, String name) {
        // The listener is called directly with a null view and id 0, so only the row position
        // reaches it.
        ListView list = main.controller.getNavList();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(main, name), 0);
        idle();
    }

    static void rowMenu(Main main, String name, String label) {
        longPress(main, name);
        choose(label);
    }


    /** Taps the drawer row of this name. */
    static void click(Main main, String name) {
        // Same direct call as longPress, but to the click listener, which opens a note or enters a
        // folder.
        ListView list = main.controller.getNavList();
        list.getOnItemClickListener().onItemClick(list, null, row(main, name), 0);
        idle();
    }

    static String console(Main main) {
        return ((TextView) main.findViewById(R.id.tv_console)).getText().toString();
    }

    static boolean hasRow(Main main, String name) {
        return row(main, name) >= 0;
    }

    // Arguments alternate entry name and entry text, e.g. "in/", "", "in/a.md", "# A" gives a
    // directory entry followed by a file holding "# A"; the count must be even.
    static void zip(File zip, String... namesAndTexts) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // A TreeMap keeps entries sorted by name, so toString is stable, e.g. "{a.md=# A}".
    static Map<String, String> unzip(File zip) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries()))
                entries.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }

    /** Another app's document whose display name points out of the folder it is imported into. */
    public static class SlyProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets it before
         * registering the provider.
         */
        static File served;

        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the uri or projection, one row is returned whose display name climbs one folder
         * up.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"../evil.md"});
            return c;
        }
        /**
         * The content served is whatever file the test placed in served, opened read-only.
         */
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The type marks the document as markdown; the write methods below do nothing.
         */
        @Override public String getType(Uri u) { return "text/markdown"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The system picker Main started last (other started intents, such as permission requests, are passed over). */
    static IntentForResult picker(Main main, String action) {
        // Drains the queue of activities started for a result, dropping any that do not match;
        // dropped ones are gone for later calls too.
        IntentForResult r;
        while ((r = shadowOf(main).getNextStartedActivityForResult()) != null)
            if (action.equals(r.intent.getAction())) return r;
        throw new AssertionError("no " + action);
    }

    // Gives the content uri the app's FileProvider would hand out for this file, as another app
    // would receive it.
    static Uri shared(File f) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.belveren.enotes.provider", f);
    }

    // Starts a new Main as if another app asked to view the uri, then advances the looper 2
    // seconds of simulated time so delayed posts run.
    Main sentTo(Uri uri) {
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }


    Main startIn(File dir) {
        Main main = StartTest.startMain();
        main.openFolder(dir.getPath());
        idle();
        return main;
    }

    // A typed name with a colon is stored with an underscore: "a:b" gives a_b.md and the title "a
    // b". A second create with an existing name only opens it, leaving its text untouched.
    @Test
    public void newNoteIsCreatedOpenedAndEditedAnExistingOneOnlyOpened() throws Exception {
        File dir = tmp.newFolder("notes");
        Main main = startIn(dir);
        main.findViewById(R.id.fab).performClick();
        idle();
        String hint = ((EditText) byId(R.id.et_input_field)).getText().toString();
        // The suggested name is a timestamp: Note_ then year-month-day-hour-minute-second, then
        // .md.
        assertTrue(hint, hint.matches("Note_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.md"));
        submit("a:b");
        File note = new File(dir, "a_b.md");
        assertTrue(note.isFile());
        assertEquals("a b", title(main));
        assertEquals(EditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // New text on disk so the next assertion can show that a second create does not empty the
        // file.
        write(dir, "a_b.md", "# kept");
        main.openFolder(dir.getPath());
        fabMenu(main, "New note");
        submit("a_b.md");
        assertEquals("a b", title(main));
        assertTrue(ShadowToast.showedToast("The file already exists"));
        assertEquals("# kept", read(note));
    }

    // The second FAB opens the folder dialog prefilled with a Folder_ name; repeating a name only
    // raises a toast.
    @Test
    public void newFolderIsCreatedAndAnExistingOneSaidSo() throws Exception {
        File dir = tmp.newFolder("notes");
        Main main = startIn(dir);
        main.findViewById(R.id.fab2).performClick();
        idle();
        assertTrue(((EditText) byId(R.id.et_input_field)).getText().toString().startsWith("Folder_"));
        submit("Sub");
        assertTrue(new File(dir, "Sub").isDirectory());
        assertTrue(ShadowToast.showedToast("Done"));
        fabMenu(main, "New folder");
        submit("Sub");
        assertTrue(ShadowToast.showedToast("This folder already exists!"));
    }

    // The rename field preselects only the base name: for "old.md" the selection runs from 0 to 3,
    // leaving ".md" out.
    @Test
    public void renameOpensTheRenamedNoteAndRefusesAnExistingName() throws Exception {
        File dir = tmp.newFolder("notes");
        write(dir, "old.md", "# Old");
        write(dir, "taken.md", "# Taken");
        Main main = startIn(dir);
        click(main, "old.md");
        rowMenu(main, "old.md", "Rename");
        EditText field = (EditText) byId(R.id.et_input_field);
        assertEquals("old.md", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        assertEquals(3, field.getSelectionEnd());
        submit("new.md");
        assertFalse(new File(dir, "old.md").exists());
        assertEquals("# Old", read(new File(dir, "new.md")));
        assertEquals("new", title(main));

        // Renaming onto an existing file is refused, and both files keep their text.
        rowMenu(main, "new.md", "Rename");
        submit("taken.md");
        assertEquals("This file exists. Choose another name.", toast());
        assertEquals("# Old", read(new File(dir, "new.md")));
        assertEquals("# Taken", read(new File(dir, "taken.md")));
    }

    // Deleting the open note swaps the view to the folder index; deleting a folder also removes
    // its nested subfolders and files.
    @Test
    public void deleteRemovesAFolderWithItsFilesAndTheOpenNoteGivesWayToTheFolderIndex() throws Exception {
        File dir = tmp.newFolder("notes");
        File note = write(dir, "gone.md", "# Gone");
        write(dir, "sub/deeper/x.md", "x");
        Main main = startIn(dir);
        click(main, "gone.md");
        assertEquals("gone", title(main));
        rowMenu(main, "gone.md", "Delete");
        yes();
        await(() -> !note.exists() && title(main).equals("\u2726Folder Index\u2726"));   // the task's result reaches the UI after the file is gone
        // sub holds deeper/x.md, so the folder is removed with everything below it.
        rowMenu(main, "sub", "Delete");
        yes();
        await(() -> !new File(dir, "sub").exists());
    }

    // Copy shows the paste bar; pasting into a folder that already has the name asks first, and
    // yes overwrites. Move then deletes the source.
    @Test
    public void copyPastesIntoTheBrowsedFolderAndMoveRemovesTheSource() throws Exception {
        File dir = tmp.newFolder("notes");
        File sub = new File(dir, "sub");
        File note = write(dir, "a.md", "# A");
        // A file of the same name in the target makes the first paste ask before overwriting.
        write(sub, "a.md", "# older");
        Main main = startIn(dir);
        View pasteMenu = main.findViewById(R.id.llPasteMenu);
        rowMenu(main, "a.md", "Copy");
        assertEquals(View.VISIBLE, pasteMenu.getVisibility());
        main.openFolder(sub.getPath());
        idle();
        main.findViewById(R.id.btPasteHere).performClick();
        idle();
        yes();
        assertEquals("# A", read(new File(sub, "a.md")));
        assertTrue(note.isFile());
        assertEquals(View.GONE, pasteMenu.getVisibility());

        main.openFolder(dir.getPath());
        idle();
        rowMenu(main, "a.md", "Copy");
        File third = tmp.newFolder("third");
        main.openFolder(third.getPath());
        idle();
        // third is empty, so the FAB paste needs no confirmation.
        fabMenu(main, "Paste here");
        assertEquals("# A", read(new File(third, "a.md")));

        main.openFolder(dir.getPath());
        idle();
        rowMenu(main, "a.md", "Move");
        main.openFolder(tmp.getRoot().getPath());
        idle();
        main.findViewById(R.id.btPasteHere).performClick();
        idle();
        assertEquals("# A", read(new File(tmp.getRoot(), "a.md")));
        assertFalse(note.exists());
        // After the move the open note's title is still "a".
        assertEquals("a", title(main));
    }

    // Paste with nothing copied, copying a folder, and moving into the source folder are each
    // refused in their own way.
    @Test
    public void pasteRefusesTheSameFolderAndFoldersAndCanBeClosed() throws Exception {
        File dir = tmp.newFolder("notes");
        File note = write(dir, "a.md", "# A");
        new File(dir, "sub").mkdir();
        Main main = startIn(dir);
        View pasteMenu = main.findViewById(R.id.llPasteMenu);
        fabMenu(main, "Paste here");   // nothing copied yet
        assertTrue(console(main).contains("Nothing to paste."));
        rowMenu(main, "sub", "Copy");
        // Folders cannot be copied: a toast, and the paste bar stays hidden.
        assertEquals("Choose a file!", toast());
        assertEquals(View.GONE, pasteMenu.getVisibility());
        rowMenu(main, "a.md", "Move");
        main.findViewById(R.id.btPasteHere).performClick();
        idle();
        assertEquals("Error! Same source and destination. Choose another folder.", toast());
        assertTrue(note.isFile());
        fabMenu(main, "Paste here");   // the menu's paste into the same folder makes a copy beside it
        assertEquals("# A", read(note));
        // The same-folder copy gets the prefix copy_, here a.md becoming copy_a.md.
        assertEquals("# A", read(new File(dir, "copy_a.md")));
        main.findViewById(R.id.btPasteClose).performClick();
        assertEquals(View.GONE, pasteMenu.getVisibility());
    }

    // Moving the open note into its own folder only writes to the console. From another folder the
    // note moves there, and the go-to command browses the note's new folder.
    @Test
    public void moveHereMovesTheOpenNoteAndGoFileDirBrowsesItsFolder() throws Exception {
        File dir = tmp.newFolder("notes");
        File sub = tmp.newFolder("notes", "sub");
        File note = write(dir, "a.md", "# A");
        Main main = startIn(dir);
        click(main, "a.md");
        main.findViewById(R.id.btIndexSwitch).performClick();
        // Dismisses the dialog the index switch shows before the FAB menu is used.
        byId(R.id.bt_show_next_time).performClick();
        fabMenu(main, "Move the open note here");
        assertTrue(console(main).contains("The note is already in this folder."));
        main.openFolder(sub.getPath());
        idle();
        fabMenu(main, "Move the open note here");
        assertFalse(note.exists());
        assertEquals("# A", read(new File(sub, "a.md")));

        main.openFolder(dir.getPath());
        idle();
        // dir no longer lists a.md, so a row after the go-to command shows the drawer is in sub.
        assertFalse(hasRow(main, "a.md"));
        fabMenu(main, "Go to the folder of the open note");
        assertTrue(hasRow(main, "a.md"));
    }

    // Zip first answers with the Premium toast. Once bought, a file a.md becomes a_md.zip holding
    // a.md, and a folder book becomes book.zip whose entry starts with "/book/".
    @Test
    public void zipIsPremiumThenZipsFilesAndFoldersBesideThem() throws Exception {
        File dir = tmp.newFolder("notes.v1");
        write(dir, "a.md", "# A");
        write(dir, "book/ch.md", "# Ch");
        Main main = startIn(dir);
        rowMenu(main, "a.md", "Zip");
        assertEquals("Available in Premium version", toast());
        StartTest.buy(main);
        rowMenu(main, "a.md", "Zip");
        File zipped = new File(dir, "a_md.zip");
        await(zipped::isFile);
        assertEquals("{a.md=# A}", unzip(zipped).toString());
        rowMenu(main, "book", "Zip");
        File book = new File(dir, "book.zip");
        await(book::isFile);
        assertEquals("{/book/ch.md=# Ch}", unzip(book).toString());
    }

    // The archive holds a folder entry, a nested file, an entry climbing one level up, and b.md.
    // Extraction goes into the browsed folder, and nothing is written to tmp's root.
    @Test
    public void unzipExtractsIntoTheBrowsedFolderSkippingEntriesThatPointOutside() throws Exception {
        File dir = tmp.newFolder("notes");
        // b.md is the last entry written, and the test waits for it before checking the others.
        zip(new File(dir, "in.zip"), "in/", "", "in/a.md", "# A", "../evil.md", "bad", "b.md", "# B");
        Main main = startIn(dir);
        StartTest.buy(main);
        rowMenu(main, "in.zip", "Unzip file");
        await(() -> new File(dir, "b.md").isFile());
        assertEquals("# A", read(new File(dir, "in/a.md")));
        // evil.md would land in tmp's root, the parent of dir.
        assertFalse(new File(tmp.getRoot(), "evil.md").exists());
    }

    // Native graphics mode gives Bitmap real pixels, so compress and decode keep the sizes.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateTurnsAnImageAndSavesItAsPngBesideIt() throws Exception {
        File dir = tmp.newFolder("pics");
        write(dir, "a.md", "# A");
        // A 4x2 image turned a quarter turn must decode as 2 wide and 4 high.
        Bitmap wide = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            wide.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Main main = startIn(dir);
        longPress(main, "a.md");
        // The rotate item is offered only for images, not for a.md.
        assertFalse(dialogText().contains("Rotate image"));
        rowMenu(main, "photo.jpg", "Rotate image");
        byId(R.id.right).performClick();
        File png = new File(dir, "photo.png");
        await(() -> hasRow(main, "photo.png"));   // the task is done: the drawer lists its result
        Bitmap turned = BitmapFactory.decodeFile(png.getPath());
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // Advances a second of simulated time so the dialog shown after saving appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialogText().contains("with the *PNG* extension"));

        // A .jpg that holds no image: rotating it must produce no PNG.
        write(dir, "broken.jpg", "not an image");
        // Reloading makes the drawer list the new file before its row is long-pressed.
        main.controller.getFileDrawer().reload(false);
        rowMenu(main, "broken.jpg", "Rotate image");
        byId(R.id.down).performClick();
        // No file appears to wait for here, so a fixed pause lets the work end before checking.
        Thread.sleep(500);
        idle();
        assertFalse(new File(dir, "broken.png").exists());
    }

    @Test
    public void launchSendAndCopyPathHandTheFileToOtherApps() throws Exception {
        File dir = tmp.newFolder("notes");
        File note = write(dir, "a.md", "# A");
        Main main = startIn(dir);
        rowMenu(main, "a.md", "Open with another app");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shared(note), view.getData());
        // Masks out the read-grant bit to check it is set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        rowMenu(main, "a.md", "Send");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(note), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(main, "a.md");
        shadowOf(main).clickMenuItem(R.id.action_attachment);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(note), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(main, "a.md", "Copy the file link");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("file://" + note.getPath(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Export and import give the Premium toast until bought. Then they go through the system
    // create and open pickers, with the picker's answer fed back as an activity result.
    @Test
    public void exportAndImportGoThroughTheSystemPickerOncePaid() throws Exception {
        File dir = tmp.newFolder("notes");
        write(dir, "a.md", "# A");
        File elsewhere = write(tmp.newFolder("elsewhere"), "b.md", "# B");
        Main main = startIn(dir);
        rowMenu(main, "a.md", "Export");
        assertEquals("Available in Premium version", toast());
        fabMenu(main, "Import a file here");
        assertEquals("Available in Premium version", toast());
        StartTest.buy(main);

        rowMenu(main, "a.md", "Export");
        IntentForResult create = picker(main, Intent.ACTION_CREATE_DOCUMENT);
        // The export request is started with request code 36.
        assertEquals(36, create.requestCode);
        File target = new File(tmp.getRoot(), "elsewhere/exported.md");
        shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(shared(target)));
        idle();
        assertEquals("# A", read(target));
        assertEquals("Export complete!", toast());

        fabMenu(main, "Import a file here");
        IntentForResult open = picker(main, Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(shared(elsewhere)));
        idle();
        assertEquals("# B", read(new File(dir, "b.md")));
        assertTrue(hasRow(main, "b.md"));

        // The provider names its document "../evil.md"; importing it must not write outside the
        // browsed folder.
        SlyProvider.served = elsewhere;
        Robolectric.setupContentProvider(SlyProvider.class, "sly");
        fabMenu(main, "Import a file here");
        open = picker(main, Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://sly/doc")));
        idle();
        assertFalse(new File(tmp.getRoot(), "evil.md").exists());
    }

    // A markdown file uri opens in Main. A PDF file uri is passed to another viewer as a content
    // uri. A PDF content uri gives a toast. A markdown content uri fills the paste bar so it can
    // be pasted into a folder.
    @Test
    public void aFileSentByAnotherAppOpensOrIsImportedOrPassedOn() throws Exception {
        File dir = tmp.newFolder("notes");
        File note = write(dir, "sent.md", "# Sent note");
        File pdf = write(dir, "x.pdf", "%PDF");
        // A Main is started first, before any sentTo call.
        StartTest.startMain();

        Main main = sentTo(Uri.fromFile(note));
        assertEquals("sent", title(main));
        assertTrue(StartTest.html(main).contains("Sent note"));

        sentTo(Uri.fromFile(pdf));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(shared(pdf), viewer.getData());

        sentTo(shared(pdf));
        assertTrue(ShadowToast.showedToast("Fail. Not a Commonmark file."));

        main = sentTo(shared(note));
        // The note from the content uri waits in the paste bar instead of opening.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llPasteMenu).getVisibility());
        File other = tmp.newFolder("other");
        main.openFolder(other.getPath());
        idle();
        main.findViewById(R.id.btPasteHere).performClick();
        idle();
        assertEquals("# Sent note", read(new File(other, "sent.md")));
    }
}
