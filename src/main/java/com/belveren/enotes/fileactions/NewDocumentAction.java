/*
 * Asks for the name of a new note in the current folder, creates it empty and opens it for
 * editing. The suggested name is "Note_", a timestamp and the configured extension. On submit the
 * name is sanitised and gets that extension unless it is already a text or listed hidden name. The
 * screen's path is switched to the current folder and the file is saved if absent. If the file
 * then exists, it is opened, the list is reloaded, the drawer is closed and editing starts;
 * otherwise the old path is restored and an error shown.
 */
package com.belveren.enotes.fileactions;

import com.belveren.enotes.DocumentState;
import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Main;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.InputDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class NewDocumentAction {


    private final MainScreen screen;

    public NewDocumentAction(MainScreen screen) {
        this.screen=screen;
    }

    /**
     * Static accessor that the anonymous dialog callback uses to reach the screen.
     */
    public static final MainScreen getScreen(NewDocumentAction action) {
        return action.screen;
    }

    public final void showNewDocumentDialog() {
        Main main= screen.getMain();
        InputDialog text=new InputDialog(main);
        text.setTitle("New Document");
        text.setMessage(ViewUtilsKt.wrapBlueFont("Enter a new file name"));
        text.setCancelable(true);
        text.setSelectionStart(0);
        // 24 covers "Note_" (5 chars) plus the 19-char timestamp, for example
        // "Note_2000-01-31-09-05-07", so only the extension is left unselected.
        text.setSelectionEnd(24);
        String date_str=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        AppPreferences options=AppPreferences.getInstance();
        final String hint="Note_"+date_str+options.getFlExtList();
        text.setInputText(hint);

        text.show(new InputDialog.Callback(){
            @Override
            public final void onSubmit(String returnString) {
        String safe_file_name=new NoteFile(returnString).getSafeName();
        String file_name;

        if (!NoteFile.isTextFile(safe_file_name) && !NoteFile.isListedHidden(safe_file_name)) {
            AppPreferences options=AppPreferences.getInstance();
            file_name=safe_file_name+options.getFlExtList();
        } else {
            file_name=safe_file_name;
        }

        NoteFile file=new NoteFile(getScreen(NewDocumentAction.this).getCurrentPath(), file_name);

        // Kept so the screen's path can be restored if no file ends up existing.
        String old=getScreen(NewDocumentAction.this).getPath();

        // A null safe name skips both the path change and the save; the existence check below
        // still runs.
        if (safe_file_name!=null) {
            getScreen(NewDocumentAction.this).setPath(getScreen(NewDocumentAction.this).getCurrentPath());
            // An existing file is not overwritten; after the message the check below still opens
            // it.
            if (file.exists()) {
              EnotesApp.showMessage("The file already exists");
            } else {
                file.save(getScreen(NewDocumentAction.this).getMain(), "");
            }
        }

        if (file.exists()) { // Если даже после этого файла нет, значит...
            DocumentState documentState = getScreen(NewDocumentAction.this);
            // The name is set to the bare file name, and the title below shows that same name.
            documentState.setName(file_name);
            getScreen(NewDocumentAction.this).openDocument(getScreen(NewDocumentAction.this).getName());
            getScreen(NewDocumentAction.this).getToolbar().setTitle(getScreen(NewDocumentAction.this).getName());
            getScreen(NewDocumentAction.this).getFileDrawer().reload(true);// Покажет новый файл в списке
            getScreen(NewDocumentAction.this).getStartDrawer().closeDrawers();
            getScreen(NewDocumentAction.this).getMain().editCurrentFile();
        } else {
            getScreen(NewDocumentAction.this).setPath(old);
            EnotesApp.showError("Failed to create file");
        }
    } // onSubmit
        });
    } // dialog
}
