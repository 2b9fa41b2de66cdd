/*
 * Renames the drawer entry at one adapter position inside the adapter's folder. The dialog is
 * prefilled with the old name, with the part before the extension preselected. On submit the name
 * is sanitised, an empty result or an existing target stops the rename, and otherwise the file is
 * moved. On success the adapter entry is renamed in place. The open index note is reopened;
 * otherwise the renamed file is opened when its entry is a text or hidden-text type. Any exception
 * is shown on the console and the list is reloaded.
 */
package com.belveren.enotes.fileactions;

import android.text.TextUtils;
import android.util.Log;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Main;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.filebrowser.FileAdapter;
import com.belveren.enotes.filebrowser.FileEntry;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.InputDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import kotlin.io.FilesKt;

import java.io.File;

public final class RenameAction {

    private final MainScreen screen;

    public RenameAction(MainScreen screen, FileListLoader drawer) {
        this.screen=screen;
    }

    public static final MainScreen getScreen(RenameAction action) {
        return action.screen;
    }

    public final void showRenameDialog(final int positionInAdapter) {

        FileAdapter adapter = screen.getAdapter();

        // The position must be valid in the adapter now, and it is read again in the callback, so
        // the list is expected to stay unchanged while the dialog is open.
        FileEntry item = adapter.getItem(positionInAdapter);
        String old = item.getName();

        Main main = screen.getMain();
        InputDialog text = new InputDialog(main);

        text.setTitle("Rename");
        text.setMessage(ViewUtilsKt.wrapBlueFont("Enter a new name"));
        text.setInputText(old);
        text.setSelectionStart(0);

        // The preselected span ends at the length of the string getNameWithoutExtension returns for the old name.
        int selectionEnd = FilesKt.getNameWithoutExtension(new NoteFile(old)).length();
        text.setSelectionEnd(selectionEnd);

        text.setCancelable(true);

        text.show(new InputDialog.Callback() {
            @Override
            public final void onSubmit(String result) {
                String new_safe_name = new NoteFile(result).getSafeName();
                // A null or empty sanitised name closes the dialog with nothing changed.
                if (TextUtils.isEmpty(new_safe_name)) {
                    return;
                }

                // Old and new names both resolve in the adapter's directory, so a rename never
                // moves an entry to another folder.
                String old_path = adapter.getDirectoryPath();
                FileEntry oldItem = adapter.getItem(positionInAdapter);
                NoteFile oldFile = new NoteFile(old_path, oldItem.getName());

                String new_path = adapter.getDirectoryPath();
                NoteFile newFile = new NoteFile(new_path, new_safe_name);

                try {
                    if (newFile.exists()) {
                        EnotesApp.showError("This file exists. Choose another name.");
                    } else {
                        if (oldFile.moveTo(newFile)) {
                            EnotesApp.showError("Success Rename");
                            // The entry is renamed and the adapter notified without reloading the
                            // folder from disk.
                            FileEntry renamedItem = adapter.getItem(positionInAdapter);
                            renamedItem.setName(new_safe_name);
                            adapter.notifyDataSetChanged();

                            // if '✦Folder_Index✦.md' is the open document, reopen it.
                            if ("✦Folder_Index✦.md".equals(getScreen(RenameAction.this).getName())) {
                                Main currentMain = getScreen(RenameAction.this).getMain();
                                // The index path is built from the screen's current folder and the
                                // open document name, not from the adapter's directory.
                                String indexPath = getScreen(RenameAction.this).getCurrentPath() + File.separator + getScreen(RenameAction.this).getName();
                                NoteFile noteFile = new NoteFile(indexPath);
                                currentMain.openFile(noteFile, false);
                            } else {
                                FileEntry openCandidate = adapter.getItem(positionInAdapter);
                                // Only text and hidden-text entries open the renamed file. Other
                                // types are renamed without being opened.
                                if (openCandidate.getType() == FileEntry.TYPE_TEXT) {
                                    getScreen(RenameAction.this).getMain().openFile(newFile, false);
                                } else {
                                    FileEntry hiddenCandidate = adapter.getItem(positionInAdapter);
                                    if (hiddenCandidate.getType() == FileEntry.TYPE_TEXTHIDDEN) {
                                        getScreen(RenameAction.this).getMain().openFile(newFile, false);
                                    }
                                }
                            }
                        } else {
                            getScreen(RenameAction.this).getConsole().showError("The rename procedure failed.");
                        }
                    }
                } catch (Throwable e) {
                    getScreen(RenameAction.this).getConsole().showError(e.toString());
                    Log.d("QQ", "error in DialogRename");
                    e.printStackTrace();
                    getScreen(RenameAction.this).getFileDrawer().reload(false);
                }
            }
        });

    }
}
