/*
 * Starts the activities the main screen hands work to: the note editor, an image picker, the
 * open-document picker, and a share chooser carrying the note file as an attachment. Each action
 * reads the current folder, file name or text through the MainScreen host and launches from its
 * activity. Request codes 22, 39 and 35 tag the results so the activity can tell them apart.
 * Launch failures are caught and shown on the host's console instead of propagating.
 */
package com.belveren.enotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.edit.EditActivity;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;
import java.lang.reflect.Method;

public class FileActions {

    private final MainScreen host;

    public FileActions(MainScreen host) {
        this.host = host;
    }


    public void openInEditor() {
        Intent editor = new Intent(host.getMain(), EditActivity.class);
        editor.putExtra("currentDirectory", host.getPath());
        editor.putExtra("currentFile", host.getName());
        // Stores the note text against the full path so FileOpener.openFile can reuse it,
        // instead of rereading the file, when it reopens that same path string.
        Global.setPendingText(host.getNoteText(), host.getPath() + File.separator + host.getName());
        try {
            // Any Throwable from the launch is shown as the localized cannot-edit message followed
            // by the exception text.
            host.getMain().startActivityForResult(editor, 22);
        } catch (Throwable e) {
            host.getConsole().showError(EnotesApp.getStringRes(R.string.en_this_file_cannot_be_edited) + "\n" + e.toString());
        }
    }

    public void openImagePicker() {
        // Request code 39 tags the picker result: Main sets the picked image as the index picture.
        ViewUtilsKt.startImagePicker(host.getMain(), 39);
    }

    public void openDocumentPicker() {
        Intent sdcardIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        sdcardIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted; a launch failure is shown on the console rather than thrown.
        sdcardIntent.setType("*/*");
        try {
            host.getMain().startActivityForResult(sdcardIntent, 35);
        } catch (Exception e) {
            host.getConsole().showError("Unable to open Storage Access Network\n" + e.toString());
        }
    }

    public void shareAsAttachment(String currentDirectory, String currentFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // allows sharing a file:// uri on newer Android versions
            try {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Throwable e) {
                // A failure here is only reported: the share below is still attempted.
                host.getConsole().showError("Error sharing as attachment\n" + e.toString());
            }
        }
        try {
            NoteFile file = new NoteFile(currentDirectory, currentFile);
            // When the file does not exist, nothing is sent and no message is shown.
            if (file.exists()) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentFile);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "\n\n----------\n" +
                                "You can view the attached file with Epsilon Notes in Android (https://play.google.com/store/apps/details?id=com.example.notes)"

                );
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_STREAM,
                        Uri.fromFile(file)
                );
                shareIntent.setType(file.getMimeType());
                host.getMain().startActivity(Intent.createChooser(shareIntent, "Choose program"));
            }
        } catch (Throwable e) {
            host.getConsole().showError("Error sharing as attachment\n" + e.toString());
        }
    }

}
