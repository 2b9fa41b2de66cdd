/*
 * Writes files on a removable storage volume through the Storage Access Framework, using the tree
 * URI stored in AppPreferences. getSdRoots derives each volume root from the app's external files
 * directories. findSdRoot picks the root a path lies under, and getSdDocument walks the rest of
 * the path through the granted tree, creating what is missing. writeBytes opens that document with
 * the content resolver and overwrites it. Failures are shown to the user and end in a null
 * document or no write.
 */
package com.belveren.enotes.files;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.preferences.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SdCardFiles {

    /**
     * Returns null when the path is under no known root, cannot be canonicalized, no tree URI is
     * stored, or the walk throws.
     */
    static DocumentFile getSdDocument(File file, boolean isDir) {

        String sdRootName = findSdRoot(file);
        if (sdRootName == null) return null;

        String relPath;
        try {
            // Strips the root and the slash after it: root /storage/AB12 (13 chars) and
            // /storage/AB12/notes/a.txt give substring(14), "notes/a.txt".
            relPath = file.getCanonicalPath().substring(sdRootName.length() + 1);
        } catch (IOException e) {
            return null;
        }

        Uri treeUri = AppPreferences.getInstance().getSdUri();

        if (treeUri == null) return null;

        DocumentFile pickedDir;
        try {

            pickedDir = DocumentFile.fromTreeUri(EnotesApp.context, treeUri);

            String[] parts = relPath.split("/");
            for (int i = 0; i < parts.length; i++) {
                // A null directory from fromTreeUri or an earlier step becomes an exception, so
                // the catch below shows the preferences hint.
                if (pickedDir == null) throw new NullPointerException();
                DocumentFile nextPickedDir = pickedDir.findFile(parts[i]);
                if (nextPickedDir == null) {
                    // Every segment but the last is a folder, and the last one is a folder only
                    // when isDir is set; for "notes/a.txt" with isDir false, "a.txt" is created
                    // with MIME type "image".
                    if (i < parts.length - 1 || isDir) {
                        // Directory does not exist
                        nextPickedDir = pickedDir.createDirectory(parts[i]);
                    } else {
                        nextPickedDir = pickedDir.createFile("image", parts[i]);
                    }
                }
                pickedDir = nextPickedDir;
            }

        } catch (Throwable e) {

            /* DocumentFile pickedDir might fail - null */

            EnotesApp.showMessage("SD Card data problem! \n\n Point to SD Card in MyPrefs:\n\n" + e.toString());
            return null;
        }

        return pickedDir;
    }

    /**
     * Returns the first root that is a string prefix of the canonical path, or null.
     */
    static String findSdRoot(File file) {

        String res = null;

        String[] sdRoots = getSdRoots();
        try {
            for (String sdRoot : sdRoots) {
                if (file.getCanonicalPath().startsWith(sdRoot)) {
                    res = sdRoot;
                    break;
                }
            }
        } catch (Throwable e) {
            EnotesApp.showMessage(e.toString());
        }

        return res;
    }

    static String[] getSdRoots() {

        List<String> res = new ArrayList<String>();

        File[] files = EnotesApp.context.getExternalFilesDirs("external");

        for (File file : files) {
            // Null entries are volumes that are not available; excluding the primary volume's
            // directory leaves only the other volumes.
            if (file != null && !file.equals(EnotesApp.context.getExternalFilesDir("external"))) {
                // A directory such as /storage/AB12/Android/data/... gives the root /storage/AB12.
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    EnotesApp.showMessage("Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // Canonical form lets findSdRoot's prefix test on canonical paths match;
                        // on failure the absolute path is kept.
                        path = new File(path).getCanonicalPath();
                    } catch (Throwable e) {
                        EnotesApp.showMessage(e.toString());
                    }
                    res.add(path);
                }
            }
        }

        return res.toArray(new String[0]);
    }

    static void writeText(Context context, File file, String text, boolean useResultOnScreen) {

        writeBytes(context, file, text.getBytes(), useResultOnScreen);
    }

    static void writeBytes(Context context, File file, byte[] bytes, boolean useResultOnScreen) {

        FileOutputStream fos = null;

        try {

            // An existing file is found by the lookup below and kept until its stream is open:
            // mode "wt" truncates it then. A missing one gets a new document.
            DocumentFile doc = SdCardFiles.getSdDocument(file, false);

            if (doc != null) {
                // Mode "wt" truncates, so older, longer content does not remain after the new
                // bytes.
                fos = (FileOutputStream) context.getContentResolver().openOutputStream(doc.getUri(), "wt");
            }

            if (fos != null) {
                fos.write(bytes);
                fos.close();
                if(useResultOnScreen){
                    EnotesApp.showError("Saved " + file.getName() + "!");
                }
            } else {
                EnotesApp.showError("Could not save the file...");
            }


        } catch (Exception e) {
            EnotesApp.showError(e.toString());

        } finally {
            // Closes the stream when write throws before the close above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
