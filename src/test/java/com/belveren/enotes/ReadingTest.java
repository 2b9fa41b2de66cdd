/*
 * Robolectric tests for how Main shows notes: rendering Markdown and YAML into the page WebView,
 * the optional scripts and styles each feature pulls in, link handling, saving ticked checkboxes,
 * the JavaScript bridges and console, the linkify source view, and the asset files that pages
 * name. Helpers write notes into a cache folder, open them through Main or the drawer, run the
 * main looper, and read the HTML the WebView last received through ShadowWebView. Settings are
 * written to default shared preferences and then reloaded into the AppPreferences singleton, so a
 * change made in the middle of a test reaches code that reads the singleton.
 */
package com.belveren.enotes;

import static com.belveren.enotes.StartTest.read;
import static com.belveren.enotes.StartTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.tags.TagsJumpActivity;
import com.belveren.enotes.webjs.CheckBoxBridge;
import com.belveren.enotes.webjs.ConsoleBridge;
import com.belveren.enotes.webjs.NoteScriptBridge;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading notes: the render pipeline from Main, page features, links, checkboxes, bridges, linkify, assets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class ReadingTest {

    /**
     * Page parts that a plain note must not load and that ALL_PARTS switches on; heading_to_toc.js
     * is left out of that check because ALL_PARTS asks for totop, and the totoc case gets a note
     * of its own.
     */
    static final String[] OPTIONAL_PARTS = {"autonumber.css", "toc_inline.css", "welcome_to_console.js", "code_highlight.css",
            "highlight.pack.js", "highlight_init.js", "abcjs_2.3.js", "mathjax", "mermaid.min.js", "touchtocopy.js", "sorttable.js",
            "enacc.js", "decryptor.js", "todo.js", "table_calc.js", "heading_to_top.js", "heading_to_toc.js"};

    /** A note using every page part a YAML key or the content turns on. */
    static final String ALL_PARTS = "---\nheading:\n  - autonumber\n  - totop\ntoc-style: inline\nconsole: on\ncode: highlight\n"
            + "uses:\n  - abc\n  - mathjax\ntype: encrypted\n---\n# One\n\n```java\nint x;\n```\n\n$$x^2$$\n\n```mermaid\ngraph TD; A-->B;\n```\n\n"
            + "<cc>copy me</cc>\n\n<sortable>\n\n| n |\n|---|\n| 2 |\n| # |\n\n</sortable>\n\n<accordion>\n\n## Two\n\n</accordion>\n\n```todo\nx done\n```\n";

    /**
     * Returns the notes folder under the app cache, creating it if needed; every test here writes
     * and opens its files in it.
     */
    static File dir() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes");
        dir.mkdirs();
        return dir;
    }

    /**
     * Runs only the tasks already due on the main looper, without moving its clock forward as the
     * one-second idle in PremiumCryptoExportTest does.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a toast posted by a bridge or handler has been shown before its text is read.
     */
    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static WebView web(Main main) {
        return main.findViewById(R.id.html_mode);
    }

    /**
     * The last loadDataWithBaseURL call on the note WebView; its mimeType is "" for a rendered
     * page and text/plain for the linkify source view.
     */
    static ShadowWebView.LoadDataWithBaseURL page(Main main) {
        return shadowOf(web(main)).getLastLoadDataWithBaseURL();
    }

    /**
     * Booleans and strings go through different editor calls; commit writes at once, and load
     * refreshes the singleton so the app sees the new value.
     */
    static void setting(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        AppPreferences.getInstance().load();
    }

    /** Shows the folder in the drawer and taps the row of the named file. */
    static String openFromDrawer(Main main, File dir, String name) {
        // Scans the drawer rows by file name and clicks the first match, passing the row index as
        // both position and id; if no row matches, the test fails with the missing name.
        main.openFolder(dir.toString());
        idle();
        ListView list = main.controller.getNavList();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(main.controller.getAdapter().getItem(i).getName())) {
                list.performItemClick(null, i, i);
                idle();
                return StartTest.html(main);
            }
        throw new AssertionError("no row " + name);
    }

    /** Opens the note the way the app's links, history and tag jumps do. */
    static String open(Main main, File f) {
        main.openFile(new com.belveren.enotes.files.NoteFile(f.toString()), true);
        idle();
        return StartTest.html(main);
    }

    /**
     * Hands a URL to the WebViewClient as if the page had navigated to it; the returned flag is
     * true when the app handled the link itself, as it does for note links.
     */
    static boolean link(Main main, String url) {
        WebView w = web(main);
        boolean handled = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
        return handled;
    }

    static Set<String> assetsNamed(String html) {
        Set<String> names = new TreeSet<>();
        Matcher m = Pattern.compile("file:///android_asset/([^\"'?#]+)").matcher(html);
        while (m.find()) names.add(m.group(1));
        return names;
    }

    @Test
    public void openNoteFromDrawerRendersItTitlesItAndMakesItRecent() throws Exception {
        Main main = StartTest.startMain();
        File a = write(dir(), "a.md", "# Hello\n\nSome *text*.\n");
        String html = openFromDrawer(main, dir(), "a.md");
        assertTrue(html.contains("<h1 id=\"hello\">Hello</h1>") && html.contains("<em>text</em>"));
        // The base href is the note file itself, so relative links and images resolve against its
        // folder.
        assertTrue(html.contains("<base href=\"file://" + a + "\">"));
        assertEquals("", page(main).mimeType);
        // Opening from the drawer titles the page with the file name minus its extension and puts
        // the note first in the recent paths.
        assertEquals("a", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals(a.toString(), main.recentFiles.getRecentPaths()[0]);
    }

    @Test
    public void pageFeaturesFollowTheMarkdownAndYaml() throws Exception {
        Main main = StartTest.startMain();
        File dir = dir();
        write(dir, "part.md", "---\ntitle: part\n---\nIncluded text\n");
        // One note covers inline marks, a hashtag, an icon, the :en-file: and :en-path: tokens, a
        // priority checkbox, an include, a sized image, a footnote, a table and a bare URL; each
        // expected fragment below is one rendered form.
        File a = write(dir, "a.md", "---\ntitle: My Title\nauthor: Me\ndate: today\ntoc: Contents\n---\n# Head one\n\n[TOC]\n\n## Sub\n\n"
                + "==marked== ^sup^ ++ins++ ~~strike~~ #tag :fa-star: :en-file: in :en-path:\n\n- [ ] (A) first\n- [x] second\n\n{{part.md}}\n\n"
                + "![p](pic.png){width=20% set=left}\n\nfoot[^1]\n\n[^1]: note\n\n| a | b |\n|---|---|\n| 1 | 2 |\n\nhttp://example.com\n");
        String html = open(main, a);
        // The image's width=20% comes after the default 40% in the same style, so the later value
        // wins in CSS; checkbox values are the item's zero-padded position, 00000 for the first
        // and 00001 for the second.
        for (String s : new String[]{"<mark>marked</mark>", "<sup>sup</sup>", "<ins>ins</ins>", "<del>strike</del>",
                "<a class=\"hashtag\" href=\"#\" onclick=\"lookUpHashTag(this);\">#tag</a>", "<i class=\"fa fa-star\"></i>",
                " a.md in " + dir + "</p>", "<h1 id=\"title\" style=\"text-align:center;\">My Title</h1>", ">Me</p>", ">today</p>",
                "<h2 id=\"toc_title\" class=\"nocount\">Contents</h2>", "<li class=\"toc\">", "sub';\">Sub</a></li>",
                "<p>Included text</p>", "style=\"width:40%;float:left;padding:1px;margin-right:10px;width:20%\"",
                "<li class=\"checkbox\"><label><input class=\"checkbox\" type=\"checkbox\" value=\"00000\"/> <span><font color=\"#dc322f\">(A)</font> first",
                "value=\"00001\" checked/>", "name=\"1-return\"><sup>1</sup></a>", "<td>2</td>", "<a href=\"http://example.com\">"})
            assertTrue(s, html.contains(s));
        assertFalse(html.contains("[TOC]") || html.contains("title: part") || html.contains("{width="));
        // A plain note loads none of the optional parts but still brings in the error listener,
        // the checkbox script and the bullet style.
        for (String part : OPTIONAL_PARTS) assertFalse(part, html.contains(part));
        assertTrue(html.contains("errorlistener.js") && html.contains("checkbox.js") && html.contains("hide_bullets.css"));

        html = open(main, write(dir, "all.md", ALL_PARTS));
        // A mermaid fence becomes a no-highlight pre around a numbered mermaid code element.
        assertTrue(html.contains("<pre class=\"no-highlight\"><code class=\"mermaid\" id=\"mermaid0\">graph TD;"));
        for (String part : OPTIONAL_PARTS) {
            if (part.equals("heading_to_toc.js")) continue;
            assertTrue(part, html.contains(part));
        }
        // Setting "console: off" drops errorlistener.js, which the plain note above loaded.
        assertTrue(open(main, write(dir, "toc.md", "---\nheading: totoc\nconsole: off\n---\n# x\n")).contains("heading_to_toc.js"));
        assertFalse(StartTest.html(main).contains("errorlistener.js"));
    }

    @Test
    public void todoFilesSettingsAndPrerenderPasses() throws Exception {
        // The global header and footer wrap Markdown notes, and the compatibility preprocessor
        // holds a pattern line followed by its replacement, the same form as a note's prerender.
        setting("cm_header", "<!-- global header -->");
        setting("cm_footer", "<!-- global footer -->");
        setting("compatibility_preprocessor", "apple\npear");
        Main main = StartTest.startMain();
        File dir = dir();

        String html = open(main, write(dir, "p.md", "---\nprerender: |\n  pear\n  plum\n---\napple\n"));
        assertTrue(html.contains("<!-- global header -->") && html.contains("<!-- global footer -->"));
        // The setting runs first and turns apple into pear, then the note's prerender turns pear
        // into plum, so the page shows plum.
        assertTrue(html.contains("<p>plum</p>"));

        html = open(main, write(dir, "todo.txt", "(A) call +home @phone\nx paid\n"));
        assertTrue(html.contains("<h1 id=\"title\" style=\"text-align:center;\">ToDo.txt</h1>"));
        assertTrue(html.contains("<pre><code class=\"language-todo\">(A) call +home @phone\nx paid\n"));
        assertTrue(html.contains("js/todo.js") && !html.contains("global header") && !html.contains("global footer"));

        View console = main.findViewById(R.id.ll_console);
        // The console stays hidden until an error; a prerender pattern of "(" cannot compile, so
        // opening bad.md shows the console with an error naming where it came from.
        assertEquals(View.GONE, console.getVisibility());
        open(main, write(dir, "bad.md", "---\nprerender: |\n  (\n  x\n---\ntext\n"));
        idle();
        assertEquals(View.VISIBLE, console.getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tv_console)).getText().toString().contains("This error is from Prerender Yaml"));
        // The same bad pattern in the setting gives an error that names the preferences as the
        // source.
        setting("compatibility_preprocessor", "(\nx");
        open(main, write(dir, "c.md", "text\n"));
        idle();
        assertTrue(((TextView) main.findViewById(R.id.tv_console)).getText().toString().contains("This error is from Preferences -> Compatibility Processor"));
    }

    @Test
    public void linksOpenNotesScrollToAnchorsAndGoOut() throws Exception {
        Main main = StartTest.startMain();
        File dir = dir();
        File a = write(dir, "a.md", "[b](b.md)\n");
        File b = write(dir, "b.md", "# B note\n\n## Part\n");
        open(main, a);
        assertTrue(link(main, "file://" + b));
        assertTrue(StartTest.html(main).contains("B note"));
        assertEquals("b", String.valueOf(main.getSupportActionBar().getTitle()));

        open(main, a);
        // The link names b without .md and adds a fragment; the note still opens, and the fragment
        // becomes a script that sets document.location.hash once the page has loaded.
        link(main, "file://" + dir + "/b#part");
        assertTrue(StartTest.html(main).contains("<script>$(function(){document.location.hash=\"#part\"});</script>"));
        assertNotEquals("part", toast());

        // A tel: link goes to the dialer and a web link to an ACTION_VIEW intent, each carrying
        // the URL as its data.
        link(main, "tel:123");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        link(main, "https://example.com/x");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
    }

    @Test
    public void linkToMissingNoteAsksThenCreatesItWithABackLink() throws Exception {
        Main main = StartTest.startMain();
        File dir = dir();
        open(main, write(dir, "a.md", "[new](new.md)\n"));
        // A link to a missing note asks first; on yes the file is created with the target's name
        // as its heading and a link back to the note that linked it.
        link(main, "file://" + dir + "/new.md");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains("Create a file?"));
        dialog.findViewById(R.id.bt_yes).performClick();
        idle();
        File created = new File(dir, "new.md");
        assertEquals("# new\n\n[a](a.md)\n", read(created));
        assertTrue(StartTest.html(main).contains("<h1 id=\"new\">new</h1>"));
    }

    @Test
    public void tickingACheckboxOffersToSaveAndSavesOrReloads() throws Exception {
        Main main = StartTest.startMain();
        File f = write(dir(), "tasks.md", "- [ ] one\n- [ ] two\n");
        open(main, f);
        // ENCheckBox gets "value,checked" from the page; ticking changes the shown note at once
        // and offers a snackbar to save it.
        CheckBoxBridge bridge = (CheckBoxBridge) shadowOf(web(main)).getJavascriptInterface("ENCheckBox");
        bridge.checkBox("00001,true");
        idle();
        View root = main.findViewById(R.id.coordinator_layout);
        assertTrue(StartTest.texts(root).contains("Save changes"));
        StartTest.button(root, "SAVE").performClick();
        idle();
        // The file is trimmed before the compare, so its trailing newline is not part of the
        // check.
        assertEquals("- [ ] one\n- [x] two", read(f).trim());

        bridge.checkBox("00000,true");
        idle();
        assertTrue(main.controller.getNoteText().startsWith("- [x] one"));
        // Reflection reaches the private snackbar so the test can dismiss it as a swipe, which it
        // cannot perform as a gesture; dismissing without SAVE drops the change, the file keeps
        // only the earlier save, and the shown note goes back to it.
        Field field = Main.class.getDeclaredField("saveSnackbar");
        field.setAccessible(true);
        Object bar = field.get(main);
        Field sb = bar.getClass().getDeclaredField("snackbar");
        sb.setAccessible(true);
        Method dispatchDismiss = BaseTransientBottomBar.class.getDeclaredMethod("dispatchDismiss", int.class);
        dispatchDismiss.setAccessible(true);
        dispatchDismiss.invoke(sb.get(bar), BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_SWIPE);
        idle();
        assertEquals("- [ ] one\n- [x] two", read(f).trim());
        assertTrue(main.controller.getNoteText().startsWith("- [ ] one"));
    }

    @Test
    public void checkboxLinesKeepTheirBackslashesWhenShownAndTicked() throws Exception {
        Main main = StartTest.startMain();
        File f = write(dir(), "paths.md", "- [ ] C:\\notes\\x\n- [ ] two\n");
        // Backslashes must come through rendering and the rewrite of the ticked line unchanged,
        // not be read as escapes.
        assertTrue(open(main, f).contains("<span>C:\\notes\\x</span>"));
        ((CheckBoxBridge) shadowOf(web(main)).getJavascriptInterface("ENCheckBox")).checkBox("00001,true");
        idle();
        StartTest.button(main.findViewById(R.id.coordinator_layout), "SAVE").performClick();
        idle();
        assertEquals("- [ ] C:\\notes\\x\n- [x] two", read(f).trim());
    }

    @Test
    public void aUserStyleThatNamesAUrlIsInlined() throws Exception {
        // A user style that contains url(...) is placed inline in a style element exactly as
        // written.
        String css = "body { background: url(https://example.com/bg.png); }";
        setting("prefs_style", css);
        Main main = StartTest.startMain();
        assertTrue(open(main, write(dir(), "s.md", "---\nstyle: user\n---\ntext\n")).contains("<style>" + css + "</style>"));
    }

    @Test
    public void scriptBridgesAndTheConsole() throws Exception {
        Main main = StartTest.startMain();
        File dir = dir();
        write(dir, "data.txt", "stored");
        open(main, write(dir, "a.md", "text\n"));
        NoteScriptBridge enjsi = (NoteScriptBridge) shadowOf(web(main)).getJavascriptInterface("ENJSI");
        // With the jsi setting off, read returns "" and save writes nothing, and each call
        // explains this in a toast.
        assertEquals("", enjsi.read("data.txt"));
        assertEquals("Cannot read. ENJSI is off.", toast());
        enjsi.save("out.txt", "x");
        assertEquals("To use ENJSI, you need to enable it in Preferences", toast());
        assertFalse(new File(dir, "out.txt").exists());

        setting("jsi", true);
        assertEquals("stored", enjsi.read("data.txt"));
        // Paths that climb out of the notes folder with .. are refused for both read and save,
        // while sub/../out.txt resolves back inside the folder and is saved.
        File outside = write(dir.getParentFile(), "outside.txt", "private");
        assertEquals("", enjsi.read("../outside.txt"));
        enjsi.save("../outside.txt", "overwritten");
        assertEquals("private", read(outside));
        enjsi.save("sub/../out.txt", "saved by script");
        idle();
        assertEquals("saved by script", read(new File(dir, "out.txt")));
        enjsi.toast("hello");
        assertEquals("hello", toast());
        // the page calls the bridge on a thread of its own: the toast is posted to the UI thread
        Thread page = new Thread(() -> enjsi.toast("from the page"));
        page.start();
        page.join();
        idle();
        assertEquals("from the page", toast());
        // Looking up a hashtag starts TagsJumpActivity with the tag in the "hashtag" extra.
        enjsi.lookUpHashTag("#tag");
        Intent tags = shadowOf(main).getNextStartedActivity();
        assertEquals(TagsJumpActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("#tag", tags.getStringExtra("hashtag"));

        ConsoleBridge encon = (ConsoleBridge) shadowOf(web(main)).getJavascriptInterface("ENCON");
        View console = main.findViewById(R.id.ll_console);
        TextView text = main.findViewById(R.id.tv_console);
        // ENCON adds lines to the console and shows it; custom takes a hex ARGB colour, and a
        // colour it cannot read adds a usage hint to the console.
        encon.green("first line");
        encon.custom("#FF00FF00", "second line");
        idle();
        assertEquals(View.VISIBLE, console.getVisibility());
        assertEquals("first line\nsecond line\n", text.getText().toString());
        encon.custom("no colour", "x");
        idle();
        assertTrue(text.getText().toString().contains("Use ENCON.custom('#FFA0A0A0','My grey message');"));
        // The copy button puts the console text on the clipboard, clear empties it, and close
        // hides the console.
        main.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("first line\nsecond line\n"));
        main.findViewById(R.id.iv_clear).performClick();
        idle();
        assertEquals("", text.getText().toString());
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, console.getVisibility());
    }

    @Test
    public void linkifyShowsTheHtmlSourceUntilBackAndClearCacheReRenders() throws Exception {
        Main main = StartTest.startMain();
        open(main, write(dir(), "a.md", "# Linked\n"));
        // Linkify shows the page's HTML as text/plain source without the base tag or asset URLs,
        // and back returns to the rendered page.
        shadowOf(main).clickMenuItem(R.id.action_linkify);
        idle();
        assertEquals("text/plain", page(main).mimeType);
        assertTrue(page(main).data.contains("<h1 id=\"linked\">Linked</h1>"));
        assertFalse(page(main).data.contains("<base ") || page(main).data.contains("file:///android_asset/"));
        main.onBackPressed();
        idle();
        assertEquals("", page(main).mimeType);
        assertTrue(StartTest.html(main).contains("Linked"));

        // clear_cache clears the WebView cache, disk files included, and renders the note again.
        assertFalse(shadowOf(web(main)).wasClearCacheCalled());
        shadowOf(main).clickMenuItem(R.id.clear_cache);
        idle();
        assertTrue(shadowOf(web(main)).didClearCacheIncludeDiskFiles());
        assertEquals("", page(main).mimeType);
        assertTrue(StartTest.html(main).contains("Linked"));
    }

    @Test
    public void everyAssetAPageNamesIsPacked() throws Exception {
        Main main = StartTest.startMain();
        // Gathers the assets named by the fullest note, the totoc note and a single-dollar MathJax
        // note, then opens each from the app assets and requires at least one byte, so no page
        // names a missing or empty file.
        Set<String> names = assetsNamed(open(main, write(dir(), "all.md", ALL_PARTS)));
        names.addAll(assetsNamed(open(main, write(dir(), "toc.md", "---\nheading: totoc\n---\n# x\n"))));
        setting("mathjax_single_dollar", true);
        String dollar = open(main, write(dir(), "dollar.md", "$x$\n"));
        // mathjax_single_dollar adds single dollar signs as inline math delimiters and loads the
        // tex-chtml script.
        assertTrue(dollar.contains("inlineMath: [['$', '$']") && dollar.contains("js/mathjax/tex-chtml.js"));
        names.add("css/recents_screen_style.css");
        assertTrue(names.toString(), names.contains("js/mathjax/tex-chtml.js") && names.contains("js/mermaid.min.js")
                && names.contains("js/repairpics.js") && names.size() > 25);
        for (String name : names) {
            try (InputStream in = main.getAssets().open(name)) {
                assertTrue(name, in.read() != -1);
            }
        }
        String fa = new String(main.getAssets().open("css/font-awesome.min.css").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(fa.contains(".fa-star:before"));
        // Fonts are named relative to the css folder as url('../fonts/...'); the capture drops
        // "../" and any query or fragment, each font must open, and at least four must be found.
        Matcher font = Pattern.compile("url\\('\\.\\./(fonts/[^'?#]+)").matcher(fa);
        int fonts = 0;
        for (; font.find(); fonts++) main.getAssets().open(font.group(1)).close();
        assertTrue(fonts >= 4);
        assertNotNull(main.getAssets().open("js/mathjax/output/chtml/fonts/woff-v2/MathJax_Main-Regular.woff"));
        String abc = new String(main.getAssets().open("js/abcjs_2.3.js").readAllBytes(), StandardCharsets.UTF_8);
        // The abcjs asset has jQuery bundled ahead of the plugin, so the file starts with jQuery's
        // banner.
        assertTrue(abc.startsWith("/*! jQuery v1.11.3") && abc.contains("ABCJS.plugin"));
    }
}
