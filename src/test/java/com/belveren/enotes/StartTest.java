/*
 * Shared start-up helpers, plus the first-run tests. welcome drives Splash into WelcomeActivity
 * and through the slides up to the permission request. startMain resets static state, grants the
 * permission, feeds the result back and builds Main from the intent WelcomeActivity started,
 * keeping its controller in mainController. The other test classes use views, texts and button to
 * search view trees, html to read Main's rendered page and buy to unlock premium. Robolectric
 * keeps static fields between tests in a sandbox, so startMain must run before any scenario that
 * expects a fresh app.
 */
package com.belveren.enotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belveren.enotes.billing2.PaidBilling;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.SharedPrefsKt;
import com.belveren.enotes.welcome.Splash;
import com.belveren.enotes.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Depth-first, in preorder: a parent is added before its children, in child index order.
     */
    static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Only views passing isShown count, so a TextView inside a hidden parent is skipped. Buttons
     * are TextViews and are included, one line each.
     */
    static String texts(View root) {
        List<View> all = new ArrayList<>();
        views(root, all);
        StringBuilder sb = new StringBuilder();
        for (View v : all) if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        return sb.toString();
    }

    /**
     * Returns the first match in preorder. contentEquals needs the exact text, case included.
     */
    static Button button(View root, String text) {
        List<View> all = new ArrayList<>();
        views(root, all);
        for (View v : all) if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        throw new AssertionError("no button " + text);
    }

    /** Splash, the three slides, Done and the permission request; returns the welcome screen. */
    static WelcomeActivity welcome() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Splash.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        View root = w.getWindow().getDecorView();
        // Slide titles are checked in the order the screen shows them (1, 3, 2). Next is clicked
        // after the first two; the last one ends in "2", so Done follows instead.
        for (String title : new String[]{"welcome_title_1", "welcome_title_3", "welcome_title_2"}) {
            // Idling before each check lets the slide change that the previous click posted take
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            int id = app.getResources().getIdentifier(title, "string", app.getPackageName());
            assertTrue(texts(root).contains(app.getString(id)));
            if (!title.endsWith("2")) button(root, "Next").performClick();
        }
        button(root, "Done").performClick();
        // Done asks for storage permission with request code 129. Callers feed their result back
        // under the same code.
        assertEquals(129, shadowOf(w).getLastRequestedPermission().requestCode);
        return w;
    }

    /** The controller of the Main that startMain() started (to pause, stop or recreate it). */
    public static ActivityController<Main> mainController;

    /** The whole start as a user meets it: slides, permission granted, Main with the index note. */
    public static Main startMain() {
        // As in a fresh process: statics left by an earlier test in this sandbox point at its app, its purchase or its state.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // SharedPrefsKt holds the preferences and editor in statics. They are pointed at the
        // current test's application so they don't write into an earlier one.
        ReflectionHelpers.setStaticField(SharedPrefsKt.class, "prefs", prefs);
        ReflectionHelpers.setStaticField(SharedPrefsKt.class, "editor", prefs.edit());
        // Clears the billing shadow's account, the stored purchase flag and any earlier billing
        // client.
        PaidBilling.reset();
        Global.finishTime = 0;
        Global.sortedTexts = null;
        Global.clearPassword();
        WelcomeActivity w = welcome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants first, then delivers result 0 (PERMISSION_GRANTED), since no system dialog
        // answers in Robolectric.
        w.onRequestPermissionsResult(129, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume. The controller is kept so tests can later pause,
        // stop or destroy this Main.
        mainController = Robolectric.buildActivity(Main.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return mainController.get();
    }

    /** Buys the app through Main's own purchase path (needs the test's PaidBilling shadow). */
    public static void buy(Main main) {
        shadowOf(main).clickMenuItem(R.id.action_pay);
        // The shadowed purchase answers synchronously, and the idle runs whatever the app posts in
        // response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Missing parent directories are created, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static String html(Main main) {
        // Reflects only the most recent loadDataWithBaseURL, so it shows the latest render.
        return shadowOf((WebView) main.findViewById(R.id.html_mode)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void firstStartShowsSlidesThenMainWithTheIndexNote() {
        Main main = startMain();
        assertTrue(html(main).contains("Welcome"));
        assertTrue(String.valueOf(main.getSupportActionBar().getTitle()).contains("index"));
    }

    @Test
    public void restartReopensTheSavedNoteWithoutTheVersionDialog() throws Exception {
        Main main = startMain();
        File note = new File(main.getCacheDir(), "restart.md");
        Files.write(note.toPath(), "# Kept across starts".getBytes(StandardCharsets.UTF_8));
        main.openFile(new NoteFile(note.getPath()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Dialogs shown so far are counted, so that after the restart an equal count proves the
        // new Main showed none, the version dialog included.
        int dialogs = ShadowDialog.getShownDialogs().size();
        mainController.pause().stop().destroy();
        // Built without an intent, as a launcher relaunch would be, so the reopened note must come
        // from what the first Main saved.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(html(again).contains("Kept across starts"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deniedPermissionSaysSoAndFinishes() {
        WelcomeActivity w = welcome();
        // -1 is PackageManager.PERMISSION_DENIED. No grant is registered first.
        w.onRequestPermissionsResult(129, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was denied access to files"));
        assertTrue(w.isFinishing());
    }
}
