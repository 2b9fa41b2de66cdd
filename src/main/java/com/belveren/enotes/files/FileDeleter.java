/*
 * Deletes a NoteFile, and for a directory all of its contents first, depth-first. Each entry is
 * removed through java.io.File when its path counts as safe, and otherwise through the document
 * provider, with the DocumentFile resolved by SdCardFiles. NoteFile.delete routes through this
 * class, so any delete on a NoteFile is recursive.
 */
package com.belveren.enotes.files;

import android.content.Context;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.belveren.enotes.EnotesApp;

import java.io.File;

public final class FileDeleter {
    private final NoteFile file;

    public FileDeleter(NoteFile file) {
        this.file = file;
    }

    /**
     * Removes only this one entry. For SD card paths the lookup is told whether the entry is a
     * directory, so it is resolved as a folder document or as a file document.
     */
    private final boolean deleteSelf() {
        if (this.file.isSafe()) {
            return new File(this.file.getParent(), this.file.getName()).delete();
        }

        DocumentFile documentFile;
        if (this.file.isDirectory()) {
            documentFile = SdCardFiles.getSdDocument(this.file, true);
        } else {
            documentFile = SdCardFiles.getSdDocument(this.file, false);
        }

        if (documentFile != null) {
            try {
                Context context = EnotesApp.context;
                // A provider failure of any kind is caught and reported as false rather than
                // thrown.
                DocumentsContract.deleteDocument(context.getContentResolver(), documentFile.getUri());
            } catch (Throwable e) {
                return false;
            }
        }

        return true;
    }

    public final boolean deleteRecursively() {
        if (this.file.isFile()) {
            return this.deleteSelf();
        } else if (this.file.isDirectory()) {
            // The children are deleted before the directory itself, so a plain File.delete finds
            // the folder empty. The results for individual children are ignored, and only the
            // final deleteSelf decides the return value.
            String[] children = this.file.list();
            if (children != null) {
                int length = children.length;

                for (int i = 0; i < length; ++i) {
                    String child = children[i];
                    FileDeleter childDeleter = new FileDeleter(new NoteFile(this.file, child));
                    childDeleter.deleteRecursively();
                }
            }

            return this.deleteSelf();
        } else {
            // An entry that is neither a file nor a directory, such as one that does not exist, is
            // not touched and reports false.
            return false;
        }
    }

}
