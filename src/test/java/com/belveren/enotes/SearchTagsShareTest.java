package com.belveren.enotes;

import static com.belveren.enotes.NavigationTest.app;
import static com.belveren.enotes.StartTest.read;
import static com.belveren.enotes.StartTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.sharetoapp.Share;
import com.belveren.enotes.tags.TagsFilePath;
import com.belveren.enotes.tags.TagsJumpActivity;
import com.belveren.enotes.tagsresync.TagsResyncActivity;
import com.belveren.enotes.util.CacheDirs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import markdownify.MarkdownifyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.belveren.enotes.billing2.PaidBilling.class, TextToastShadow.class, SearchTagsShareTest.FindingWebView.class},
        instrumentedPackages = "com.belveren.enotes.billing2")
public class SearchTagsShareTest {

    /**
     * Test-only: Robolectric's WebView finds nothing; this one finds in the text of the last loaded page
     * (tags stripped, case-insensitive) and reports to the find listener as a WebView does.
     */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        private WebView.FindListener listener;
        private int count, active;

        @Implementation
        protected void setFindListener(WebView.FindListener l) {
            listener = l;
        }

        @Implementation
        protected void findAllAsync(String find) {
            String text = getLastLoadDataWithBaseURL() == null ? "" : getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "").toLowerCase();
            count = 0;
            for (int i = find.isEmpty() ? -1 : text.indexOf(find.toLowerCase()); i >= 0; i = text.indexOf(find.toLowerCase(), i + 1)) count++;
            active = 0;
            if (listener != null) listener.onFindResultReceived(active, count, true);
        }

        @Implementation
        protected void findNext(boolean forward) {
            if (count == 0) return;
            active = (active + (forward ? 1 : count - 1)) % count;
            listener.onFindResultReceived(active, count, true);
        }

        @Implementation
        protected void clearMatches() {
        }
    }

    private HttpServer pages;

    @Before
    public void freshProcess() {
        // the app's static state lives as long as its process: each test starts like a new one
        Global.sortedTexts = null;
        Global.finishTime = 0;
    }

    @After
    public void stopPages() {
        if (pages != null) pages.stop(0);
    }


    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static File tree() {
        return new File(EnotesApp.cacheDir, "tree");
    }

    /** Opens a note the way a tap on it does. */
    static void open(Main main, File note) {
        main.openFileInternal(new NoteFile(note), true, true);
        idle();
    }

    /** Goes on from the lesson dialog that precedes a job the first time ("show next time"). */
    static void passLesson() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_show_next_time).performClick();
        idle();
    }

    static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Serves one HTML page on this machine; returns its URL. */
    String servePage(String html) throws Exception {
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/page.html", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        return "http://127.0.0.1:" + pages.getAddress().getPort() + "/page.html";
    }

    /** The buffer files saved so far, emptied for the next share. */
    static String takeBuffer() throws Exception {
        File[] files = CacheDirs.INSTANCE.getEpsilonDir().listFiles();
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            assertTrue(f.getName(), f.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.text"));
            sb.append(read(f));
            f.delete();
        }
        return sb.toString();
    }

    /** Shares text into the app as another app does; returns the Share screen with its dialog up. */
    static Share share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Share share = Robolectric.buildActivity(Share.class, send).setup().get();
        idle();
        return share;
    }

    static AlertDialog shareDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void comment(String text) {
        List<View> all = new ArrayList<>();
        StartTest.views(shareDialog().getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof EditText) ((EditText) v).setText(text);
    }

    // ---- job 37: search in files ----

    @Test
    public void searchInFilesFindsNamesAndLinesAndOpensTheResultsPage() throws Exception {
        File a = write(tree(), "a.md", "# A\nFirst line. The Needle is here: yes\nnothing\n");
        write(tree(), "sub/needle.md", "no match inside\n");
        write(tree(), "sub/b.txt", "another NEEDLE\n");
        write(tree(), "sub/pic.png", "needle\n");
        write(tree(), "needles/plain.md", "nothing\n");   // a folder's name is no file-name hit
        Main main = StartTest.startMain();
        open(main, a);

        main.findViewById(R.id.btFileSearch).performClick();
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.llFileSearch).getVisibility());

        StartTest.buy(main);
        main.findViewById(R.id.btFileSearch).performClick();
        passLesson();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llFileSearch).getVisibility());
        EditText field = main.findViewById(R.id.etSearchFiles);
        field.setText("needle");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        File results = CacheDirs.INSTANCE.getResultsFile();
        waitFor(() -> results.isFile() && StartTest.html(main).contains("Found"));
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(progress.findViewById(R.id.tv_progress_message) != null && !progress.isShowing());
        String page = read(results);
        assertTrue(page, page.contains("_Found 3 times_"));
        assertTrue(page, page.contains("~~~~~~\nThe Needle is here\n~~~~~~"));   // cut to its sentence
        assertTrue(page, page.contains("#### 2. sub › b.txt"));
        assertTrue(page, page.contains("_[Search line found in filename](file://" + tree() + "/sub/needle.md)_"));
        assertFalse(page, page.contains("pic.png"));
        assertTrue(StartTest.html(main).contains("Found 3 times"));
        assertEquals("needle", ((EditText) main.findViewById(R.id.etWebViewSearch)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llWebViewSearch).getVisibility());

        write(tree(), "many.md", String.join("\n", Collections.nCopies(1001, "many")));
        field.setText("many");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> StartTest.html(main).contains("Search for \"many\""));
        assertTrue(read(results).contains("_Found 1000 times_ <br> _Search is incomplete"));
    }

    // ---- job 38: search in the rendered note ----

    @Test
    public void searchInPageStepsThroughMatchesAndCloseAndClearDoTheirOwnThing() throws Exception {
        Main main = StartTest.startMain();
        open(main, write(tree(), "fruit.md", "apple banana\n\nanother Apple"));
        View bar = main.findViewById(R.id.llWebViewSearch);
        EditText field = main.findViewById(R.id.etWebViewSearch);
        TextView counter = main.findViewById(R.id.tvNumberOfMatches);

        shadowOf(main).clickMenuItem(R.id.menu_searchInPage);
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());

        StartTest.buy(main);
        shadowOf(main).clickMenuItem(R.id.menu_searchInPage);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        field.setText("apple");
        assertEquals("(1/2)", counter.getText().toString());
        assertEquals(0xff268BD2, color(field));
        main.findViewById(R.id.btDownWVSearch).performClick();
        assertEquals("(2/2)", counter.getText().toString());
        main.findViewById(R.id.btUpWVSearch).performClick();
        assertEquals("(1/2)", counter.getText().toString());
        field.setText("cherry");
        assertEquals("", counter.getText().toString());
        assertEquals(0xffDC322F, color(field));

        main.findViewById(R.id.btWVSearch).performClick();   // clear
        assertEquals("", field.getText().toString());
        assertEquals(0xff586E75, color(field));
        assertEquals(View.VISIBLE, bar.getVisibility());

        field.setText("banana");
        main.findViewById(R.id.btCloseWVSearch).performClick();   // close
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", field.getText().toString());
    }

    // ---- job 39: tags ----

    @Test
    public void taggedNoteIsIndexedFoundByAllWordsAndByItsHashtag() throws Exception {
        File note = write(tree(), "tagged.md", "---\ntitle: Garden Plan\ntags:\n  - Spring\n  - Early\n---\n\nSow beans #veg soon");
        write(tree(), "other.md", "---\ntitle: Garden Tools\n---\n\nrake");
        Main main = StartTest.startMain();
        open(main, note);
        assertEquals("Tags Added", ShadowToast.getTextOfLatestToast());
        open(main, new File(tree(), "other.md"));
        String index = read(new File(new TagsFilePath(app()).toString()));
        assertTrue(index, index.contains(note + "\nGarden Plan\u0001spring early\u0001#veg"));

        shadowOf(main).clickMenuItem(R.id.menu_tag);
        passLesson();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(43, started.requestCode);
        TagsJumpActivity jump = Robolectric.buildActivity(TagsJumpActivity.class, started.intent).setup().get();
        EditText search = jump.findViewById(R.id.et_tags_search_field);
        RecyclerView list = jump.findViewById(R.id.rv_tags);
        TextView stats = jump.findViewById(R.id.tv_tags_stats);
        assertEquals("2/2 entries", stats.getText().toString());
        search.setText("garden  SPRING");
        assertEquals("1/2 entries", stats.getText().toString());
        search.setText("garden autumn");
        assertEquals("0/2 entries", stats.getText().toString());
        search.setText("garden spring");
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        View row = list.getChildAt(0);
        assertEquals("Garden Plan", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        open(main, new File(tree(), "other.md"));
        row.performClick();
        assertTrue(jump.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(jump).getResultCode(), shadowOf(jump).getResultIntent());
        idle();
        assertEquals("tagged", String.valueOf(main.getSupportActionBar().getTitle()));

        // a hashtag tapped in the page: its link calls ENJSI.lookUpHashTag with the tag
        assertTrue(StartTest.html(main).contains("onclick=\"lookUpHashTag(this);\">#veg</a>"));
        Object bridge = shadowOf((WebView) main.findViewById(R.id.html_mode)).getJavascriptInterface("ENJSI");
        bridge.getClass().getMethod("lookUpHashTag", String.class).invoke(bridge, "#veg");
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(43, started.requestCode);
        jump = Robolectric.buildActivity(TagsJumpActivity.class, started.intent).setup().get();
        assertEquals("#veg", ((EditText) jump.findViewById(R.id.et_tags_search_field)).getText().toString());
        assertEquals("1/2 entries", ((TextView) jump.findViewById(R.id.tv_tags_stats)).getText().toString());
    }

    @Test
    public void resyncIndexesTheFolderTreeThenListsTheTags() throws Exception {
        File note = write(tree(), "deep/er/n.md", "---\ntags:\n  - deep\n---\n\ntext #found");
        write(tree(), "plain.md", "no tags");
        write(tree(), "pic.png", "x");
        Main main = StartTest.startMain();
        open(main, new File(tree(), "plain.md"));
        NavigationTest.fabMenu(main, "Re-index the tags of this folder");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(44, started.requestCode);
        assertEquals(tree().toString(), started.intent.getStringExtra("path"));

        TagsResyncActivity resync = Robolectric.buildActivity(TagsResyncActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, resync.findViewById(R.id.avi).getVisibility());
        assertEquals("Re-indexing tags. Please, wait...", ((TextView) resync.findViewById(R.id.tv_tags_resync_protocol)).getText().toString());
        waitFor(resync::isFinishing);
        assertEquals("All tags saved", ShadowToast.getTextOfLatestToast());
        assertEquals("\u0001deep\u0001#found", ((TextView) resync.findViewById(R.id.all_tag_resync_file_tags)).getText().toString().replace("\n", "\u0001"));
        assertEquals(note + "\n\u0001deep\u0001#found", read(new File(new TagsFilePath(app()).toString())));

        shadowOf(main).receiveResult(started.intent, shadowOf(resync).getResultCode(), shadowOf(resync).getResultIntent());
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TagsJumpActivity.class.getName(), started.intent.getComponent().getClassName());
        TagsJumpActivity jump = Robolectric.buildActivity(TagsJumpActivity.class, started.intent).setup().get();
        assertEquals("1/1 entries", ((TextView) jump.findViewById(R.id.tv_tags_stats)).getText().toString());
    }

    @Test
    public void deleteAllTagsAsksFirstAndABrokenIndexFileIsReset() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File note = write(tree(), "t.md", "x");
        File index = new File(new TagsFilePath(app()).toString());
        write(index.getParentFile(), index.getName(), note + "\n\u0001one\u0001");
        TagsJumpActivity jump = Robolectric.buildActivity(TagsJumpActivity.class).setup().get();
        TextView stats = jump.findViewById(R.id.tv_tags_stats);
        assertEquals("1/1 entries", stats.getText().toString());
        jump.findViewById(R.id.bt_delete_all_tags).performClick();
        idle();
        assertEquals("1/1 entries", stats.getText().toString());   // only after Yes
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        idle();
        assertEquals("All tags deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals("0/0 entries", stats.getText().toString());
        assertEquals("", read(index));

        write(index.getParentFile(), index.getName(), note + "\n\u0001one\u0001\n" + note);   // odd line count
        Global.sortedTexts = null;
        jump = Robolectric.buildActivity(TagsJumpActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem with tags file"));
        assertEquals("0/0 entries", ((TextView) jump.findViewById(R.id.tv_tags_stats)).getText().toString());
    }

    // ---- job 44: recent files ----

    @Test
    public void recentsListTheOpenedNotesNewestFirstAfterARestart() throws Exception {
        File first = write(tree(), "first note.md", "one");
        File second = write(tree(), "second.md", "two");
        File gone = write(tree(), "gone.md", "three");
        Main main = StartTest.startMain();
        open(main, first);
        open(main, gone);
        open(main, second);
        gone.delete();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);   // saved ...
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);  // ... and loaded again
        idle();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(main).clickMenuItem(R.id.menu_recents);
        idle();
        String html = StartTest.html(main);
        assertTrue(html, html.contains("Recent Files"));
        int s = html.indexOf("file://" + second), f = html.indexOf("file://" + EnotesApp.encodeUrlPath(first.toString()));
        assertTrue(html, s > 0 && f > s);
        assertFalse(html, html.contains("gone.md"));
    }

    // ---- job 45: the buffer, sharing into the app, the quick note ----

    @Test
    public void bufferListsItsTextFilesCopiesAndDeletes() throws Exception {
        File buffer = CacheDirs.INSTANCE.getEpsilonDir();
        write(buffer, "a.text", "first saved");
        write(buffer, "b.md", "second saved");
        write(buffer, "c.png", "not text");
        Main main = StartTest.startMain();
        shadowOf(main).clickMenuItem(R.id.see_buffer);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Buffer contents", ((TextView) dialog.findViewById(R.id.insert_dialog_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.component_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("b.md", ((TextView) row.findViewById(R.id.comp_title)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals("second saved", clipboard());
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(0, null, list).findViewById(R.id.component_delete).performClick();
        assertEquals("first saved", clipboard());
        assertFalse(new File(buffer, "a.text").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sharedTextAndLinksLandInTheBuffer() throws Exception {
        StartTest.startMain();
        takeBuffer();
        share("Some shared words Sent via Hermit");
        assertEquals("Share to Epsilon Notes buffer", shadowOf(shareDialog()).getTitle().toString());
        assertEquals(View.GONE, shareDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());   // Markdownify: links only
        comment("my comment");
        shareDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("my comment\n\nSome shared words", takeBuffer());

        String url = servePage("<html><head><title>\n  Local   Page </title></head><body>x</body></html>");
        Share share = share(url);
        comment("see");
        shareDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(share::isFinishing);
        assertEquals("see - [Local Page](" + url + ")", takeBuffer());

        share("never saved");
        shareDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Sharing canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("", takeBuffer());
    }

    @Test
    public void markdownifySavesThePageAsMarkdownFromTheService() throws Exception {
        StartTest.startMain();
        takeBuffer();
        MarkdownifyServer service = new MarkdownifyServer(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("markdownify_url", service.getUrl()).commit();
            String url = servePage("<html><head><title>T</title></head><body><h2>Hello</h2><p>Some <b>bold</b> words</p></body></html>");
            share(url);
            shareDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            File buffer = CacheDirs.INSTANCE.getEpsilonDir();
            waitFor(() -> buffer.list().length == 1 && new File(buffer, buffer.list()[0]).length() > 0);
            assertEquals("Hello\n-----\n\nSome **bold** words\n", takeBuffer());
        } finally {
            service.stop();
        }
    }

    @Test
    public void quickNoteNotificationOpensShareInQuickNoteMode() throws Exception {
        Main main = StartTest.startMain();
        takeBuffer();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("add_note", true).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Add a quick note to the Buffer", shadowOf(n).getContentText().toString());
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        Share share = Robolectric.buildActivity(Share.class, intent).setup().get();
        idle();
        assertEquals("Add a quick note to buffer", shadowOf(shareDialog()).getTitle().toString());
        comment("buy milk");
        shareDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(share.isFinishing());
        assertEquals("buy milk\n\n", takeBuffer());
    }
}
