/*
 * Robolectric tests for Main's paid features: the premium gate on the password menu, encrypting
 * and decrypting a note with a session password, HTML export through a folder template, and PDF
 * printing. Each test starts Main through StartTest and drives it with menu clicks, dialogs and
 * bridge calls. It then runs the main looper so posted work finishes before it checks files,
 * toasts, dialogs and the WebView's last loaded page. Purchases go through the PaidBilling shadow.
 * The two nested shadows record the print hand-over from WebView to PrintManager in fields that
 * the PDF test reads back.
 */
package com.belveren.enotes;

import static com.belveren.enotes.StartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belveren.enotes.edit.EditActivity;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.belveren.enotes.billing2.PaidBilling.class, TextToastShadow.class, PremiumCryptoExportTest.PrintableWebView.class, PremiumCryptoExportTest.Printing.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class PremiumCryptoExportTest {

    // Moves the main looper's clock forward one second and runs whatever falls due, so delayed
    // posts such as toasts and page loads land before the asserts; most helpers below end with it.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Clicks the option item with this id as if it were picked from the action bar, then idles so
    // the handler's results can be seen.
    static void menu(Main main, int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    // Writes the text as UTF-8 into a notes folder under the app cache and opens it in Main, so a
    // test can later reread the bytes to see what a menu action wrote; if the folder already
    // exists, mkdirs returns false and nothing changes.
    static File note(Main main, String name, String text) throws Exception {
        File dir = new File(main.getCacheDir(), "notes");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        main.openFile(new NoteFile(f.getPath()), true);
        idle();
        return f;
    }

    /** Sets the session password through the app's password dialog (menu mnpwd). */
    static void password(Main main, String pw) {
        menu(main, R.id.mnpwd);
        // This is the newest dialog Robolectric has recorded, which is the password prompt only if
        // the menu really opened one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input_field)).setText(pw);
        d.findViewById(R.id.bt_ok).performClick();
        idle();
    }

    // Runs the call on a fresh thread, as page JavaScript reaches a bridge off the UI thread, and
    // fails the test if it threw: the handler stores the throwable, join waits so the array is
    // filled before the check, and idle then runs what the bridge posted to the main looper.
    static void onBridgeThread(Runnable call) throws Exception {
        Thread bridge = new Thread(call);
        Throwable[] failure = new Throwable[1];
        bridge.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        bridge.start();
        bridge.join();
        assertEquals(null, failure[0]);
        idle();
    }

    // Returns the value stored under "file_hash" in default shared preferences, or "" when none is
    // stored; the first test reads it after buying and after consuming.
    static String licence(Main main) {
        return PreferenceManager.getDefaultSharedPreferences(main).getString("file_hash", "");
    }

    @Test
    public void premiumJobIsRefusedUntilBoughtAndConsumeRelocks() {
        // Four hundred copies of a 10-character string make 4000 characters, which is over the
        // 3600-symbol limit, so the free drawer shows the limit notice instead of the index.
        String longIndex = String.join("", java.util.Collections.nCopies(400, "index text"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("start_drawer_string", longIndex).commit();
        Main main = StartTest.startMain();
        assertTrue(shadowOf(main.controller.getDrawerWebView()).getLastLoadDataWithBaseURL().data.contains("limit of 3600 symbols"));
        // Keeping the latest dialog lets the test show that the refused menu opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        menu(main, R.id.mnpwd);
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The item checked here is visible before the purchase and hidden after the restart
        // further down.
        assertTrue(main.controller.getContextMenuItem().isVisible());

        StartTest.buy(main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations! You own the app!"));
        assertFalse(licence(main).isEmpty());
        menu(main, R.id.mnpwd);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_input_field).isShown());

        // Consuming the purchase empties the stored hash and brings back the gate, so the same
        // menu is refused again.
        menu(main, R.id.menu_consume);
        assertEquals("Consumed!", ShadowToast.getTextOfLatestToast());
        assertEquals("", licence(main));
        before = ShadowDialog.getLatestDialog();
        menu(main, R.id.mnpwd);
        assertEquals("Available in Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Bought again, the app restarted as a fresh process finds the purchase and hides the buy item.
        StartTest.buy(main);
        // Destroys the first activity and resets the in-memory purchased flag, so the new Main can
        // learn of the purchase only from billing at start-up, as a new process would.
        StartTest.mainController.pause().stop().destroy();
        AppPreferences.getInstance().setPurchased(false);
        main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        assertTrue(AppPreferences.getInstance().isAvailable());
        assertFalse(main.controller.getContextMenuItem().isVisible());
        // Now that the licence is found, the drawer shows the full 4000-character index instead of
        // the limit notice.
        assertTrue(shadowOf(main.controller.getDrawerWebView()).getLastLoadDataWithBaseURL().data.contains(longIndex));
    }

    @Test
    public void encryptDecryptRoundTripsWithAPasswordIsRefusedWithoutAndWrongPasswordFails() throws Exception {
        Main main = StartTest.startMain();
        File f = note(main, "secret.md", "# Secret\n\nplain words");
        // Without a password there is no key: encrypting is refused and the note stays as it is.
        menu(main, R.id.mnencrypt);
        TextView console = main.findViewById(R.id.tv_console);
        assertTrue(console.getText().toString().contains("Not able to encrypt text."));
        assertEquals("# Secret\n\nplain words", read(f));

        StartTest.buy(main);
        // A non-empty session password puts a star prefix on the action bar title.
        password(main, "pw1");
        assertTrue(String.valueOf(main.getSupportActionBar().getTitle()).startsWith("☆ "));
        menu(main, R.id.mnencrypt);
        String enc = read(f);
        // The encrypted file keeps a YAML header with the blue style and encrypted type and wraps
        // the cipher text in a fenced encrypted block, and the plain words are gone.
        assertTrue(enc.contains("style: blue") && enc.contains("type: encrypted") && enc.contains("~~~~~~~~~~encrypted\n") && !enc.contains("plain words"));
        // The rendered encrypted note loads decryptor.js, the page script that offers its own
        // password box.
        assertTrue(StartTest.html(main).contains("js/decryptor.js"));
        // Decrypting under a different password fails, reports to the console and leaves the
        // file's bytes as they were.
        password(main, "pw2");
        menu(main, R.id.mndecrypt);
        assertTrue(console.getText().toString().contains("Wrong password or corrupt text."));
        assertEquals(enc, read(f));
        // An empty password clears the session one; the page's password box (decryptor.js) opens the note decrypted through ENJSI,
        // called on the bridge's own thread, as the page calls it.
        password(main, "");
        assertFalse(String.valueOf(main.getSupportActionBar().getTitle()).contains("☆"));
        // ENJSI is the name the note bridge is registered under on the page WebView.
        com.belveren.enotes.webjs.NoteScriptBridge bridge = (com.belveren.enotes.webjs.NoteScriptBridge) shadowOf((WebView) main.findViewById(R.id.html_mode)).getJavascriptInterface("ENJSI");
        onBridgeThread(() -> bridge.decrypt("pw1"));
        assertTrue(StartTest.html(main).contains("plain words") && String.valueOf(main.getSupportActionBar().getTitle()).startsWith("☆ "));
        // Bridge decryption changes only what is shown; the file on disk stays encrypted.
        assertEquals(enc, read(f));
        onBridgeThread(bridge::clearPassword);
        assertEquals("Password is cleared!", ShadowToast.getTextOfLatestToast());
        assertFalse(String.valueOf(main.getSupportActionBar().getTitle()).contains("☆"));
        password(main, "pw1");
        // Reopening the encrypted note with the session password set and picking mnshow renders
        // the plain text without touching the file; only mndecrypt rewrites it.
        main.openFile(new NoteFile(f.getPath()), true);
        idle();
        menu(main, R.id.mnshow);
        assertTrue(StartTest.html(main).contains("plain words"));
        assertEquals(enc, read(f));
        menu(main, R.id.mndecrypt);
        assertEquals("# Secret\n\nplain words", read(f));

        // A note that earlier versions encrypted without a password (all-zero key) still decrypts.
        password(main, "");
        // With the session password cleared, mndecrypt still recovers a note built in the older
        // layout that zeroKeyNote produces.
        File old = note(main, "old.md", zeroKeyNote("# Old\n\nplain words"));
        menu(main, R.id.mndecrypt);
        assertEquals("# Old\n\nplain words", read(old));
    }

    /** A note as the app wrote it when encrypting without a password: AES/CBC under the all-zero 32-byte key. */
    static String zeroKeyNote(String text) throws Exception {
        // Builds AES/CBC/PKCS5Padding cipher text with a random 16-byte IV and appends the IV
        // after it before Base64 encoding, so a reader must take the last 16 bytes as the IV; for
        // the 18-byte text used above, padding gives 32 bytes of cipher text and a 48-byte
        // payload.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] payload = Arrays.copyOf(enc, enc.length + 16);
        System.arraycopy(iv, 0, payload, enc.length, 16);
        // The frame around the Base64 line follows the app's layout for encrypted notes: a YAML
        // header, an HTML comment, and the ~~~~~~~~~~encrypted fence that holds the payload.
        return "---\nstyle: blue-light\ntitle: Encrypted Document\n...\n\n\n<!-- Below is the encrypted text. Please don't modify it. \n\n \n"
                + "~~~~~~~~~~encrypted\n" + Base64.getEncoder().encodeToString(payload) + "\n~~~~~~~~~~\n\n\nEnd of encrypted text. -->";
    }

    @Test
    public void exportWritesTheNoteIntoItsTemplateWithVariables() throws Exception {
        Main main = StartTest.startMain();
        // The YAML title and author fill the template variables, and the link to other.md checks
        // that exported links take the export extension.
        File f = note(main, "page.md", "---\ntitle: My Page\nauthor: Ann\n---\n# Hello\n\nSee [other](other.md).\n");
        // template.text in the note's folder is the template the export fills, with {{title}} and
        // {{author}} from the YAML and {{content}} from the rendered body.
        Files.write(new File(f.getParentFile(), "template.text").toPath(),
                "<html><title>{{title}}</title>{{content}}<p>by {{author}}</p></html>".getBytes(StandardCharsets.UTF_8));
        menu(main, R.id.export_html);
        // Exports go to an _html subfolder beside the note, named after the note's base name with
        // .html unless the YAML says otherwise.
        File out = new File(f.getParentFile(), "_html/page.html");
        String html = read(out);
        assertTrue(html.startsWith("<html><title>My Page</title>"));
        assertTrue(html.contains(">Hello</h1>") && html.contains("href=\"other.html\"") && html.endsWith("<p>by Ann</p></html>"));
        // With no android_asset reference, the exported page does not point at files bundled
        // inside the app.
        assertFalse(html.contains("android_asset"));
        // After exporting, Main shows the exported file, so its current name is page.html.
        assertEquals("page.html", main.controller.getName());

        // The export opened page.html; back on the note, saved from the editor with YAML "export: htm",
        // it exports itself with that extension.
        main.openFile(new NoteFile(f.getPath()), true);
        idle();
        // The fab starts EditActivity for a result, and pausing Main by hand matches the lifecycle
        // step that comes before the editor appears.
        main.findViewById(R.id.fab).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not launch the started activity, so the test builds EditActivity from
        // the captured intent and later hands its result back to Main.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.etMainWindow)).getText().insert(4, "export: htm\n");
        editor.findViewById(R.id.edit_fab).performClick();
        // Delivering the editor's result and resuming Main saves the note; its "export: htm" then
        // makes the export use .htm both in the file name and in the rewritten links.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        html = read(new File(f.getParentFile(), "_html/page.htm"));
        assertTrue(html.contains("href=\"other.htm\"") && html.endsWith("<p>by Ann</p></html>"));
        WebView page = main.findViewById(R.id.html_mode);
        // An empty MIME type marks a normally rendered page, as opposed to the text/plain source
        // view.
        assertEquals("", shadowOf(page).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(StartTest.html(main).contains(">Hello</h1>"));
    }

    @Test
    public void pdfItemOpensThePrintPreviewWhosePrintButtonPrintsTheWebView() throws Exception {
        Main main = StartTest.startMain();
        note(main, "print.md", "# To print");
        // The PDF item shows a preview dialog with the note source in help_code and its rendering
        // in help_view.
        menu(main, R.id.menu_pdf);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Preparing for PDF printing", ((TextView) d.findViewById(R.id.help_view_header)).getText().toString());
        assertEquals("# To print", ((TextView) d.findViewById(R.id.help_code)).getText().toString());
        assertTrue(shadowOf((WebView) d.findViewById(R.id.help_view)).getLastLoadDataWithBaseURL().data.contains(">To print</h1>"));
        TextView print = d.findViewById(R.id.help_view_cm);
        assertEquals("Print", print.getText().toString());
        // Clears the static record so a value left by another test cannot satisfy the checks.
        Printing.job = null;
        print.performClick();
        assertEquals("PDF Document", Printing.job);
        // The adapter PrintManager received must be the one the preview WebView created, which
        // shows that this WebView is what gets printed.
        assertEquals(((PrintableWebView) org.robolectric.shadow.api.Shadow.extract(d.findViewById(R.id.help_view))).adapter, Printing.adapter);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, Printing.attributes.getMediaSize());
    }

    /** Test-only: Robolectric's WebView makes no print adapter and its PrintManager has no print service; these stand in and record the hand-over. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * The last adapter this WebView created, kept so the test can compare it with the one
         * Printing received.
         */
        PrintDocumentAdapter adapter;

        /**
         * Stands in for WebView.createPrintDocumentAdapter with an adapter whose layout and write
         * do nothing, since only its identity is checked; the name argument is not used.
         */
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            return adapter = new PrintDocumentAdapter() {
                public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback cb, Bundle b) {}
                public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback cb) {}
            };
        }
    }

    // Shadow of PrintManager that stores print's arguments in static fields instead of starting a
    // job; the fields keep their values from one test to the next until reset, which is why the
    // PDF test nulls job first.
    @Implements(PrintManager.class)
    public static class Printing {
        static String job;
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        /**
         * Returns no job object; the test reads only the recorded fields.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attrs) {
            job = name;
            adapter = a;
            attributes = attrs;
            return null;
        }
    }
}
