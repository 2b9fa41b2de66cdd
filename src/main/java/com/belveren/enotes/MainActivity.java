/*
 * Hosts the main notes screen and carries its state across the activity lifecycle. The MainScreen
 * controller holds the current file name, its folder and the folder shown in the file browser.
 * onPause copies these into Global and, unless the pause is for a configuration change, into
 * shared preferences. restoreState reads them back at the next start, falling back to the folder
 * index in the cache folder. The other methods apply drawer, editor and toolbar preferences to the
 * views, resolve a file passed in a view or edit intent, and reset process-wide state when the
 * activity finishes.
 */
package com.belveren.enotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.browser.SortIconRotator;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.recents.RecentFiles;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.preferences.SharedPrefsKt;
import com.belveren.enotes.snapshot.FileRestoreState;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;
import java.util.Stack;

public class MainActivity extends AppCompatActivity {

    public MainScreen controller;
    int savedAppVersion;
    LinearLayout llFileSearch;

    MenuItem openItem;
    MenuItem linkifyItem;

    /**
     * Restore states stacked for back navigation; finish and a long press on back both empty it.
     */
    public Stack<FileRestoreState> history;

    /**
     * Recent-file list: FileOpener adds to it and onPause saves it.
     */
    RecentFiles recentFiles;

    EditText fileSearchField;
    ImageView fabMenuButton;
    FileNavigatorButton indexSwitchButton;
    FileNavigatorButton fileSearchButton;
    FileNavigatorButton dropboxButton;
    ImageView sdCardButton;
    FileNavigatorButton lockSwitchButton;

    ImageView pasteCloseButton;
    ImageView pasteHereButton;
    EditTextWVSearch searchField;

    Toast toast;

    /**
     * While the start-with-drawer preference is on, only a message is shown. Otherwise a locked
     * drawer is unlocked and the right drawer reopened before the left drawer width is applied.
     * The width call gets the negation of canLockDrawer, unlike updateDrawer.
     */
    public void toggleDrawer() {

        if (AppPreferences.getInstance().isStartWithDrawer()) {
            EnotesApp.showMessage(this.getString(R.string.msg_disabl_start_with_drawer));
        } else {
            if (AppPreferences.getInstance().isLockDrawer()) {
                AppPreferences.getInstance().setLockDrawer(false);
                controller.getRightDrawer().openRightDrawerDelayed(controller, false);
            }
            AppPreferences.getInstance().applyDrawerWidth(!AppPreferences.getInstance().canLockDrawer(), this.findViewById(R.id.left_drawer));
        }
    }

    /**
     * Calls the inherited finish directly and skips the override below, so Global state and
     * history are left as they are.
     */
    public void closeActivity() {
        super.finish();
    }

    @Override
    public void finish() {
        // Resets process-wide state before closing; onStop comes after finish in the lifecycle and
        // sets wasStopped back to true.
        Global.finishTime = System.currentTimeMillis();
        Global.clearPassword();
        Global.savedName = null;
        Global.savedCurrentPath = null;
        Global.wasStopped = false;
        if (history != null) history.removeAllElements();

        super.finish();
    }

    public void applyEditorSettings() {

        // Index 0 holds the drawer text, and indexes 1 and 2 the two values passed to
        // setBaseDirectory.
        String[] settings = AppPreferences.getInstance().getStartDrawerPaths();

        controller.getDrawerWebView().getSettings().setDefaultFontSize(AppPreferences.getInstance().getIndexFontSize());
        // When isAvailable is false and the drawer text is longer than 3600 characters, the text
        // from Utils.getPremiumHtml is rendered instead.
        if ((!AppPreferences.getInstance().isAvailable()) && settings[0].length() > 3600) {
            settings[0] = Utils.getPremiumHtml();
        }

        RenderContext ro = new RenderContext();

        if (AppPreferences.getInstance().getDrawerFilePath() != null)
            ro.setBaseFile(AppPreferences.getInstance().getDrawerFilePath());

        ro.setBaseDirectory(settings[1], settings[2]);

        ro.setCommonmarkText(settings[0]);

        ro.setConsole(controller.getConsole());

        controller.getDrawerWebView().openPageDefault(ro);
    }

    public void restoreState() {
        // Each key has a fallback: the folder index name for the file and the cache folder for
        // both paths; onPause writes the same keys.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EnotesApp.context);

        controller.setName(sharedPref.getString("currFile", "✦Folder_Index✦.md"));
        Global.savedName = controller.getName();

        controller.setPath(sharedPref.getString("currDir", EnotesApp.cacheDir));
        Global.savedPath = controller.getPath();


        controller.setCurrentPath(sharedPref.getString("currVis", EnotesApp.cacheDir));
        Global.savedCurrentPath = controller.getCurrentPath();


        // If the restored file no longer exists, the controller and Global are both reset to the
        // folder index in the cache folder, so the start does not point at a missing note.
        if (!new NoteFile(controller.getPath(), controller.getName()).isFile()) {
            Global.savedPath = Global.savedCurrentPath = EnotesApp.cacheDir;
            Global.savedName = "✦Folder_Index✦.md";
            controller.setPath(EnotesApp.cacheDir);
            controller.setCurrentPath(EnotesApp.cacheDir);
            controller.setName("✦Folder_Index✦.md");
        }

        // Reads the value onPause stores from Global.DEFAULT_CODE; it defaults to 0 when the key
        // was never written.
        savedAppVersion = sharedPref.getInt("app_version", 0);

    }


    public void refreshUi() {
        // A reader padding of exactly 8 turns reader mode on; any other value turns it off.
        if (AppPreferences.getInstance().getReaderPadding() == 8) {
            controller.getScreenController().enableReaderMode();
        } else {
            controller.getScreenController().disableReaderMode();
        }

        if (AppPreferences.getInstance().isSlideIp())
            controller.getFixedDrawerButton().setColorFilter(0xFF073642);
        else
            controller.getFixedDrawerButton().setColorFilter(0xFFFFFFFF);

        if (AppPreferences.getInstance().shouldJumpToIndex())
            indexSwitchButton.applyLightTint();
        else
            indexSwitchButton.applyDarkTint();

        if (AppPreferences.getInstance().isFileChooserAtNonDefault())
            lockSwitchButton.setBackgroundColor(0xFF073642);
        else
            lockSwitchButton.setBackgroundColor(0xFF586E75);

        if (!AppPreferences.getInstance().isSortByName())
            controller.getSortButton().applyDarkTint();
        else
            controller.getSortButton().applyLightTint();

        // Posted, so the rotation runs later on the UI thread rather than inside this call.
        controller.getSortButton().post(new SortIconRotator(controller));

    }

    /**
     * Returns a path only for view or edit intents whose uri resolves to a text or listed-hidden
     * file. Other resolved paths are opened through openUri. Content uris with no file path are
     * imported, and the result is marked as a pending transfer. Both of these cases return null,
     * as do other actions and a missing uri.
     */
    String getFileFromIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return null;
            }
            String path = UriPaths.getPath(this, uri);

            if (path != null) {
                if (NoteFile.isTextFile(path) || NoteFile.isListedHidden(path))
                    return path;
                NoteFile intentNoteFile = new NoteFile(path);
                intentNoteFile.openUri(path, this);
            } else if (uri.toString().startsWith("content://")) {
                NoteFile statusFile = FileImporter.importMarkdownFile(this, uri);
                if (statusFile != null) {
                    controller.setPendingTransfer(true, statusFile);
                }
            }
        }
        return null;
    }


    public void updateDrawer() {
        // Unlocks the drawer only when it is locked and locking is allowed, then applies the width
        // with canLockDrawer as given.
        if (AppPreferences.getInstance().isLockDrawer() && AppPreferences.getInstance().canLockDrawer()) {
            AppPreferences.getInstance().setLockDrawer(false);
            controller.getRightDrawer().openRightDrawerDelayed(controller, false);
        }
        AppPreferences.getInstance().applyDrawerWidth(AppPreferences.getInstance().canLockDrawer(), this.findViewById(R.id.left_drawer));

    }


    public void loadBackgroundImage() {

        controller.getImageIndexButton().setVisibility(View.VISIBLE);

        String sd = AppPreferences.getInstance().getIndexWallpaper();

        if (sd.toLowerCase().startsWith("file://"))
            sd = sd.replaceFirst("file://", "");

        File imgFile = new File(sd.trim());
        // A missing file, a null bitmap from decodeFile, or any Throwable while decoding all end
        // in the bundled default image.
        if (imgFile.exists() && imgFile.isFile()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bitmap != null) {
                    controller.getImageIndexButton().setImageBitmap(bitmap);
                    return;
                }
            } catch (Throwable e) {
                // falls back to the default image below
            }
        }

        controller.getImageIndexButton().setImageResource(R.drawable.berlin);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only image hits in a WebView do anything: their url is shown in a long toast, and no
        // menu items are added.
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                int resultType = result.getType();
                switch (resultType) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        String url = result.getExtra();

                        if (url != null) {
                            ViewUtilsKt.showLongToast(this, url);
                        }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        linkifyItem = menu.findItem(R.id.action_linkify);
        controller.setContextMenuItem(menu.findItem(R.id.action_pay));
        openItem = menu.findItem(R.id.action_open);
        // The item kept as the controller's context menu item is hidden when isAvailable is true.
        if (AppPreferences.getInstance().isAvailable()) controller.getContextMenuItem().setVisible(false);
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back empties the history before finishing, then still passes the event
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            history.removeAllElements();
            finish();
        }
        return super.onKeyLongPress(keyCode, event);
    }


    @Override
    public void onPause() {
        // Global is updated on every pause; shared preferences only when the activity is not being
        // recreated for a configuration change.
        Global.savedName = controller.getName();
        Global.savedPath = controller.getPath();
        Global.savedCurrentPath = controller.getCurrentPath();

        controller.getWebView().saveScrollPosition();

        if (!isChangingConfigurations()) {
            recentFiles.save();
            SharedPrefsKt.put("currDir", controller.getPath());
            SharedPrefsKt.put("currFile", controller.getName());
            SharedPrefsKt.put("currVis", controller.getCurrentPath());
            // Stores Global.DEFAULT_CODE under app_version, which restoreState reads into
            // savedAppVersion.
            SharedPrefsKt.put("app_version", Global.DEFAULT_CODE);
            SharedPrefsKt.commit();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The short keys cfl, cvd and cfd hold the file name, the visible folder and the note
        // folder.
        outState.putString("cfl", controller.getName());
        outState.putString("cvd", controller.getCurrentPath());
        outState.putString("cfd", controller.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Global.wasStopped = true;
        super.onStop();
    }


}
