/*
 * Completes a pending copy or move into the folder now shown. onClick builds the destination from
 * the current path and the pending file's name, refuses a paste onto the file itself, and asks
 * before overwriting an existing file. performCopy then pastes, removes the source on a move,
 * hides the paste menu and refreshes whatever view shows the result.
 */
package com.belveren.enotes.browser;

import android.view.View;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.util.YesNoDialog;

import kotlin.Unit;

public class PasteClickListener implements View.OnClickListener {

    private final MainScreen fileBrowser;
    private final FileListLoader fileList;

    /**
     * Set by each onClick and read later by performCopy, which may run from the overwrite dialog's
     * callback. sourcePath holds the current folder, the target handed to pasteTo.
     */
    private String sourcePath;
    private NoteFile destFile;

    public PasteClickListener(MainScreen browser) {
        fileBrowser = browser;
        fileList = browser.getFileDrawer();
    }

    private void performCopy() {
        fileBrowser.getPendingFile().pasteTo(fileBrowser, sourcePath);

        // Source removal and hiding the paste menu happen only when the paste produced a file.
        // Hiding clears the pending transfer, so the pending file must be deleted before it.
        if (destFile.isFile()) {
            if (fileBrowser.isPendingMove()) {
                fileBrowser.getPendingFile().delete();
            }
            PasteMenuCloseListener.hidePasteMenu(fileBrowser);
        }

        if (destFile.isTextType() || destFile.isHiddenType()) {
            fileBrowser.getMain().openFile(destFile, true);
        } else {
            // For a result that is neither text nor hidden, a folder index page on screen is
            // reopened from the current path; otherwise only the file list is reloaded.
            if (fileBrowser.getName().equals("✦Folder_Index✦.md")) {
                fileBrowser.getMain().openFile(new NoteFile(fileBrowser.getCurrentPath() + "/" + fileBrowser.getName()), false);
            } else {
                fileList.reload(false);
            }
        }
    }

    /**
     * Deletes the existing file first, then copies. It returns Unit.INSTANCE so the method
     * reference fits the Kotlin callback that showYesNo takes.
     */
    private Unit overwriteDestination() {
        destFile.delete();
        performCopy();
        return Unit.INSTANCE;
    }

    @Override
    public void onClick(View view) {
        sourcePath = fileBrowser.getCurrentPath();
        destFile = new NoteFile(sourcePath + "/" + fileBrowser.getPendingFile().getName());

        // A destination equal to the pending file means pasting into the folder it already lives
        // in.
        if (fileBrowser.getPendingFile().equals(destFile)) {
            ViewUtilsKt.showLongToast(fileBrowser.getMain(), "Error! Same source and destination. Choose another folder.");
            return;
        }

        if (destFile.isFile()) {

            YesNoDialog yesNoDialog = new YesNoDialog(fileBrowser.getMain());
            yesNoDialog.setTitle("Overwrite?");
            yesNoDialog.setMessage("The file already exists. Overwrite it?");
            yesNoDialog.showYesNo(this::overwriteDestination);
        } else {
            performCopy();
        }
    }
}
