/*
 * Deletes one note after a yes/no confirmation, doing the file work through BackgroundTask, with
 * this object as its callback. run() executes in the background: it saves the navigation list's
 * state and then deletes the file. onComplete() then runs on the UI thread. If the screen's open
 * note no longer exists, it opens the current folder's index instead, and in either case it
 * reloads the file drawer and restores the saved list state.
 */
package com.belveren.enotes.util;

import android.os.Parcelable;

import com.belveren.enotes.Main;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deletes a note, specified by its path, after the user confirms it in a dialog.
 * The deletion runs in the background. If the open note no longer exists
 * afterwards, the folder index is opened instead.
 */
public final class NoteDeleter implements BackgroundTask.TaskCallback {

    private final MainScreen noteScreen;
    private final String notePath;
    /**
     * Written by run() on the background thread and read by onComplete() after run() returns, so
     * that the list position survives the drawer reload.
     */
    private Parcelable savedState;

    public NoteDeleter(MainScreen screen, String path) {
        Intrinsics.checkNotNullParameter(screen, "d");
        Intrinsics.checkNotNullParameter(path, "name");

        this.noteScreen = screen;
        this.notePath = path;
        screen.getMain();
    }

    @Override
    public void onComplete() {
        // Checks the note the screen has open, which is not necessarily notePath, so a note stays
        // open if it was not the one deleted.
        File target = new File(noteScreen.path, noteScreen.name);
        if (!target.isFile()) {
            noteScreen.path = noteScreen.getCurrentPath();
            noteScreen.name = "✦Folder_Index✦.md";
            noteScreen.getToolbar().setTitle(noteScreen.name);
            noteScreen.openDocument(noteScreen.name);
        }
        // The reload happens whether or not the open note changed. Any failure while restoring the
        // list state is ignored, so completion never fails on it.
        noteScreen.getFileDrawer().reload(false);
        try {
            noteScreen.getNavList().onRestoreInstanceState(savedState);
        } catch (Throwable ignored) {};
    }

    public final void confirmDelete() {
        Main main = noteScreen.getMain();
        Intrinsics.checkNotNullExpressionValue(main, "d.main()");
        YesNoDialog dialogYes = new YesNoDialog(main);
        dialogYes.setTitle("Delete? ");
        // The path is shown to the user in breadcrumb form, using a blue font.
        dialogYes.setMessage("Are you sure to delete " + ViewUtilsKt.wrapBlueFont(ViewUtilsKt.toBreadcrumbString(this.notePath)) + "?");
        dialogYes.setTitleIcon(R.drawable.smiley_surprised);
        // Only the yes answer starts the background deletion. The dialog's other answer does
        // nothing here.
        dialogYes.showYesNo(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                deleteNote();
                return Unit.INSTANCE;
            }

            public final void deleteNote() {
                BackgroundTask task = new BackgroundTask(noteScreen.getMain(), "Deleting...", NoteDeleter.this);
                task.start();
            }
        });
    }

    @Override
    public void run() {
        // The state is captured before the delete, so the list position can be restored once the
        // drawer reloads without the deleted file.
        savedState = noteScreen.getNavList().onSaveInstanceState();
        (new NoteFile(notePath)).delete();
    }
}
