/*
 * Asks for a folder name, creates that folder inside the screen's current folder and reloads the
 * drawer list. The dialog appears as soon as the object is constructed, so creating an instance is
 * all a caller needs to do. The suggested name is "Folder_" plus a timestamp, fully preselected.
 * On submit, a null sanitised name does nothing; otherwise the folder is created, a success or
 * failure message is chosen by whether it exists afterwards, and the list is reloaded.
 */
package com.belveren.enotes.fileactions;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Main;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.InputDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import java.util.Date;

public final class NewFolderAction {
    private final MainScreen screen;
    private final FileListLoader drawer;

    // ==== init ==================================================
    public NewFolderAction(MainScreen screen, FileListLoader drawer) {

        this.screen=screen;
        this.drawer=drawer;

        showDialog();
    }

    // ==== Methods ===============================================
    private final void showDialog(){
        Main main=screen.getMain();
        InputDialog text=new InputDialog(main);
        text.setTitle("New Folder");
        text.setMessage(ViewUtilsKt.wrapBlueFont("Enter a new folder name"));

        String ds=ViewUtilsKt.formatDate(new Date(),"yyyy-MM-dd-HH-mm-ss");
        final String hint="Folder_"+ds;
        text.setInputText(hint);
        text.setSelectionStart(0);
        // 26 is "Folder_" (7 chars) plus the 19-char timestamp, so the whole suggested name is
        // selected.
        text.setSelectionEnd(26);
        text.setCancelable(true);

        text.show(new InputDialog.Callback(){
            @Override
            public final void onSubmit(String inputString) {

                String safe_folder_name=new NoteFile(inputString).getSafeName();
                if (safe_folder_name!=null) {
                    NoteFile folder=new NoteFile(screen.getCurrentPath(), safe_folder_name);
                    folder.createFolder();
                    // Success is judged only by whether the folder exists afterwards, so an
                    // already existing folder also reports success.
                    EnotesApp.showError(EnotesApp.getStringRes(folder.exists()?R.string.success:R.string.msg_fail));
                    drawer.reload(false);
                }

            }
        });
    }

    // ==== Getters ===============================================
    public final MainScreen getScreen() {
        return screen;
    }

    public final FileListLoader getDrawer() {
        return drawer;
    }

}
