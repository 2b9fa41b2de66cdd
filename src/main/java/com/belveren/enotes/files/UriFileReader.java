/*
 * Copies the bytes behind a content URI into a note file, or reads that URI's display name through
 * the content resolver.
 */
package com.belveren.enotes.files;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belveren.enotes.EnotesApp;

import java.io.InputStream;

public final class UriFileReader {

    private final Uri uri;

    public UriFileReader(Uri uri) {
        this.uri = uri;

    }

    // paths: like NoteFile.getParent   fileName: the name only
    public final void copyToFile(NoteFile path, String fileName) {
        // Reads the whole stream into memory with Kotlin's readBytes, then saves it with
        // NoteFile.saveBytes; any exception, including the null checks below, becomes a user
        // message and nothing is saved.
        try {

            NoteFile newFile = new NoteFile(path.toString(), fileName);

            ContentResolver resolver = EnotesApp.context.getContentResolver();

            if (resolver == null) throw new NullPointerException("Could not get the file...");
            InputStream inputStream = resolver.openInputStream(uri);

            if (inputStream == null) throw new NullPointerException("Could not get the file...");

            byte[] bytes = kotlin.io.ByteStreamsKt.readBytes(inputStream);

            if (bytes == null) throw new NullPointerException("Could not get the file...");

            newFile.saveBytes(EnotesApp.context, bytes);

        } catch (Exception e) {
            EnotesApp.showMessage(e.getMessage());
        }
    }

    /**
     * Reads only the first row. Returns "" when the query gives no cursor, no row or no display
     * name column.
     */
    public final String getDisplayName() {
        // A null projection requests every column, so DISPLAY_NAME is present whenever the
        // provider offers it.
        Cursor cursor = EnotesApp.context.getContentResolver()
                .query(uri, null, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            String displayName = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : "";
            cursor.close();
            return displayName;
        }
        return "";
    }

}
