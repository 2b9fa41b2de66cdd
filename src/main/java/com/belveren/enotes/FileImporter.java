/*
 * Copies a document picked through a Uri into the transition cache directory as a note.
 * importMarkdownFile derives a file name from the Uri and rejects names that are not a text type.
 * It then reads the whole content as text and saves it under that name.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.CacheDirs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileImporter {

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable ignored) {}
    }

    private static void closeReaderQuietly(Reader reader) {
        try {
            if (reader != null) reader.close();
        } catch (Throwable ignored) {}
    }

    /**
     * For content Uris the provider's display name is asked for first; if that yields nothing
     * usable, the last segment of the Uri path is used instead.
     */
    private static String queryDisplayName(Context context, Uri uri) {
        String result = null;
        int slash;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    if (result != null) {
                        // Only the last path component is kept, so a display name such as
                        // "x/../y.md" becomes "y.md". Empty, "." or ".." names are dropped.
                        result = new File(result).getName();
                        if (result.isEmpty() || result.equals(".") || result.equals("..")) result = null;
                    }
                }
            } catch (NullPointerException | IllegalStateException e) {
            } finally {
                closeQuietly(cursor);
            }
        }

        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                slash = result.lastIndexOf('/');
                if (slash != -1) {
                    result = result.substring(slash + 1);
                    // Only this path-derived name gets ".md" appended when it is not a text file
                    // name. A path without a slash is returned unchanged.
                    if (!NoteFile.isTextFile(result)) {
                        result += ".md";
                    }
                }
            }
        }
        return result;
    }

    public static NoteFile importMarkdownFile(Activity activity, Uri uri) {
        String name = queryDisplayName(activity, uri);
        NoteFile file = new NoteFile(name);
        if (!file.isTextType()) {
            EnotesApp.showMessage("Fail. Not a Commonmark file.");
            CacheDirs.INSTANCE.clearTransitionFiles();
            return null;
        }
        File transitionCacheDir = CacheDirs.INSTANCE.getTransitionDir();
        String data = readUriText(activity, uri);
        file = new NoteFile(transitionCacheDir, name);
        file.save(activity, data);
        return file;
    }

    private static String readUriText(Context context, Uri uri) {
        InputStream is = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        String result;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // A null stream is turned into an exception so it reaches the same catch and gives an
            // empty string.
            if (is == null) throw new NullPointerException();

            br = new BufferedReader(new InputStreamReader(is));
            line = br.readLine();
            if (line != null) sb.append(line);

            while(true) {
                line = br.readLine();
                if (line == null) {
                    result = sb.toString();
                    break;
                }

                // Lines are joined with the platform separator and none is added after the last
                // one, so "a\nb\n" is read back as "a", separator, "b".
                sb.append(System.lineSeparator()).append(line);
            }
        } catch (NullPointerException | IOException e) {
            result = "";
        } finally {
            closeQuietly(is);
            closeReaderQuietly(br);
        }

        return result;
    }
}
