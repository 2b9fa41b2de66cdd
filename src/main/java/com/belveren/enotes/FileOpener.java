/*
 * Opens and saves notes for the main screen, keeping its name, text, toolbar title, drawer lock
 * and recent-file list in step. openFile sets the name first so the path, title and saved state
 * all refer to the new file. It then takes the text either from a pending editor hand-off or from
 * disk. saveFile writes the screen's current text and reloads the file drawer when the saved
 * folder is the one it shows.
 */
package com.belveren.enotes;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;

import java.io.File;

public class FileOpener {

    private final MainScreen controller;

    public FileOpener(MainScreen controller) {
        this.controller = controller;
    }

    

    public void openFile(String fileName) {

        controller.setName(fileName);

        NoteFile file = new NoteFile(controller.getPath(), fileName);

        // Listed-hidden files lock the drawer and are not added to the recents; the folder index
        // file is also kept out of them.
        if (NoteFile.isListedHidden(fileName)) {
            controller.setDrawerLocked(true);
        } else {
            controller.setDrawerLocked(false);
            if (!"✦Folder_Index✦.md".equalsIgnoreCase(file.getName()))
                controller.getMain().recentFiles.addRecent(file.toString(), System.currentTimeMillis());
        }

        // A pending pair set for this exact path supplies the note text; otherwise the text
        // comes from the file.
        if (Global.isPendingPath(file.toString())) {
            controller.setNoteText(Global.takePendingText());
        } else {
            controller.setNoteText(file.readText());
        }

        controller.getToolbar().setTitle(fileName);
        AppPreferences.getInstance().setSelStart(0);

        controller.getMain().saveCurrentFile();
        controller.getMain().openFolderIndex(false);
        
    }

    public void saveFile(String name) {

        // For a new file the visible folder is set to the note's folder, so the check below holds
        // and the drawer reloads to show the new file.
        if (!new File(controller.getPath(), name).exists()) {
            controller.setCurrentPath(controller.getPath());
        }

        new NoteFile(controller.getPath(), name).save(controller.getMain(), controller.getNoteText());
        controller.getToolbar().setTitle(controller.getName());
        if (controller.getPath().equals(controller.getCurrentPath()))
            controller.getFileDrawer().reload(true);
    }

}
