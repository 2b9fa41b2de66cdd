/*
 * Exposes note operations to page JavaScript: password state, decrypting or previewing the open
 * note, reading and saving files, toasts and hashtag lookup. With a MainScreen host every method
 * works; with only a base path, read uses that folder, save reports failure and the other
 * host-bound methods return early. JavaScript calls arrive off the UI thread, so work that touches
 * the note or views moves to it. File paths are canonicalized and must lie strictly inside the
 * folder.
 */
package com.belveren.enotes.webjs;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.belveren.enotes.EncryptionHelper;
import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.PasswordManager;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.tags.TagsJumpActivity;

import java.io.File;
import java.io.IOException;

public class NoteScriptBridge {

    /**
     * Null when the bridge is built from a base path; each public method that needs it checks for
     * null first.
     */
    MainScreen host;
    private final String basePath;

    public NoteScriptBridge(MainScreen host) {
        this.host = host;
        basePath = null;
    }

    public NoteScriptBridge(String basePath) {
        host = null;
        this.basePath = basePath;
    }

    /**
     * Called only from peek on the UI thread, after the host check. It decrypts the note into the
     * host and saves with the preloaded flag set and the sidebar shown. It then puts the encrypted
     * text back into the host.
     */
    private void unlockWithPassword(String password) {

        if (!AppPreferences.getInstance().checkAvailable()) return;

        // An empty password keeps the current session password.
        if (!TextUtils.isEmpty(password)) {
            new PasswordManager().applyPassword(host, password);
            showMessage("Session password is set!");
        }

        EncryptionHelper cipherHelper = new EncryptionHelper();

        try {
            String encryptedText = host.getNoteText();
            host.setNoteText(cipherHelper.decryptText(host.getNoteText()));

            AppPreferences.getInstance().setPreloaded(true);

            host.getMain().saveCurrentFile();

            AppPreferences.getInstance().setSidebarHidden(false);

            host.setNoteText(encryptedText);
        } catch (Exception ignored) {
            showMessage("Fail! Wrong password or corrupt file.");
        }

        // Reached after both success and failure, so the flag is cleared either way; only the
        // early return above skips it.
        AppPreferences.getInstance().setPreloaded(false);
    }

    private void refreshNote() {
        host.getFileDrawer().reload(false);
    }

    private void showMessage(String message) {
        EnotesApp.showError(message);
    }

    // I. Public

    @JavascriptInterface
    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(Global.password);
    }

    @JavascriptInterface
    public void clearPassword() {

        if (host == null) return;

        host.getMain().runOnUiThread(() -> {
            new PasswordManager().applyPassword(host, "");
            showMessage("Password is cleared!");
        });
    }

    @JavascriptInterface
    public void decrypt(String password) {

        if (host == null) return;

        host.getMain().runOnUiThread(() -> decryptNote(password));
    }

    /**
     * Reloads the note from disk by name, decrypts it and saves the decrypted text as the current
     * file. If decryption throws, a message is shown and nothing is saved.
     */
    private void decryptNote(String password) {
        if (!AppPreferences.getInstance().checkAvailable()) return;

        if (!TextUtils.isEmpty(password)) {
            new PasswordManager().applyPassword(host, password);
            showMessage("Session password is set!");
        }

        EncryptionHelper cipherHelper = new EncryptionHelper();

        try {
            host.getDocumentLoader().openFile(host.getName());
            host.setNoteText(cipherHelper.decryptText(host.getNoteText()));
            host.getMain().saveCurrentFile();
        } catch (Exception ignored) {
            showMessage("Fail! Wrong password or corrupt file.");
        }
    }

    @JavascriptInterface
    public void peek(String password) {

        if (host == null) return;

        host.getMain().runOnUiThread(() -> unlockWithPassword(password));
    }

    @JavascriptInterface
    public void save(String path, String content) {
        if (host == null) {
            showMessage("Fail!");
            return;
        }
        try {
            if (AppPreferences.getInstance().isJsiDisabled()) {
                showMessage("To use ENJSI, you need to enable it in Preferences");
                return;
            }
            NoteFile absFile = new NoteFile(host.getPath(), path).getCanonicalFile();
            // Example: with folder /n, the path "../x" resolves to /x, which lacks the "/n/"
            // prefix and is rejected. A path that resolves to the folder itself also fails,
            // because it has no trailing separator.
            if (!absFile.getPath().startsWith(new File(host.getPath()).getCanonicalPath() + File.separator))
                throw new IOException(path + " is outside the note folder");
            absFile.save(host.getActivity(), content);
            // The drawer refresh is posted to the main thread because the drawer is a view.
            new Handler(Looper.getMainLooper()).post(this::refreshNote);
        } catch (Exception e) {
            showMessage(e.toString());
        }
    }

    @JavascriptInterface
    public String read(String path) {
        try {
            if (AppPreferences.getInstance().isJsiDisabled()) {
                showMessage("Cannot read. ENJSI is off.");
                // Both a failure and an empty file return "", so the script cannot tell them
                // apart.
                return "";
            }
            String folder = this.host == null ? basePath : this.host.getPath();
            NoteFile absFile = new NoteFile(folder, path).getCanonicalFile();
            if (!absFile.getPath().startsWith(new File(folder).getCanonicalPath() + File.separator))
                throw new IOException(path + " is outside the note folder");
            return absFile.readText();
        } catch (Exception e) {
            showMessage(e.toString());
            return "";
        }
    }

    @JavascriptInterface
    public void toast(String message) {
        showMessage(message);
    }

    @JavascriptInterface
    public void lookUpHashTag(String hashtag) {
        if (host == null) return;
        Intent intent = new Intent(host.getMain(), TagsJumpActivity.class);
        intent.putExtra("hashtag", hashtag);
        // The result comes back to the main activity under request code 43.
        host.getMain().startActivityForResult(intent, 43);
    }

}
