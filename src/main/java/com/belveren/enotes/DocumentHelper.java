/*
 * Brings a document picked through the storage framework into a notes folder, and exports a note
 * to a document the user creates. Import asks the content resolver for the document's display name
 * and joins it to the target folder. It copies the content only when the canonical result stays
 * inside that folder. Export takes two steps that share the static exportPath: startCreateDocument
 * records the note path and launches the create-document picker. finishExport later writes that
 * note to the returned uri, and does nothing if the first step never ran.
 */
package com.belveren.enotes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;

import java.io.File;
import java.io.IOException;

public class DocumentHelper {

    private static String exportPath;

    public static void importToDirectory(Context context, String directory, Uri uri) {
        String displayName = queryDisplayName(context, uri);
        if (!TextUtils.isEmpty(displayName)) {
            String targetPath = directory + File.separator + displayName;
            // A display name such as "../x.md" in folder "/notes" canonicalizes to "/x.md", which
            // fails this check, so nothing is written.
            if (!isInsideDirectory(directory, targetPath)) {
                return;
            }
            new NoteFile(targetPath)
                    .importFrom(context, uri);
        }
    }

    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/notes2/a.md" from passing as inside
            // "/notes"; an IOException from canonicalizing counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static void startCreateDocument(MainScreen controller, String path) {
        if (!new NoteFile(path).isFile()) {
            EnotesApp.showError("Choose a file");
            return;
        }
        exportPath = path;

        File f = new File(path);

        String name = f.getName();

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, name);
        controller.getMain().startActivityForResult(intent, 36);
    }

    private static String queryDisplayName(Context context, Uri uri) {

        Cursor returnCursor =
                context.getContentResolver().query(uri, null, null, null, null);
        // An empty name comes back when the cursor is null or the column or row can't be read, and
        // importToDirectory then skips the import.
        String r = "";
        if (returnCursor != null) {
            try {
                int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                r = returnCursor.getString(nameIndex);
            } catch (Exception e) {
                // ignore
            }
            returnCursor.close();
        }
        return r;
    }


    public static void finishExport(FileEntry entry, Uri uri) {
        if (exportPath != null && uri != null) {
            new NoteFile(exportPath).exportToUri(entry, uri, "Export complete!");
        }
    }


}
