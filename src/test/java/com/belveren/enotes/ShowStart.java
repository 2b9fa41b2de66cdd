/*
 * Reuses StartTest's texts and button helpers, but skips the slides with Skip and resets no static
 * state. Each activity reached is added to one StringBuilder through report. The report and Main's
 * page HTML are written only after Main has started and the looper has idled, and the report is
 * also printed.
 */
package com.belveren.enotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belveren.enotes.welcome.Splash;
import com.belveren.enotes.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command of the README (not part of the test run): starts the app from its launcher in
 * Robolectric, goes through the first-run slides with the storage permission granted, and reports
 * each screen it meets to target/start-report.txt; Main's page goes to target/start-main.html.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStart {

    /**
     * Writes one block per activity: the class name, the title, then the text of each shown
     * TextView under the decor view, in tree order.
     */
    static void report(StringBuilder r, Activity a) {
        r.append("== ").append(a.getClass().getName()).append("\ntitle: ").append(a.getTitle())
                .append("\nvisible text:\n").append(StartTest.texts(a.getWindow().getDecorView())).append('\n');
    }

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder r = new StringBuilder();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash is only recorded. The intent it started is then taken from the application's
        // queue of started activities.
        r.append("== launcher ").append(splash.getClass().getName()).append(" started, finishing: ").append(splash.isFinishing()).append("\n\n");
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        report(r, w);
        StartTest.button(w.getWindow().getDecorView(), "Skip").performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is registered before the result is delivered. 0 is
        // PackageManager.PERMISSION_GRANTED, and 129 is the request code WelcomeActivity asks
        // with.
        w.onRequestPermissionsResult(129, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent next = shadowOf(app).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Two seconds of looper time let work posted during Main's start run before its page and
        // title are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        report(r, main);
        r.append("toolbar title: ").append(main.getSupportActionBar().getTitle()).append('\n');
        File html = new File("target/start-main.html");
        // mkdirs lets the write succeed on a clean checkout. Both paths are relative to the
        // working directory.
        html.getParentFile().mkdirs();
        Files.write(html.toPath(), shadowOf((WebView) main.findViewById(R.id.html_mode)).getLastLoadDataWithBaseURL().data.getBytes(StandardCharsets.UTF_8));
        r.append("page HTML: ").append(html.getAbsolutePath()).append('\n');
        Files.write(new File("target/start-report.txt").toPath(), r.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(r);
    }
}
