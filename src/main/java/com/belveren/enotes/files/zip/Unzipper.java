/*
 * Extracts a zip archive into a folder on a worker thread, while a non-cancelable progress dialog
 * shows each entry name. startUnzip must run first, because it builds the dialog that unzipFile
 * updates and finishUnzip dismisses. Entries go straight to their files when NoteFile.isSafePath
 * allows it. Otherwise they are staged in a cache temp file and exported through the screen. The
 * file list is reloaded on the UI thread once the worker ends.
 */
package com.belveren.enotes.files.zip;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ProgressDialog;
import com.belveren.enotes.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

    /**
     * Shared by every entry that needs staging; it is deleted after each export and after an I/O
     * failure.
     */
    private final NoteFile tempFile;
    private ProgressDialog progress;

    public Unzipper() {
        this.tempFile = new NoteFile(CacheDirs.INSTANCE.getTransitionDir(), "zipper.temp");
    }

    private void finishUnzip(FileListLoader fileList) {

        if (progress != null) {
            progress.dismissProgress();
        }

        fileList.reload(false);

    }

    private void unzipFile(final String targetFolderString, final String zipFileString, final MainScreen screen, final FileListLoader fileList) {

        byte[] buffer = new byte[1024];

        String fileName;

        try {

            NoteFile fullTargetFolderFile = new NoteFile(targetFolderString);

            if (!fullTargetFolderFile.exists()) {
                fullTargetFolderFile.createDirectory();
            }

            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                fileName = ze.getName();

                NoteFile newFile = new NoteFile(targetFolderString + File.separator + fileName);

                // skip entries that would land outside the target folder
                if (!newFile.getCanonicalPath().startsWith(fullTargetFolderFile.getCanonicalPath() + File.separator)) {
                    ze = zis.getNextEntry();
                    continue;
                }

                progress.setProgressMessage(newFile.getName());

                // A directory entry ("in/") only makes its folder; it has no bytes to write.
                if (ze.isDirectory()) {
                    newFile.createDirectory();
                    ze = zis.getNextEntry();
                    continue;
                }

                // create all non exists folders
                // else you will hit FileNotFoundException for compressed folder
                NoteFile parentFile = new NoteFile(newFile.getParent());
                parentFile.createDirectory();

                if (NoteFile.isSafePath(newFile)) {

                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read returns -1 at the end of the current entry, so each loop copies just
                    // one entry's bytes.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();

                } else {

                    FileOutputStream fos = new FileOutputStream(tempFile);

                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();

                    tempFile.exportToFile(screen, newFile, "");

                    tempFile.delete();

                }

                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            EnotesApp.showError("Unzipped");

        } catch (IOException e) {

            // Removes a partly written staging file from the cache.
            if (tempFile.exists()) tempFile.delete();

            EnotesApp.showMessage(e.toString());

        } finally {

            // Posted from finally, so the dialog is dismissed and the list reloaded after success
            // or failure.
            screen.getMain().runOnUiThread(() -> finishUnzip(fileList));

        }
    }

    public void startUnzip(MainScreen screen, FileListLoader fileList, String zipFile, String outputFolder) {

        // When this preference check fails, no dialog or thread is started.
        if (!AppPreferences.getInstance().isAvailable()) {
            Utils.showPremiumNotice();
            return;
        }

        progress = new ProgressDialog(screen.getMain());
        progress.setTitle("Unzipping");
        progress.setCancelable(false);
        progress.showProgress();

        // unzipFile takes the output folder first and the zip file second, the reverse of this
        // method's parameters.
        Runnable task = () -> unzipFile(outputFolder, zipFile, screen, fileList);

        new Thread(task).start();

    }

}
