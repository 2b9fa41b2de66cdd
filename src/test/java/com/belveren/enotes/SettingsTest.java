/*
 * Robolectric tests that work the settings activity, the style panel, the lesson dialogs and the
 * help menu through real clicks. Each test first calls StartTest.startMain, which resets shared
 * static state. The helpers below form one flow: openPrefs reaches MyPrefs through Main's menu,
 * screen finds the shown preference fragment, tap scrolls to a row and clicks it, and idle runs
 * posted work after each step. Results are read from stored preferences, from Main's page HTML and
 * from ShadowToast. Premium paths are unlocked partway through a test with StartTest.buy.
 */
package com.belveren.enotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.fonts.ThemeCssKt;
import com.belveren.enotes.preferences.MyPrefs;
import com.belveren.enotes.util.CacheDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The PaidBilling shadow lets StartTest.buy succeed. instrumentedPackages has Robolectric
 * instrument the billing2 package, which a shadow on a class from that package needs.
 * TextToastShadow gives text toasts a view, so ShadowToast records the app's own toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.belveren.enotes.billing2.PaidBilling.class, TextToastShadow.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class SettingsTest {

    // Advances the paused main looper by 300 ms of virtual time, running what was queued or posted
    // within that window. Work the app posts with a longer delay is still pending afterwards,
    // which is why some steps idle for seconds instead.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Opens settings the way a user does: clicking the menu item only records the start intent, so
    // MyPrefs is built from that intent and keeps any extras Main put on it.
    static MyPrefs openPrefs(Main main) {
        shadowOf(main).clickMenuItem(R.id.action_preferences);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the menu item started some other activity.
        assertEquals(MyPrefs.class.getName(), next.getComponent().getClassName());
        MyPrefs prefs = Robolectric.buildActivity(MyPrefs.class, next).setup().get();
        idle();
        return prefs;
    }

    // The fragment is looked up by its container, android.R.id.content, so after moving into a
    // sub-screen the tests read that sub-screen's key through this same call.
    static PreferenceFragmentCompat screen(MyPrefs prefs) {
        return (PreferenceFragmentCompat) prefs.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Scrolls the settings list to the preference and taps its row. */
    static void tap(MyPrefs prefs, String key) {
        PreferenceFragmentCompat f = screen(prefs);
        Preference p = f.findPreference(key);
        // RecyclerView only binds rows near the visible area, so without the scroll an off-screen
        // preference has no child view and the loop would reach fail.
        f.scrollToPreference(p);
        idle();
        RecyclerView list = f.getListView();
        // Rows are matched by title text. If two preferences share a title, the first bound row
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && p.getTitle().toString().contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Reached when no bound row carries the preference's title.
        fail("no row for " + key);
    }

    // Reading the default SharedPreferences after a tap checks what the preference actually saved,
    // not only what the row shows.
    static SharedPreferences stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingChangedInMyPrefsReachesMainsNextRender() {
        Main main = StartTest.startMain();
        // A freshly started Main includes this stylesheet in its page.
        assertTrue(StartTest.html(main).contains("hide_bullets.css"));

        MyPrefs prefs = openPrefs(main);
        tap(prefs, "hide_github_checkboxes");
        prefs.finish(); // what Back does on a device; Robolectric's onBackPressed skips MyPrefs.finish()

        // The page is checked only after clear_cache and an idle, so the assertion shows the
        // toggled value is picked up on Main's next render and not by the settings screen itself.
        shadowOf(main).clickMenuItem(R.id.clear_cache);
        idle();
        assertFalse(StartTest.html(main).contains("hide_bullets.css"));
    }

    @Test
    public void styleButtonsChangeThePageCssAndTheToolbarColour() {
        Main main = StartTest.startMain();
        View panel = main.findViewById(R.id.llStyles);
        MAToolbar toolbar = main.findViewById(R.id.myToolbar);
        // The menu item shows the hidden style panel.
        shadowOf(main).clickMenuItem(R.id.mnShowStyles);
        assertEquals(View.VISIBLE, panel.getVisibility());

        main.findViewById(R.id.btBlackStyle).performClick();
        idle();
        // The page holds the lower-cased output of buildCss for "black", and the toolbar takes the
        // colour asserted next.
        assertTrue(StartTest.html(main).contains(ThemeCssKt.buildCss("black").toLowerCase()));
        assertEquals(0xFE404040, ((ColorDrawable) toolbar.getBackground()).getColor());

        String before = StartTest.html(main);
        main.findViewById(R.id.btTealLight).performClick();
        idle();
        // Teal light is premium-only before buying: a toast appears, and the page stays
        // byte-for-byte the same as before the click.
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StartTest.html(main));

        StartTest.buy(main);
        main.findViewById(R.id.btTealLight).performClick();
        idle();
        assertTrue(StartTest.html(main).contains(ThemeCssKt.buildCss("teal-light")));
        assertEquals(0xFE009688, ((ColorDrawable) toolbar.getBackground()).getColor());
        // The stored style name is "White", not the button's name, so this pins down the mapping
        // from button to stored value.
        assertEquals("White", stored().getString("current_style", null));

        main.findViewById(R.id.btCloseStyle).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // After reopening, the panel is still visible after 5 s of looper time and gone after 7 s.
        // The panel therefore hides itself after a delay of more than 5 and at most 7 seconds.
        shadowOf(main).clickMenuItem(R.id.mnShowStyles);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backupThenRestoreBringsAChangedValueBack() throws Exception {
        Main main = StartTest.startMain();
        MyPrefs prefs = openPrefs(main);
        // Before a purchase, both backup and restore are disabled.
        assertFalse(screen(prefs).findPreference("backup_prefs").isEnabled());
        assertFalse(screen(prefs).findPreference("restore_prefs").isEnabled());
        prefs.finish();

        StartTest.buy(main);
        prefs = openPrefs(main);
        ((EditTextPreference) screen(prefs).findPreference("fi_footer")).setText("Footer one");
        // Default is false, so this tap turns it on. The second tap below turns it off again, as
        // the assertion there confirms.
        tap(prefs, "show_hidden_files");
        // The backup goes to preference.backup in CacheDirs' epsilon directory, which is the file
        // overwritten and replaced later in this test.
        tap(prefs, "backup_prefs");
        assertEquals("Backup process finished!", ShadowToast.getTextOfLatestToast());
        File backup = new File(CacheDirs.INSTANCE.getEpsilonDir(), "preference.backup");
        assertTrue(backup.isFile());

        ((EditTextPreference) screen(prefs).findPreference("fi_footer")).setText("Footer two");
        tap(prefs, "show_hidden_files");
        assertFalse(stored().getBoolean("show_hidden_files", false));
        // Restore brings back the footer text and the boolean as they were at backup time.
        tap(prefs, "restore_prefs");
        assertEquals("Footer one", stored().getString("fi_footer", null));
        assertTrue(stored().getBoolean("show_hidden_files", false));

        HashMap<String, Object> foreign = new HashMap<>();
        foreign.put("fi_footer", new Date());
        // A serialized map whose value is a Date is written over the backup.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(backup))) {
            out.writeObject(foreign);
        }
        tap(prefs, "restore_prefs");
        // Restore rejects the Date with this exact exception text, and the footer keeps its
        // earlier value.
        assertTrue(ShadowToast.showedToast("java.io.InvalidClassException: java.util.Date; Unexpected class in preference backup"));
        assertEquals("Footer one", stored().getString("fi_footer", null));

        // storage full: the write error shows, and no "finished"
        assertTrue(backup.delete());
        // On Linux, /dev/full accepts writes but fails them with "No space left on device".
        // Linking the backup path to it makes the next backup's write fail.
        Files.createSymbolicLink(backup.toPath(), Paths.get("/dev/full"));
        // Clearing recorded toasts first lets showedToast check only this backup attempt.
        ShadowToast.reset();
        tap(prefs, "backup_prefs");
        assertEquals("java.io.IOException: No space left on device", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Backup process finished!"));
    }

    @Test
    public void recreatedSettingsKeepTheScreenShownAndTheBackStack() {
        Main main = StartTest.startMain();
        ActivityController<MyPrefs> c = Robolectric.buildActivity(MyPrefs.class, new Intent(main, MyPrefs.class)).setup();
        // Opens the symbol bar sub-screen. recreate then runs the destroy-and-create cycle of a
        // configuration change.
        tap(c.get(), "symbol_bar_screen");
        c.recreate();
        idle();
        assertEquals("symbol_bar_screen", screen(c.get()).getPreferenceScreen().getKey());
        // Back leaves the sub-screen for the root screen, which is identified by its get_sd
        // preference.
        c.get().onBackPressed();
        idle();
        assertTrue(screen(c.get()).findPreference("get_sd") != null);

        // opened from the editor on the symbol bar screen, it stays there too
        c = Robolectric.buildActivity(MyPrefs.class, new Intent(main, MyPrefs.class).putExtra("screen", "symbol_bar_screen")).setup();
        // With the "screen" extra, MyPrefs opens on that sub-screen, and it is still there after
        // recreate.
        c.recreate();
        idle();
        assertEquals("symbol_bar_screen", screen(c.get()).getPreferenceScreen().getKey());
    }

    @Test
    public void settingsScreensWarningsDefaultsAndTheSdCardRoot() {
        Main main = StartTest.startMain();
        MyPrefs prefs = openPrefs(main);
        // This option shows a warning toast starting with "ATTENTION!".
        tap(prefs, "filenames_allow_spaces");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ATTENTION!"));
        ((EditTextPreference) screen(prefs).findPreference("night_style")).setText("body{}");
        // The restore button resets night_style to "blue" after it was set to custom CSS.
        tap(prefs, "styles_restore_button");
        assertEquals("blue", stored().getString("night_style", null));
        // Choosing the SD card root is premium-only before buying.
        tap(prefs, "get_sd");
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());

        tap(prefs, "symbol_bar_screen");
        assertEquals("symbol_bar_screen", screen(prefs).getPreferenceScreen().getKey());
        ((EditTextPreference) screen(prefs).findPreference("glyphs")).setText("bold");
        tap(prefs, "glyphs_restore_button");
        // The glyphs restore button writes the string resource default_glyphs back.
        assertEquals(prefs.getString(R.string.default_glyphs), stored().getString("glyphs", null));
        prefs.onBackPressed();
        idle();
        assertTrue(screen(prefs).findPreference("get_sd") != null);
        prefs.finish();

        // Opening with the "screen" extra lands directly on the named sub-screen, without a tap.
        Intent fromEditor = new Intent(main, MyPrefs.class).putExtra("screen", "symbol_bar_screen");
        MyPrefs symbols = Robolectric.buildActivity(MyPrefs.class, fromEditor).setup().get();
        assertEquals("symbol_bar_screen", screen(symbols).getPreferenceScreen().getKey());

        StartTest.buy(main);
        prefs = openPrefs(main);
        tap(prefs, "get_sd");
        // After buying, get_sd shows a dialog, and its bt_remember button starts the system folder
        // picker with request code 130.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_remember).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(130, picker.requestCode);
        String tree = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
        // A picked subfolder ("Notes" under the volume root) is named in a new dialog and is not
        // stored as sd_uri.
        shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree + "Notes")));
        assertTrue(StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Notes"));
        assertNull(stored().getString("sd_uri", null));
        // Picking the root of the tree stores its URI string unchanged.
        shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        assertEquals(tree, stored().getString("sd_uri", null));
    }

    @Test
    public void aLessonShowsOnceThenItsActionRunsAtOnce() {
        Main main = StartTest.startMain();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // The first use of the tag action shows a lesson dialog that explains #tag instead of
        // running the action.
        shadowOf(main).clickMenuItem(R.id.menu_tag);
        Dialog lesson = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) lesson.findViewById(R.id.tv_lesson)).getText().toString().contains("#tag"));
        // Tapping the dialog's outer area cancels: a toast appears and no activity starts.
        lesson.findViewById(R.id.ll_outer).performClick();
        assertEquals("Action cancelled!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.menu_tag);
        lesson = ShadowDialog.getLatestDialog();
        // bt_show_next_time runs the action (TagsJumpActivity starts), but the lesson comes back
        // next time, as the new dialog below shows.
        lesson.findViewById(R.id.bt_show_next_time).performClick();
        assertEquals("com.belveren.enotes.tags.TagsJumpActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.menu_tag);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(lesson, again);
        // bt_remember runs the action and stops the lesson from showing again.
        again.findViewById(R.id.bt_remember).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity() != null);

        shadowOf(main).clickMenuItem(R.id.menu_tag);
        // The latest dialog is still the one from before, so no new lesson appeared and the action
        // ran at once.
        assertTrue(ShadowDialog.getLatestDialog() == again);
        assertEquals("com.belveren.enotes.tags.TagsJumpActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MyPrefs prefs = openPrefs(main);
        // reset_lessons brings every lesson back: the next tag click shows a new dialog and starts
        // no activity.
        tap(prefs, "reset_lessons");
        prefs.finish();
        shadowOf(main).clickMenuItem(R.id.menu_tag);
        assertNotSame(again, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Opens the help menu, finds the first ListView in its dialog and clicks the row at position.
    // It returns the dialog that is latest after the click. For rows that open no dialog, this is
    // whatever dialog was latest before.
    static Dialog helpItem(Main main, int position) {
        shadowOf(main).clickMenuItem(R.id.action_help);
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        StartTest.views(menu.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof ListView) {
                ((ListView) v).getChildAt(position).performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        throw new AssertionError("no help list");
    }

    static String page(Dialog d) {
        // Returns the data of the latest loadDataWithBaseURL on help_view. Pages loaded by URL are
        // checked with getLastLoadedUrl instead.
        return shadowOf((WebView) d.findViewById(R.id.help_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eachHelpItemOpensItsPage() {
        Main main = StartTest.startMain();
        Application app = RuntimeEnvironment.getApplication();

        Dialog help = helpItem(main, 0);
        assertTrue(page(help).contains("Notes and folders"));
        TextView toggle = help.findViewById(R.id.help_view_cm);
        // The toggle flips the switcher to child 1, which shows the page's Markdown source
        // starting with "# Help".
        toggle.performClick();
        assertEquals(1, ((ViewSwitcher) help.findViewById(R.id.help_switcher)).getDisplayedChild());
        assertTrue(((TextView) help.findViewById(R.id.help_code)).getText().toString().startsWith("# Help"));

        Dialog help2 = helpItem(main, 1);
        // Item 1 loads the bundled welcome.html asset by URL.
        assertEquals("file:///android_asset/welcome.html", shadowOf((WebView) help2.findViewById(R.id.help_view)).getLastLoadedUrl());

        assertTrue(page(helpItem(main, 2)).contains("YAML header"));
        assertTrue(page(helpItem(main, 3)).contains("premium version"));

        // Item 4 opens no help page and starts an ACTION_VIEW intent instead.
        helpItem(main, 4);
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());

        Dialog log = helpItem(main, 5);
        String text = ((TextView) log.findViewById(R.id.tv_change_log)).getText().toString();
        assertTrue(text.contains("Version 1.0"));
        // No '[' character reaches the displayed changelog text.
        assertFalse(text.contains("["));

        StartTest.buy(main);
        // After buying, item 3's page text changes to describe the style panel.
        assertTrue(page(helpItem(main, 3)).contains("style panel"));
    }
}

