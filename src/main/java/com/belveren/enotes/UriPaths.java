package com.belveren.enotes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a file or content Uri into the path of a local file; null when no path can be told.
 */
public class UriPaths {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // External storage documents are "primary:relative/path"; downloads may be "raw:/path".
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (id.length == 2 && "primary".equalsIgnoreCase(id[0]))
                return Environment.getExternalStorageDirectory() + "/" + id[1];
            if (id.length == 2 && "raw".equalsIgnoreCase(id[0]))
                return id[1];
        }
        // Media and many file providers still give the file path in the _data column.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (Exception ignored) {
            // the provider has no _data column
        }
        return null;
    }
}
