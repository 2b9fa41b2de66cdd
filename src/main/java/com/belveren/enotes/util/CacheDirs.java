/*
 * Gives the app's cache and storage locations as a single shared instance. The search results file
 * is fixed once, when the class loads, from the external cache directory of EnotesApp.context, so
 * that context must be set before this class is first used. Most other methods build their folder
 * on each call, creating it on demand, and the "Transition Files" cache folder can be created or
 * deleted as a whole.
 */
package com.belveren.enotes.util;

import android.content.Context;

import com.belveren.enotes.EnotesApp;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CacheDirs {

    public static final CacheDirs INSTANCE = new CacheDirs();

    /**
     * If getExternalCacheDir() returned null at class load, new File(null, name) gives the bare
     * relative name. Its parent is then null, and showResults returns early.
     */
    private static final File resultsFile;

    private CacheDirs() {
    }

    public final void clearTransitionFiles() {
        File dir = new File(EnotesApp.context.getCacheDir(), "Transition Files");
        if (dir.isDirectory()) {
            FilesKt.deleteRecursively(dir);
        }
    }

    public final File getEpsilonDir() {
        File dir;
        try {
            // Keeps the part of the app's external files path before "/Android/data", which is the
            // storage root. For example, "/storage/emulated/0/Android/data/<package>/files" gives
            // "/storage/emulated/0".
            String s = StringsKt.split(EnotesApp.context.getExternalFilesDir("")
                    .getAbsolutePath(), new String[]{"/Android/data"}, false, 0).get(0);
            dir = new File(s, "Epsilon");
            dir.mkdirs();
        } catch (Exception e) {
            dir = new File(EnotesApp.context.getFilesDir(), "Epsilon");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Same root lookup as getEpsilonDir, but it returns the root itself without creating anything,
     * and falls back to the internal files dir.
     */
    public final File getExternalDir() {
        File dir;
        try {
            String s = StringsKt.split(EnotesApp.context.getExternalFilesDir("")
                    .getAbsolutePath(), new String[]{"/Android/data"}, false, 0).get(0);
            dir = new File(s);
        } catch (Exception e) {
            File file = EnotesApp.context.getFilesDir();
            Intrinsics.checkNotNullExpressionValue(file, "dir");
            dir = file;
        }
        return dir;
    }

    public final File getResultsFile() {
        return resultsFile;
    }

    public final File getTransitionDir() {
        File dir = new File(EnotesApp.context.getCacheDir(), "Transition Files");
        dir.mkdirs();
        return dir;
    }

    static {
        Context context = EnotesApp.context;
        Intrinsics.checkNotNullExpressionValue(context, "App.appContext");
        File cacheDir = context.getExternalCacheDir();
        resultsFile = new File(cacheDir, "Search_Results.cm");
    }

}
