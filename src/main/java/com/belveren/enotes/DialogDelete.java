/*
 * Asks the user to confirm deleting a named file and, on YES, runs the deletion through
 * AsyncManager with this object as the callback. run saves the end drawer list's instance state
 * and deletes the file. onTaskFinished switches to the folder index when the open file no longer
 * exists, refreshes the drawer and restores the saved state. The state field carries data from run
 * to onTaskFinished, so run must come first.
 */
package com.belveren.enotes;

import android.content.DialogInterface;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.belveren.enotes.MyFile.MyFile;

import java.io.File;

public class DialogDelete extends AlertDialog.Builder implements AsyncManager.Interface{
    private final D host;
    private final String name;

    /**
     * Written in run and read back in onTaskFinished.
     */
    Parcelable state;


    public DialogDelete(D h, String n) {
        super(h.main());
        host=h;
        name=n;
    }

    public void deleteDialog(){

        setTitle("Confirm")
                .setMessage("Are you sure to delete "+name+"?")
                .setPositiveButton("YES", new ConfirmClickListener())
                .setNegativeButton("NO", new CancelClickListener())
                .create().show();
    }

    @Override
    public void onTaskFinished() {

        // If the deleted file was the open one, isFile is false, so the view moves to the visible
        // folder and opens its index file.
        File dnmf = new File(host.getCurrentFileDirectory(), host.getCurrentFile());

        if (!dnmf.isFile()) {
            String folder = host.getCurrentVisibleDirectory();
            host.setCurrentFileDirectory(folder);

            host.setCurrentFile("✦Folder_Index✦.md");
            host.getToolbar().setTitle(host.getCurrentFile());
            host.readFile(host.getCurrentFile());
        }
        // The drawer is refreshed whether or not the open file changed.
        host.drawer().update(false);

        // Any Throwable from restoring is swallowed, so the list keeps the default position of its
        // new adapter.
        try {
            host.getEndDrawerList().onRestoreInstanceState(state);
        } catch (Throwable e) {

        }
    }


    @Override
    public void run() {
        // remember the drawer list's state to restore it after the update
        state = host.getEndDrawerList().onSaveInstanceState();
        new MyFile(name).delete();
    }


    class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the task starts.
            dialog.dismiss();

            new AsyncManager(
                    host.main(),
                    "Deleting...",
                    DialogDelete.this).run();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
