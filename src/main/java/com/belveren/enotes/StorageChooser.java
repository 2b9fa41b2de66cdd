/*
 * Shows a list of quick-jump folders and opens the one picked in the main screen's file browser.
 * The list starts with two fixed entries, the device storage root and the buffer folder. They are
 * followed by one entry for each app-specific external files directory the system reports.
 */
package com.belveren.enotes;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ListDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;

public class StorageChooser {

        private static String[] folderPaths;

    public static void showDefaultFolders(MainScreen controller) {
        File[] storage = EnotesApp.context.getExternalFilesDirs(null);

        // With two external volumes reported, the arrays hold four entries: the two fixed ones,
        // then Storage 1 and Storage 2.
        folderPaths = new String[storage.length + 2];
        String[] names = new String[storage.length + 2];

        folderPaths[0] = CacheDirs.INSTANCE.getExternalDir().toString();
        names[0] = "Device storage";

        folderPaths[1] = CacheDirs.INSTANCE.getEpsilonDir().toString();
        names[1] = "Epsilon Folder (Buffer)";

        for (int i = 0; i < storage.length; i++) {
            // A null entry, which the system reports for a volume that isn't available, falls back
            // to the device storage path.
            if (storage[i] == null) {
                folderPaths[i + 2] = CacheDirs.INSTANCE.getExternalDir().getAbsolutePath();
            } else {
                folderPaths[i + 2] = storage[i].toString();
                // When an SD uri has been stored, "/storage/X/Android/data/pkg/files" is cut to
                // "/storage/X/", the volume root.
                if (AppPreferences.getInstance().getSdUriString() != null)
                    if (folderPaths[i + 2].contains("Android/data/")) {
                        folderPaths[i + 2] = folderPaths[i + 2].substring(0, folderPaths[i + 2].indexOf("Android/data/"));
                    }
            }
            names[i + 2] = "Storage " + (i + 1);
        }


        ListDialog dialog = new ListDialog(controller.getMain());
        dialog.setTitle("Default folders");
        dialog.setMessage(ViewUtilsKt.wrapBlueFont("Quick jump to one of the folders"));
        dialog.setCancelable(true);
        // The listener indexes the static folderPaths, which lines up with names because both were
        // filled at the same positions.
        dialog.showList(names, which -> controller.getMain().openFolder(folderPaths[which]));

    }
}
