/*
 * Robolectric tests that drive the Main activity through its navigation jobs: browsing, sorting,
 * filtering, default folders, folder locking, drawers and swipes, FABs, back and history, the
 * folder index, the index panel, reader mode, settings applied on resume, and the image long
 * press. Each test builds its own folders under EnotesApp.cacheDir, starts Main through start() or
 * startIn(), and acts through the helpers, which read rows from the controller's FileAdapter,
 * click list rows, and work on the latest dialog. The helpers share the static shown activity, and
 * idle() steps the drawer slides on it. For that reason start() must come before any idle() that
 * should move a drawer. The dialog helpers expect a dialog to be on screen.
 */
package com.belveren.enotes;

import static com.belveren.enotes.StartTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.billing2.PaidBilling;
import com.belveren.enotes.filebrowser.FileAdapter;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file drawer, navigation and the index panel (issue 5), each job from Main on a folder tree of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PaidBilling.class, TextToastShadow.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class NavigationTest {

    // The activity whose two DrawerLayouts idle() steps. Only start() sets it, so an activity
    // built with Robolectric.buildActivity directly gets no drawer stepping.
    private static Main shown;

    // Runs before each test. Until the test calls start(), idle() only runs the looper.
    @Before
    public void freshProcess() throws Exception {
        // the app's static state lives as long as its process: each test starts like a new one
        shown = null;
    }

    // Delegates to StartTest.startMain and keeps the result in shown. The assignment expression
    // returns that same Main to the caller.
    static Main start() {
        return shown = StartTest.startMain();
    }

    // The Robolectric application, used here for system services, default preferences and the
    // shadow that records started activities.
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets time pass; Robolectric draws no frames, so the drawers' slides (computeScroll) are stepped here. */
    static void idle() {
        // There are 40 rounds of 16 ms, so each call advances the main looper by 640 ms. Each
        // round first moves both drawers one scroll step and then runs the work due in that frame.
        for (int i = 0; i < 40; i++) {
            if (shown != null) {
                shown.findViewById(R.id.drawer_layout).computeScroll();
                shown.findViewById(R.id.start_drawer_layout).computeScroll();
            }
            // idleFor moves the looper clock forward and runs delayed posts, which is why back
            // presses made without idle() land at the same clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** tree/: sub/, a.txt, B.md, c.log (a listed-hidden type), pic.png, z.bin, .hidden.md - in the folder Main starts in. */
    static File tree() throws Exception {
        // Writes into the same cache folder each time. mkdirs creates both tree and sub in one
        // call, and write is StartTest's helper, taking a folder, a name and the content.
        File t = new File(EnotesApp.cacheDir, "tree");
        new File(t, "sub").mkdirs();
        write(new File(t, "sub"), "inner.md", "# Inner");
        write(t, "a.txt", "alpha text");
        write(t, "B.md", "# Bravo note");
        write(t, "c.log", "log line");
        write(t, "z.bin", "zz");
        write(t, ".hidden.md", "hidden");
        // The PNG is made with a real Bitmap compress, so the file decodes as 4 by 3 pixels; the
        // browse test reads this back as "4 × 3".
        try (FileOutputStream out = new FileOutputStream(new File(t, "pic.png"))) {
            android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return t;
    }

    // Names in adapter order, read from the controller's FileAdapter rather than the ListView, so
    // they show its grouping, sorting and filtering; the up row appears as "..".
    static List<String> rows(Main main) {
        FileAdapter a = main.controller.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i).getName());
        return out;
    }

    static void click(Main main, String name) {
        ListView list = main.findViewById(R.id.navList);
        // The row is looked up by name in the current list, and the assertion message prints that
        // list when the name is missing.
        int pos = rows(main).indexOf(name);
        assertTrue(name + " in " + rows(main), pos >= 0);
        // getView builds a fresh row, and pos is passed as both position and id, so the list's
        // item-click listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Lets drawer slides and posted work finish before the caller checks the result.
        idle();
    }

    /** Opens a folder the way a user does from the start folder: its row in the drawer. */
    static Main startIn(File folder) {
        // Clicks the folder by name, so it has to be a direct child of the folder Main starts in.
        Main main = start();
        click(main, folder.getName());
        // Proves the click really entered the folder before the test goes on.
        assertEquals(folder.getPath(), main.controller.getCurrentPath());
        return main;
    }

    static View dialogRoot() {
        // Only the most recent dialog is used; the isShowing check fails if that dialog is already
        // dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** All the text of the dialog on screen, list entries included. */
    static String dialogText() {
        // Collects every view under the dialog's decor view through StartTest.views.
        List<View> all = new ArrayList<>();
        StartTest.views(dialogRoot(), all);
        StringBuilder sb = new StringBuilder();
        for (View v : all) {
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            // List rows are built from the adapter, not read as children, so entries are read
            // whether or not the list has made row views; each row is cast to TextView.
            if (v instanceof ListView) for (View row : entries((ListView) v)) sb.append(((TextView) row).getText()).append('\n');
        }
        return sb.toString();
    }

    static List<View> entries(ListView lv) {
        List<View> rows = new ArrayList<>();
        // Passing a null convertView makes the adapter inflate a new view for each position.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    /** Picks an entry of the ListDialog on screen. */
    static void choose(String label) {
        List<View> all = new ArrayList<>();
        StartTest.views(dialogRoot(), all);
        // Clicks the first ListView row whose text contains the label, so a shorter part of the
        // label is enough; the search stops at the first match.
        for (View v : all)
            if (v instanceof ListView)
                for (View row : entries((ListView) v))
                    if (((TextView) row).getText().toString().contains(label)) {
                        row.performClick();
                        idle();
                        return;
                    }
        // Reached only when no row matched, and the message includes everything the dialog shows.
        fail("no entry " + label + " in " + dialogText());
    }

    /** Goes on from a lesson dialog ("show next time"). */
    static void lessonOk() {
        // Presses the lesson's "show next time" button, so the same lesson appears again the next
        // time its action runs.
        dialogRoot().findViewById(R.id.bt_show_next_time).performClick();
        idle();
    }

    static void fabMenu(Main main, String label) {
        // The context-menu button opens a ListDialog, and choose() then picks the entry.
        main.findViewById(R.id.btDrawerContextMenu).performClick();
        idle();
        choose(label);
    }

    static boolean tinted(View v, int color) {
        // Relies on the ImageView's filter comparing equal to an SRC_ATOP filter of the given
        // colour; any other filter, or none, gives false.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) v).getColorFilter());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String title(Main main) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    static boolean endOpen(Main main) {
        // The end-gravity drawer of drawer_layout is the one action_open and the Epsilon folder
        // choice open, and the one Back closes.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END);
    }

    // ---- job 1: browse ----

    @Test
    public void browseListsTheFolderAndEachKindOfRowDoesItsThing() throws Exception {
        File t = tree();
        Main main = startIn(t);
        // .hidden.md is missing because hidden files are off by default. c.log stays even though
        // its type is listed-hidden. Folders come first after "..".
        assertEquals(Arrays.asList("..", "sub", "a.txt", "B.md", "c.log", "pic.png", "z.bin"), rows(main));
        // The breadcrumb in the debug view ends with the storage name and the folder, joined by
        // "›".
        assertTrue(String.valueOf(((TextView) main.findViewById(R.id.debug)).getText()).endsWith("external-files \u203a tree"));

        click(main, "B.md");
        assertTrue(StartTest.html(main).contains("Bravo note"));
        // The title is the file name without its extension.
        assertEquals("B", title(main));

        click(main, "pic.png");
        // Opening an image shows a preview giving its pixel size.
        assertTrue(StartTest.html(main).contains("<b>Size:</b> 4 \u00d7 3"));
        // After the image has been opened, its row icon becomes the eye drawable.
        assertEquals(R.drawable.en_eye, main.controller.getAdapter().getItem(rows(main).indexOf("pic.png")).getIcon());

        click(main, "z.bin");
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("file://" + new File(t, "z.bin"), cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(main, "sub");
        assertEquals(Arrays.asList("..", "inner.md"), rows(main));
        assertTrue(StartTest.html(main).contains("inner.md"));   // jump-to-index opens the folder's index
        click(main, "..");
        // ".." goes up exactly one level, back to the tree folder.
        assertEquals(t.getPath(), main.controller.getCurrentPath());
    }

    @Test
    public void listRulesGroupSortAndShowHiddenFiles() throws Exception {
        File t = new File(EnotesApp.cacheDir, "rules");
        new File(t, "beta").mkdirs();
        new File(t, "Alpha").mkdirs();
        long now = 1_700_000_000_000L;
        String[] names = {"b.md", "A.txt", "c.MD", "d.json", "x.jpg", "w.zip", ".dot.md"};
        // Each file is modified one minute after the one before it: b.md at now and .dot.md, the
        // newest, six minutes later.
        for (int i = 0; i < names.length; i++) write(t, names[i], "x").setLastModified(now + i * 60_000L);
        // Hidden files are turned on, so .dot.md is listed.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_hidden_files", true).commit();
        Main main = startIn(t);
        // groups: folders, text, listed-hidden text types, images, others; each sorted by name ignoring case
        assertEquals(Arrays.asList("..", "Alpha", "beta", ".dot.md", "A.txt", "b.md", "c.MD", "d.json", "x.jpg", "w.zip"), rows(main));

        // time sort: newest first in each group while folders stay by name; reversed turns both
        main.findViewById(R.id.btFileSort).performClick();
        // The first switch to time sort shows a lesson dialog that must be dismissed.
        lessonOk();
        // Within the text group the times are b 0, A 1, c 2 and .dot 6 minutes, so newest first
        // gives .dot.md, c.MD, A.txt, b.md; the one-member groups keep their places.
        assertEquals(Arrays.asList("..", "Alpha", "beta", ".dot.md", "c.MD", "A.txt", "b.md", "d.json", "x.jpg", "w.zip"), rows(main));
        main.findViewById(R.id.btFileSort).performLongClick();
        // Reversed sort turns the folders to Z-before-a order and lists the text group oldest
        // first: b, A, c, .dot.
        assertEquals(Arrays.asList("..", "beta", "Alpha", "b.md", "A.txt", "c.MD", ".dot.md", "d.json", "x.jpg", "w.zip"), rows(main));
    }

    // ---- job 2: sort ----

    @Test
    public void sortButtonTogglesNameAndTimeAndLongClickReverses() throws Exception {
        File t = new File(EnotesApp.cacheDir, "sorted");
        // Offsets from the first stamp: a 0 s, c 100 s, b 300 s, and d far older than all three.
        write(t, "a.md", "a").setLastModified(1_600_000_000_000L);
        write(t, "b.md", "b").setLastModified(1_600_000_300_000L);
        write(t, "c.md", "c").setLastModified(1_600_000_100_000L);
        write(t, "d.md", "d").setLastModified(978_307_200_000L);   // 2001-01-01
        Main main = startIn(t);
        FileNavigatorButton sort = main.findViewById(R.id.btFileSort);

        sort.performClick();
        lessonOk();   // time sort shows its lesson first
        assertFalse(AppPreferences.getInstance().isSortByName());
        // Newest first: b (+300 s), c (+100 s), a (0 s), then d.
        assertEquals(Arrays.asList("..", "b.md", "c.md", "a.md", "d.md"), rows(main));
        sort.performClick();
        // A second click goes back to name order.
        assertEquals(Arrays.asList("..", "a.md", "b.md", "c.md", "d.md"), rows(main));

        sort.performLongClick();
        // A long click reverses the current name order, and the button turns 180 degrees to show
        // it.
        assertEquals(Arrays.asList("..", "d.md", "c.md", "b.md", "a.md"), rows(main));
        assertEquals(180f, sort.getRotation(), 0);
        // A second long click restores ascending order and turns the button back to 0.
        sort.performLongClick();
        assertEquals(Arrays.asList("..", "a.md", "b.md", "c.md", "d.md"), rows(main));
        assertEquals(0f, sort.getRotation(), 0);
    }

    // ---- job 3: filter (premium) ----

    @Test
    public void filterNarrowsTheListOnlyWhenPaid() throws Exception {
        Main main = startIn(tree());
        View panel = main.findViewById(R.id.llFilesFilter);
        main.findViewById(R.id.btFileFilter).performClick();
        // Without premium the button only shows a toast, and the filter panel stays gone.
        assertEquals("Available in Premium version", toast());
        assertEquals(View.GONE, panel.getVisibility());

        // StartTest.buy turns premium on for this activity.
        StartTest.buy(main);
        main.findViewById(R.id.btFileFilter).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText input = main.findViewById(R.id.etFilterFiles);
        input.setText("b");
        // "b" matches sub, B.md and z.bin regardless of case. a.txt, c.log and pic.png drop out,
        // while ".." stays.
        assertEquals(Arrays.asList("..", "sub", "B.md", "z.bin"), rows(main));
        // The editor action hides the panel again.
        input.onEditorAction(0);
        assertEquals(View.GONE, panel.getVisibility());
        click(main, "sub");
        // inner.md has no "b" in it, so the filter no longer narrows the list after entering
        // another folder.
        assertEquals(Arrays.asList("..", "inner.md"), rows(main));
    }

    // ---- job 4: default folders ----

    @Test
    public void sdCardButtonOffersTheDefaultFoldersAndOpensOne() throws Exception {
        Main main = start();
        // The buffer folder comes from CacheDirs, and a file is written there so that opening it
        // can be seen in the rows.
        File epsilon = CacheDirs.INSTANCE.getEpsilonDir();
        write(epsilon, "buffered.md", "# Buffered");
        main.findViewById(R.id.btSdCard).performClick();
        idle();
        String offered = dialogText();
        // The dialog lists device storage and at least one numbered storage next to the default
        // folders.
        assertTrue(offered, offered.contains("Device storage") && offered.contains("Storage 1"));
        choose("Epsilon Folder (Buffer)");
        assertEquals(epsilon.getPath(), main.controller.getCurrentPath());
        assertTrue(rows(main).contains("buffered.md"));
        // Choosing a folder leaves the file browser drawer open on it.
        assertTrue(endOpen(main));
    }

    // ---- job 5: lock a folder as the root ----

    @Test
    public void lockFolderHidesTheUpRowAndAgainResetsIt() throws Exception {
        File t = tree();
        Main main = startIn(t);
        View lock = main.findViewById(R.id.btLockSwitch);
        String label = "Lock or unlock this folder";

        // The first lock shows a lesson, which lessonOk answers.
        fabMenu(main, label);
        lessonOk();
        // Locking stores the current folder as the chooser's root path.
        assertEquals(t.getPath(), AppPreferences.getInstance().getFileChooserPath());
        // When locked, the folder is treated as the root, so the ".." row is gone and sub comes
        // first.
        assertEquals("sub", rows(main).get(0));
        // One tint marks the locked state and another the unlocked one, and the test tells them
        // apart by colour.
        assertTrue(tinted(lock, 0xffffffff));

        fabMenu(main, label);
        // Locking again unlocks: the root path is reset to "/storage" and the ".." row comes back.
        assertEquals("/storage", AppPreferences.getInstance().getFileChooserPath());
        assertEquals("..", rows(main).get(0));
        assertTrue(tinted(lock, 0xff002b36));

        // unlocked from a subfolder of the locked one, too
        fabMenu(main, label);
        // The lesson shows again because "show next time" was pressed the first time.
        lessonOk();
        click(main, "sub");
        fabMenu(main, label);
        // Unlocking also works from sub, a child of the locked folder, and resets the same path
        // and tint.
        assertEquals("/storage", AppPreferences.getInstance().getFileChooserPath());
        assertTrue(tinted(lock, 0xff002b36));
    }

    // ---- job 6: drawers, width, swipes, FABs ----

    @Test
    public void drawersOpenFromHamburgerMenuAndSwipesAndTheBrowserWidthToggles() throws Exception {
        // The swipe speed is stored before start() so that Main reads it when it is created.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("swiping_speed", "100").commit();
        Main main = start();
        DrawerLayout index = main.findViewById(R.id.start_drawer_layout);

        // The home menu item toggles the index drawer at the start side; a second press closes it.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(index.isDrawerOpen(Gravity.START));
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(index.isDrawerOpen(Gravity.START));

        shadowOf(main).clickMenuItem(R.id.action_open);
        idle();
        assertTrue(endOpen(main));
        assertTrue(main.controller.getFab2().isShown());   // opening the browser brings out the new-folder FAB
        main.onBackPressed();   // Back closes the open browser
        idle();
        assertFalse(endOpen(main));

        View browser = main.findViewById(R.id.left_drawer);
        int narrow = browser.getLayoutParams().width;
        // The width toggle changes the browser's layout width, and a second toggle restores the
        // first value.
        fabMenu(main, "Toggle the drawer width");
        int wide = browser.getLayoutParams().width;
        assertNotEquals(narrow, wide);
        fabMenu(main, "Toggle the drawer width");
        assertEquals(narrow, browser.getLayoutParams().width);

        WebView page = main.findViewById(R.id.html_mode);
        // A swipe from right to left opens the file browser at the end side.
        fling(page, 600, 100);
        assertTrue(endOpen(main));
        // Back closes the browser first, so the next swipe begins with no drawer open.
        main.onBackPressed();
        idle();
        // A swipe from left to right opens the index drawer.
        fling(page, 100, 600);
        assertTrue(index.isDrawerOpen(Gravity.START));
    }

    static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Sends a down, two moves and an up, each 10 ms apart at y 300. For 600 to 100, the moves
        // fall at 433.3 and 266.7, covering 500 px in 30 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 300, 0));
        // Lets the drawer finish its slide after the swipe.
        idle();
    }

    @Test
    public void fabsEditNoteOrCreateAndScrollToTop() throws Exception {
        Main main = startIn(tree());
        click(main, "B.md");
        // With a note open, the main FAB starts the edit screen, which is checked by the class
        // name suffix.
        main.controller.getFab().performClick();
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertTrue(edit.getComponent().getClassName().endsWith("EditActivity"));

        shadowOf(main).clickMenuItem(R.id.action_open);
        idle();
        // With the browser open, the same FAB offers a new document instead.
        main.controller.getFab().performClick();
        idle();
        assertTrue(dialogText().contains("New Document"));
        // Each dialog is dismissed so that the next dialogText() reads the new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        main.controller.getFab2().performClick();
        idle();
        assertTrue(dialogText().contains("New Folder"));
        ShadowDialog.getLatestDialog().dismiss();

        WebView page = main.findViewById(R.id.html_mode);
        // The page is scrolled down first so that the FAB's scroll to the top can be seen.
        page.setScrollY(400);
        main.controller.getFabUp().performClick();
        idle();
        assertEquals(0, page.getScrollY());
    }

    // ---- job 7: back and history ----

    @Test
    public void backLeavesThePreviewThenWalksHistoryThenExitsOnDoublePress() throws Exception {
        Main main = startIn(tree());
        click(main, "B.md");
        click(main, "a.txt");
        // Three files opened in a row leave two earlier pages in the history.
        click(main, "pic.png");

        main.onBackPressed();
        idle();
        // Back returns to the previous page, a.txt, and then to B.md along with its title.
        assertTrue(StartTest.html(main).contains("alpha text"));
        main.onBackPressed();
        idle();
        assertTrue(StartTest.html(main).contains("Bravo note"));
        assertEquals("B", title(main));

        // Drains the history, one entry per Back press.
        while (!main.history.empty()) { main.onBackPressed(); idle(); }
        main.onBackPressed();
        // The first Back with an empty history only warns and keeps the activity running.
        assertEquals("Press twice to exit", toast());
        assertFalse(main.isFinishing());
        // No idle() ran in between, so this press falls at the same clock time and counts as the
        // second press.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void longBackClearsHistoryAndFinishes() throws Exception {
        Main main = startIn(tree());
        click(main, "B.md");
        assertFalse(main.history.empty());
        // A long press on Back clears the whole history and finishes at once.
        main.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.history.empty());
        assertTrue(main.isFinishing());
    }

    // ---- job 8: folder index ----

    @Test
    public void indexSwitchTogglesJumpToIndexAndTheIndexLinksOpen() throws Exception {
        File t = tree();
        Main main = startIn(t);
        // A folder without an index.* file gets a generated index under this name.
        assertEquals("\u2726Folder_Index\u2726.md", main.controller.getName());   // no index.* here: the generated one
        click(main, "B.md");
        View indexSwitch = main.findViewById(R.id.btIndexSwitch);

        // Turning the switch off shows a lesson, stores the setting and changes the tint.
        indexSwitch.performClick();
        lessonOk();
        assertFalse(AppPreferences.getInstance().shouldJumpToIndex());
        assertTrue(tinted(indexSwitch, 0xff002b36));
        click(main, "sub");
        // With jump-to-index off, entering sub keeps the open note on screen.
        assertTrue(StartTest.html(main).contains("Bravo note"));
        main.findViewById(R.id.debug).performClick();   // the breadcrumb opens the browsed folder's index
        idle();
        assertTrue(StartTest.html(main).contains("inner.md"));

        // Turning the switch back on restores the setting and its tint.
        indexSwitch.performClick();
        lessonOk();
        assertTrue(AppPreferences.getInstance().shouldJumpToIndex());
        assertTrue(tinted(indexSwitch, 0xffffffff));
        click(main, "..");
        assertEquals(t.getPath(), main.controller.getPath());
        // Going up then shows the tree folder's index, which links to B.md by a relative href.
        assertTrue(StartTest.html(main).contains("href=\"B.md\""));

        WebView page = main.findViewById(R.id.html_mode);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file://" + t + "/sub");
        idle();
        assertEquals("\u2726Folder_Index\u2726.md", main.controller.getName());
        assertEquals(new File(t, "sub").getPath(), main.controller.getPath());
        assertTrue(StartTest.html(main).contains("inner.md"));
    }

    @Test
    public void folderIndexHasTitleBreadcrumbSectionsAndStopsAtTheLimit() throws Exception {
        // The folder name has an underscore, and the index title shows it with a space.
        File t = new File(EnotesApp.cacheDir, "My_Notes");
        new File(t, "zeta").mkdirs();
        write(t, "first_note.md", "1");
        write(t, "data.json", "{}");
        write(t, "photo.jpg", "j");
        write(t, "tool.bin", "b");
        write(t, ".secret.md", "s");
        File many = new File(EnotesApp.cacheDir, "many");
        for (int i = 1; i <= 8; i++) write(many, "f" + i + ".md", "");
        write(new File(EnotesApp.cacheDir, "own"), "index.md", "# Own index");
        // Caps the index at 6 entries; the value is stored before start() so that Main reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("folder_index_file_number", "6").commit();
        Main main = startIn(t);
        String html = StartTest.html(main);
        assertTrue(html, html.contains("<h1> My Notes</h1>"));
        assertTrue(html.contains("external-files \u203a My_Notes</h6>"));
        int folder = html.indexOf("href=\"zeta\""), text = html.indexOf("Text Files"), other = html.indexOf("Other Files");
        // Sections come in order: folders, then "Text Files", then "Other Files".
        assertTrue(html, folder > 0 && text > folder && other > text);
        // data.json is listed with the text files and photo.jpg with the other files.
        assertTrue(html.indexOf("href=\"data.json\"") > text && html.indexOf("href=\"first_note.md\"") > text);
        assertTrue(html.indexOf("href=\"photo.jpg\"") > other);
        // The index leaves out tool.bin and the hidden .secret.md. With four entries under the cap
        // of six, there is no overflow note.
        assertFalse(html.contains("tool.bin") || html.contains(".secret.md") || html.contains("Too many files"));

        click(main, "..");
        click(main, "many");
        html = StartTest.html(main);
        // many holds 8 files but the cap is 6, so f1 to f6 are listed, f7 and after are cut, and
        // the overflow note appears.
        assertTrue(html.contains("href=\"f6.md\"") && !html.contains("href=\"f7.md\""));
        assertTrue(html.contains("Too many files"));

        click(main, "..");
        click(main, "own");   // a folder's own index.* wins over the generated one
        // own has its own index.md, which is opened in place of the generated index.
        assertEquals("index.md", main.controller.getName());
        assertTrue(StartTest.html(main).contains("Own index"));
    }

    // ---- job 9: index panel ----

    @Test
    public void indexPanelSwitchesBetweenGlobalIndexAndFolderIndex() throws Exception {
        File t = tree();
        Main main = startIn(t);
        ViewSwitcher switcher = main.findViewById(R.id.indexPanelSwitcher);
        View button = main.findViewById(R.id.globaIndexButtonImage);
        // On start, the index panel's HTML view holds the global index.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.start_drawer_html)).getLastLoadDataWithBaseURL().data.contains("Global Index"));

        button.performClick();
        idle();
        // The button shows the second child, the folder index, and stores tab 1.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(1, AppPreferences.getInstance().getIndexTab());
        ShadowWebView folderIndex = shadowOf((WebView) main.findViewById(R.id.start_drawer_index));
        assertTrue(folderIndex.getLastLoadDataWithBaseURL().data.contains("Text Files"));
        // A second press goes back to the global index and stores tab 0.
        button.performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(0, AppPreferences.getInstance().getIndexTab());
    }

    @Test
    public void indexPanelOptionsArePremiumAndSetHomePageGlobalIndexAndPicture() throws Exception {
        File t = tree();
        Main main = startIn(t);
        click(main, "B.md");
        View options = main.findViewById(R.id.iv_settings);

        options.performClick();
        choose("Set current file as Homepage");
        // Without premium the panel options only show a toast.
        assertEquals("Available in Premium version", toast());

        StartTest.buy(main);
        options.performClick();
        choose("Set current file as Homepage");
        // The open file becomes the home page, and the toast names its path.
        assertEquals("Home page: " + new File(t, "B.md"), toast());
        click(main, "a.txt");
        // The home button opens the home page, B.md, from a.txt.
        main.findViewById(R.id.btShowIndexFile).performClick();
        idle();
        assertTrue(StartTest.html(main).contains("Bravo note"));

        options.performClick();
        choose("Set current file as Global Index");
        // Setting the global index reloads the panel's HTML view with that file.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.start_drawer_html)).getLastLoadDataWithBaseURL().data.contains("Bravo note"));
        click(main, "a.txt");
        options.performClick();
        choose("Jump to Global Index file");
        // Jumping to the global index opens B.md, shown by its title.
        assertEquals("B", title(main));

        options.performClick();
        choose("Change picture");
        // Changing the picture starts an image picker, and the result hands back pic.png as if it
        // had been picked.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(t, "pic.png"))));
        // The picked image is saved as wallpaper.jpg under the app's files folder, and its path is
        // stored.
        File wallpaper = new File(main.getFilesDir(), "images/wallpaper.jpg");
        assertTrue(wallpaper.isFile());
        assertEquals(wallpaper.getPath(), AppPreferences.getInstance().getIndexWallpaper());
        options.performClick();
        choose("Restore default picture");
        // Restoring the default deletes that file and stores an empty path.
        assertFalse(wallpaper.exists());
        assertEquals("", AppPreferences.getInstance().getIndexWallpaper());
    }

    // ---- job 10: reader mode (premium) ----

    @Test
    public void readerModeHidesToolbarAndFabsOnlyWhenPaid() throws Exception {
        Main main = start();
        View reader = main.findViewById(R.id.btReaderMode);
        reader.performClick();
        // Without premium, reader mode only shows a toast and the toolbar stays visible.
        assertEquals("Available in Premium version", toast());
        assertEquals(View.VISIBLE, main.controller.getToolbar().getVisibility());

        StartTest.buy(main);
        reader.performClick();
        idle();
        assertEquals("Reader mode", toast());
        // Reader mode hides the toolbar and the FAB, and a second press shows both again.
        assertEquals(View.GONE, main.controller.getToolbar().getVisibility());
        assertFalse(main.controller.getFab().isShown());
        reader.performClick();
        idle();
        assertEquals("Normal mode", toast());
        assertEquals(View.VISIBLE, main.controller.getToolbar().getVisibility());
        assertTrue(main.controller.getFab().isShown());
    }

    // ---- job 11: settings applied on resume ----

    @Test
    public void keepScreenOnAndFileAssociationAreAppliedWhenMainComesBack() throws Exception {
        Main first = start();
        StartTest.buy(first);
        ComponentName self = new ComponentName(app(), Main.class);
        // Registers Main as the preferred handler for VIEW before the file association setting is
        // turned off.
        app().getPackageManager().addPreferredActivity(new IntentFilter(Intent.ACTION_VIEW), IntentFilter.MATCH_CATEGORY_EMPTY, null, self);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("keep_screen_on", true).putBoolean("associate_files", false).commit();

        // A second Main is built and taken through stop, restart and resume so that it comes back
        // as in the test's name.
        ActivityController<Main> again = Robolectric.buildActivity(Main.class).setup();
        again.pause().stop().restart().start().resume();
        // Keep-screen-on shows up as the window flag.
        assertTrue((again.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> names = new ArrayList<>();
        app().getPackageManager().getPreferredActivities(filters, names, app().getPackageName());
        // With file association off, no preferred activity is left for the app's package.
        assertTrue(names.isEmpty());
    }

    // ---- job 12: long press on an image ----

    @Test
    public void longPressOnAnImageShowsItsUrl() throws Exception {
        Main main = start();
        WebView page = main.findViewById(R.id.html_mode);
        // The hit test reports an image with this URL, so the context menu treats the press as an
        // image.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file:///notes/pic.png"));
        page.showContextMenu();   // what a long press does on a device; Robolectric's WebView has no engine to do it
        assertEquals("file:///notes/pic.png", toast());
    }
}
