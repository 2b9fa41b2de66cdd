/*
 * Compresses a file or folder into a zip archive on a worker thread. startZip shows a
 * non-cancelable progress dialog and starts a thread that calls run. When NoteFile.isSafePath
 * accepts the target, the archive is written there directly. Otherwise it is built in a cache temp
 * file, passed to NoteFile.zipTo for the target, and then deleted. onZipDone reloads the file
 * drawer and dismisses the dialog.
 */
package com.belveren.enotes.files.zip;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ProgressDialog;
import com.belveren.enotes.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper implements Runnable {

    private final String sourcePath;
    private final String targetPath;
    private final MainScreen host;
    private ProgressDialog progress;

    public Zipper(MainScreen host, String srcPath, String targetPath) {
        this.host = host;
        this.sourcePath = srcPath;
        this.targetPath = targetPath;
    }

    private void reloadFileList() {

        host.getFileDrawer().reload(false);

    }

    /**
     * Only regular files become entries, so an empty folder adds nothing; putNextEntry closes the
     * previous entry itself.
     */
    private void addFolderToZip(ZipOutputStream zip, File folder, int baseFolderLength) throws IOException {

        for (File file : folder.listFiles()) {

            progress.setProgressMessage(file.getName());

            if (file.isDirectory()) {

                addFolderToZip(zip, file, baseFolderLength);

            } else {

                byte data[] = new byte[2048];
                String unmodifiedFilePath = file.getPath();
                // Names keep the source folder's own name: source /notes/trip has parent /notes,
                // length 6, so /notes/trip/a.txt becomes /trip/a.txt.
                String relativePath = unmodifiedFilePath
                        .substring(baseFolderLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream buffer = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(relativePath);

                zip.putNextEntry(entry);

                int cnt;

                while ((cnt = buffer.read(data, 0, 2048)) != -1) {
                    zip.write(data, 0, cnt);
                }

                buffer.close();

            }

        }
    }

    /**
     * split drops trailing empty strings, so "a/b/" gives "b", while "/" gives no segments and
     * returns "".
     */
    public String getLastSegment(String sourcePath) {

        String[] segments = sourcePath.split("/");

        if (segments.length == 0) return "";

        return segments[segments.length - 1];
    }

    public void onZipDone() {

        // Only the reload is posted to the UI thread; the dismissal below runs on the calling
        // thread.
        host.getMain().runOnUiThread(this::reloadFileList);

        if (progress != null) {
            progress.dismissProgress();
        }
    }

    public void startZip() {

        if (!AppPreferences.getInstance().isAvailable()) {
            Utils.showPremiumNotice();
            return;
        }

        progress = new ProgressDialog(host.getMain());
        progress.setTitle("Zipping");
        progress.setCancelable(false);
        progress.showProgress();

        new Thread(this).start();

    }

    @Override
    public void run() {

        boolean useDirectFile = NoteFile.isSafePath(new NoteFile(targetPath));

        String usedZipPath = useDirectFile ? targetPath : new File(CacheDirs.INSTANCE.getTransitionDir(), "zipper.temp").toString();

        File sourceFile = new File(sourcePath);

        try {

            FileOutputStream targetFile = new java.io.FileOutputStream(usedZipPath);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    targetFile));

            if (!sourceFile.isDirectory()) {

                byte data[] = new byte[2048];
                FileInputStream fi = new FileInputStream(sourcePath);
                BufferedInputStream originBuffer = new BufferedInputStream(fi,
                        2048);
                // A single file becomes one entry named by its last path segment, with no folder
                // part.
                ZipEntry entry = new ZipEntry(getLastSegment(sourcePath));
                out.putNextEntry(entry);

                int cnt;

                while ((cnt = originBuffer.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, cnt);
                }

            } else {

                addFolderToZip(out, sourceFile, sourceFile.getParent().length());

            }

            // Closing finishes the last entry, writes the zip's central directory and closes the
            // file stream beneath it.
            out.close();

            if (!useDirectFile) {

                NoteFile cacheVersion = new NoteFile(usedZipPath);

                cacheVersion.zipTo(host, targetPath);

            }

        } catch (Exception e) {

            EnotesApp.showMessage(e.toString());

        } finally {

            if (!useDirectFile) {
                File tmpFile = new File(usedZipPath);
                // Counts as gone when the file was never created or is deleted; removal happens
                // even when zipping or zipTo failed.
                boolean gone = !tmpFile.exists() || tmpFile.delete();
                if (!gone) EnotesApp.showMessage("Could not delete the file");
            }

        }

        // Runs after success and after a caught exception alike, so the dialog is dismissed in
        // both cases.
        onZipDone();
    }

}
