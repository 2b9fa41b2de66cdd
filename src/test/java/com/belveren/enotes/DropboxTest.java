/*
 * Robolectric end-to-end test of the Dropbox screen against a local DropboxApiServer that serves a
 * temporary folder. It checks that the screen opens only after a purchase, and that uploading a
 * file of the browsed folder adds it both remotely and to the list. It also checks that a failing
 * download shows its error and keeps the screen open. Finally, a successful download must return
 * to Main, whose paste menu moves it into the browsed folder. waitFor polls, because the Dropbox
 * calls run on background tasks whose results are posted back to the main looper.
 */
package com.belveren.enotes;

import static com.belveren.enotes.StartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belveren.enotes.db.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dropboxapi.DropboxApiServer;

/**
 * PaidBilling and TextToastShadow replace real classes for this test; the billing package is
 * listed as instrumented so its shadow can apply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.belveren.enotes.billing2.PaidBilling.class, TextToastShadow.class}, instrumentedPackages = "com.belveren.enotes.billing2")
public class DropboxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Idles the main looper and sleeps 50 ms, up to 100 times (about five seconds), so work posted
    // from background threads can land. It fails the test if the condition is still false
    // afterwards.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(ListView list, String name) {
        // Clicks every row whose item equals name; the screen's adapter holds the plain file
        // names.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
    }

    @Test
    public void uploadsDownloadsToThePasteMenuAndShowsErrors() throws Exception {
        File remote = tmp.newFolder("dropbox");
        Files.write(new File(remote, "remote.md").toPath(), "# From Dropbox".getBytes(StandardCharsets.UTF_8));
        // The server and the assertions below share the remote folder, so the test reads and
        // deletes remote files directly on disk.
        DropboxApiServer server = new DropboxApiServer(remote, "secret", 0);
        try {
            Main main = StartTest.startMain();
            File dir = tmp.newFolder("browsed");
            Files.write(new File(dir, "local.md").toPath(), "# Local".getBytes(StandardCharsets.UTF_8));
            main.openFolder(dir.getPath());
            // The screen reads the host and token from the default preferences, so they must be
            // written before it is built.
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString("dropbox_host", "127.0.0.1:" + server.getPort()).putString("dropbox_token", "secret").commit();

            // Premium: refused until bought.
            while (shadowOf(main).getNextStartedActivityForResult() != null) ;
            // The queue of started activities was drained just before this, so a null right after
            // this click means it started nothing.
            main.findViewById(R.id.btDbLaunch).performClick();
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            StartTest.buy(main);
            main.findViewById(R.id.btDbLaunch).performClick();
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            // The screen is built from the very intent Main started, and its onCreate loads the
            // remote list at once.
            UserActivity screen = Robolectric.buildActivity(UserActivity.class, started).setup().get();
            ListView list = screen.findViewById(R.id.lv_db_files);
            // At first the remote folder holds only remote.md, so one row is expected.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

            // Upload a file of the browsed folder: it lands in the replacement's folder and in the list.
            screen.findViewById(R.id.bt_db_upload).performClick();
            // Lets the list dialog come up before its rows are searched for the local.md entry.
            shadowOf(Looper.getMainLooper()).idle();
            List<View> views = new ArrayList<>();
            StartTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
            for (View v : views) if (v instanceof TextView && "local.md".contentEquals(((TextView) v).getText())) v.performClick();
            // After the upload succeeds the list is reloaded, and it now holds remote.md and
            // local.md.
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("# Local", read(new File(remote, "local.md")));

            // A failed call (the remote file is gone) shows its error and keeps the screen open.
            assertTrue(new File(remote, "local.md").delete());
            // local.md is still listed though deleted remotely, so tapping it downloads a missing
            // file, and the server's error text is expected to contain not_found.
            tap(list, "local.md");
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not_found"));
            assertFalse(screen.isFinishing());

            // Download: back on Main's paste menu, pasted (moved) into the browsed folder.
            tap(list, "remote.md");
            // A successful download records the cached file and finishes the screen.
            waitFor(screen::isFinishing);
            // The screen was built apart from Main, so its result code and intent are handed to
            // Main explicitly.
            shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals(View.VISIBLE, main.findViewById(R.id.llPasteMenu).getVisibility());
            main.findViewById(R.id.btPasteHere).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("# From Dropbox", read(new File(dir, "remote.md")));
            // Pasting moves the file rather than copying it, so the cache copy is gone.
            assertFalse(new File(main.getCacheDir(), "remote.md").exists());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }
}
