/*
 * Runs the main note-viewing screen: it wires buttons, drawers and menu items to a shared
 * controller (the MainScreen built in onCreate) and sends results from the activities it starts
 * back into that controller. Opening a document sets the file's directory, the browsed folder and
 * the file name, then calls controller.openDocument, while rendering goes through saveCurrentFile
 * into the web view. Across restarts the file location lives in the Global copies, which onCreate
 * or restoreState fill and onResume applies when initialized, pendingNavigation or
 * Global.wasStopped is set. A stack of FileRestoreState entries records earlier files and their
 * scroll ratios, and onBackPressed walks back through it.
 */
package com.belveren.enotes;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.billing.PurchaseManager;
import com.belveren.enotes.browser.DrawerToggle;
import com.belveren.enotes.browser.HomeButtonListener;
import com.belveren.enotes.browser.PasteClickListener;
import com.belveren.enotes.browser.PasteMenuCloseListener;
import com.belveren.enotes.browser.ReaderModeToggle;
import com.belveren.enotes.browser.ScrollToTopListener;
import com.belveren.enotes.browser.SearchEditorActionListener;
import com.belveren.enotes.browser.SettingsClickListener;
import com.belveren.enotes.browser.SortButtonListener;
import com.belveren.enotes.browser.SwipeDrawerTouchListener;
import com.belveren.enotes.browser.UserActivityOpener;
import com.belveren.enotes.compat.MarkdownUtils;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.fileactions.NewDocumentAction;
import com.belveren.enotes.fileactions.NewFolderAction;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.fonts.StylePanel;
import com.belveren.enotes.help2.HelpDialog;
import com.belveren.enotes.indexpanel.IndexPanelBinder;
import com.belveren.enotes.indexpanel.IndexWebLoader;
import com.belveren.enotes.lessons.LessonDialog;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.preferences.MyPrefs;
import com.belveren.enotes.recents.RecentFiles;
import com.belveren.enotes.snapshot.FileRestoreState;
import com.belveren.enotes.tags.TagStore;
import com.belveren.enotes.tags.TagsJumpActivity;
import com.belveren.enotes.tagsresync.TagsResyncActivity;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.KeyboardHelper;
import com.belveren.enotes.util.ListDialog;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.webjs.CheckBoxBridge;
import com.belveren.enotes.welcome.ChangeLogDialog;

import java.io.File;
import java.util.Objects;
import java.util.Stack;

/**
 * Besides the activity callbacks, it receives checkbox toggles from the rendered page through
 * CheckBoxBridge.CheckBoxListener and turns them into edits of the note text.
 */
public class Main extends MainActivity implements CheckBoxBridge.CheckBoxListener {

    /**
     * Built fresh on each setupDrawer call. onOptionsItemSelected offers every menu item to it
     * first, so it must be set before any menu click arrives.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The inflated drawer body, kept so the next setupDrawer can detach it from whichever
     * container currently holds it.
     */
    private LinearLayout drawerContent;
    private PurchaseManager billingHelper;
    /**
     * Set by onCheckBoxChanged and dismissed and cleared by saveCurrentFile, so only one save
     * prompt is tracked at a time.
     */
    private SaveChangesSnackbar saveSnackbar;
    private StylePanel styleManager;
    /**
     * Set true at the end of onCreate and cleared by the first onResume that applies the Global
     * copies, so the first resume after creation reopens the document.
     */
    private boolean initialized;

    /**
     * Set when request 22 returns data, so the next onResume reopens the file that request named.
     * onResume clears it.
     */
    boolean pendingNavigation;

    /**
     * One-shot reload request that onResume sets and the next saveCurrentFile passes to openPage
     * before resetting it.
     */
    private boolean reloadFlag = false;

    private void initESDrawerButton() {

        // The listener gets the controller, not the activity, so it works on shared screen state.
        // setupDrawer calls this again on every rebuild.
        controller.getReaderModeButton().setOnClickListener(new ReaderModeToggle(controller));
    }

    private void initSettingsButton() {

        // One listener instance serves both the settings icon and the index-file button, so both
        // open the same settings flow.
        View.OnClickListener settingsListener = new SettingsClickListener(controller);

        findViewById(R.id.iv_settings).setOnClickListener(settingsListener);
        findViewById(R.id.btShowIndexFile).setOnClickListener(settingsListener);
        findViewById(R.id.imageIndex).setOnClickListener(this::onIndexPanelSettingsClick);

        // The background image and editor settings are reapplied here, so each drawer rebuild, and
        // so each onResume, picks up changed preferences.
        loadBackgroundImage();
        applyEditorSettings();
    }

    private void onFileSearchClick(View view) {

        toggleFileSearch(view);
    }

    private void toggleFileSearch(View view) {

        // The premium check comes first, so without it neither showing nor hiding the search row
        // happens.
        if (!AppPreferences.getInstance().isAvailable()) {

            Utils.showPremiumNotice();

            return;
        }

        if (llFileSearch.getVisibility() == View.GONE) {

            // Showing the row goes through the lesson dialog, which calls showFileSearch as its
            // continuation. Hiding happens at once, resets the button tint and closes the
            // keyboard.
            new LessonDialog(this, "lesson_search_in_files_button", this::showFileSearch).show();
        } else {

            llFileSearch.setVisibility(View.GONE);

            fileSearchButton.applyDarkTint();

            new KeyboardHelper(view).hideKeyboard();
        }
    }

    private void onSdCardClick(View view) {

        // Without storage permission the click does nothing and shows no message.
        if (EnotesApp.hasStoragePermission())
            StorageChooser.showDefaultFolders(controller);
    }

    private void onEditButtonClick(View view) {

        // The same button has two jobs. With the file drawer closed it edits the open note, and
        // with the drawer open at END it offers to create a new document.
        if (!controller.getStartDrawer().isDrawerOpen(GravityCompat.END))
            editCurrentFile();
        else
            new NewDocumentAction(controller).showNewDocumentDialog();
    }

    private void onCreateFolderClick(View view) {

        new NewFolderAction(controller, controller.getFileDrawer());
    }

    private void onFabClick(View view) {

        showFabMenu();
    }

    private void openTagsJump() {

        // Request code 43 is handled in onActivityResult, which takes the chosen path from the
        // "path" extra.
        startActivityForResult(new Intent(this, TagsJumpActivity.class), 43);
    }

    private void jumpToTaggedFile(String path) {

        // Empty or null paths are dropped before anything is scheduled.
        if (TextUtils.isEmpty(path))
            return;

        Handler handler = new Handler();
        // The open runs 300 ms later on the main thread's Handler, not inside the activity-result
        // callback. openPathDelayed trims the path and adds the current file to history.
        handler.postDelayed(() -> openPathDelayed(path), 300);
    }

    private void reopenCurrentFile() {

        DocumentState screen = controller;

        // Passes false for both flags, so reopening neither adds history nor moves the browsed
        // folder, and only the note's own file is reloaded from disk.
        openFileInternal(new NoteFile(screen.path, screen.name), false, false);
    }

    private void onDrawerSeparatorClick(View view) {

        // Flips between the sliding and the fixed drawer, then rebuilds the drawer so the content
        // moves into the matching container.
        AppPreferences.getInstance().toggleSlideIp();

        setupDrawer();
    }

    private void onIndexPanelSettingsClick(View view) {

        new LessonDialog(this, "lesson_index_panel_settings_button").show();
    }

    /**
     * Reads the three strings saved under "cfl", "cfd" and "cvd". A missing key yields null in
     * both the controller and the Global copy.
     */
    private void restoreState(Bundle bundle) {

        //restore paths to current file
        controller.setName(bundle.getString("cfl"));
        // Each Global copy mirrors one controller field so onResume can put them back. The file
        // name goes to savedName, the directory to savedPath and the browsed path to savedCurrentPath.
        Global.savedName = controller.getName();

        controller.setPath(bundle.getString("cfd"));
        Global.savedPath = controller.getPath();

        controller.setCurrentPath(bundle.getString("cvd"));
        Global.savedCurrentPath = controller.getCurrentPath();
    }

    private void setupDrawer() {

        // isTablet comes from a resource qualifier. Only tablets keep the fixed-drawer separator
        // and button.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        DrawerLayout drawerLayout = findViewById(R.id.start_drawer_layout);

        // Detaching the old content first keeps the previous inflation from staying in its
        // container when the new one is added below.
        if (drawerContent != null)
            ((ViewGroup) drawerContent.getParent()).removeView(drawerContent);

        DrawerToggle dt = new DrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

        LinearLayout windowLayout = findViewById(R.id.window_layout);

        dt.setSidePanel(windowLayout);

        drawerToggle = dt;

        drawerContent = (LinearLayout) View.inflate(this, R.layout.left_drawer_content, null);

        // When sliding is off, content goes into the always-visible second container and the
        // drawer is locked closed, so swipes cannot open an empty drawer. When sliding is on,
        // content goes into the drawer and the fixed container is hidden.
        if (!AppPreferences.getInstance().isSlideIp()) {

            findViewById(R.id.left_drawer_container2).setVisibility(View.VISIBLE);

            ((FrameLayout) findViewById(R.id.left_drawer_container2)).addView(drawerContent);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {

            ((FrameLayout) findViewById(R.id.left_drawer_container)).addView(drawerContent);

            findViewById(R.id.left_drawer_container2).setVisibility(View.GONE);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        if (!isTablet) {

            findViewById(R.id.btFixedDrawerSeparator).setVisibility(View.GONE);

            controller.getFixedDrawerButton().setVisibility(View.GONE);
        } else
            controller.getFixedDrawerButton().setOnClickListener(this::onDrawerSeparatorClick);

        initESDrawerButton();

        initSettingsButton();

        ViewSwitcher switcher = findViewById(R.id.indexPanelSwitcher);

        // Index tab 1 shows the second child of the switcher and loads the folder index into it
        // without opening it as the current file.
        if (AppPreferences.getInstance().getIndexTab() == 1) {

            switcher.setDisplayedChild(1);
            openFolderIndex(false);
        }

        controller.getToolbar().applyColorFromPrefs();

        refreshUi();

        // Binding the index panel comes last, after the content and switcher are in place for this
        // rebuild.
        new IndexPanelBinder(this).bindIndexPanel();
    }

    @Override
    protected void onResume() {

        super.onResume();

        EnotesApp.setNavigationBarBlack(this);

        // The steps below run on every resume, so changes to preferences, tags, the index file and
        // billing made in other screens take effect here.
        recentFiles.load();

        if (!EnotesApp.hasStoragePermission()) {

            EnotesApp.showMessage(EnotesApp.getStringRes(R.string.provide_read_write_permissions));

            closeActivity();
        }

        // The billing client is also created in onPostCreate, so on first launch this call runs a
        // second time.
        billingHelper.createClient();

        AppPreferences.getInstance().load();

        controller.getRightDrawer().openRightDrawer(controller);

        controller.getFab().applyOptions(true);

        controller.getFab2().applyOptions(false);
        controller.getFabUp().applyOptions(false);

        new TagStore(this).loadTags();

        Utils.openIndexFile(controller);

        // When file association is turned off, the app's preferred-activity defaults are cleared.
        // Any failure from the package manager is ignored.
        if (!AppPreferences.getInstance().isAssociateFiles()) {

            try {

                this.getPackageManager().clearPackagePreferredActivities("com.belveren.enotes");
            } catch (Throwable e) {
                //do nothing
            }
        }

        // The drawer is rebuilt on each resume, which also reapplies the settings button,
        // background image and index panel.
        setupDrawer();

        // A pending copy or move keeps the paste menu visible and opens the file drawer at END, so
        // the user can choose where to paste.
        if (controller.getPendingFile() == null)
            controller.getPasteMenu().setVisibility(View.GONE);
        else {
            controller.getPasteMenu().setVisibility(View.VISIBLE);

            controller.getStartDrawer().openDrawer(GravityCompat.END);
        }

        // The note notification follows the add-note preference and is shown or cancelled each
        // time.
        if (AppPreferences.getInstance().isAddNote())
            Notifications.showNotification(this);
        else
            Notifications.cancelNotification();

        controller.getWebView().getSettings().setTextZoom(AppPreferences.getInstance().getTextZoom());

        updateDrawer();

        // The image index button is hidden only when premium is available and the controller has
        // that button.
        if (AppPreferences.getInstance().isAvailable() && controller.getImageIndexButton() != null)
            controller.getImageIndexButton().setVisibility(View.GONE);

        controller.getToolbar().setTitle(controller.getName());

        controller.getWebView().setOnTouchListener(new SwipeDrawerTouchListener(controller));

        // Runs once after onCreate, after a request-22 result, or when Global.wasStopped is set.
        // It restores the file name, browsed path and directory from the Global copies, then
        // clears every trigger flag so later resumes skip it. The pairing must match restoreState
        // and onCreate: savedName is the file name, savedCurrentPath the browsed path, savedPath the
        // directory.
        if (Global.wasStopped || initialized || pendingNavigation) {

            //restore where we were before jumping to a file
            controller.setName(Global.savedName);
            controller.setCurrentPath(Global.savedCurrentPath);
            controller.setPath(Global.savedPath);

            // This has to be read before setEditorSaved(false) below. reloadFlag is then passed to
            // the next saveCurrentFile call, which resets it.
            if (Global.isEditorSaved() && pendingNavigation)
                reloadFlag = true;

            initialized = false;

            Global.setEditorSaved(false);
            Global.wasStopped = false;
            pendingNavigation = false;

            controller.openDocument(controller.getName());
        }

        // Runs on every resume, whether or not the document was reopened above.
        controller.getFileDrawer().reload(false);
    }

    @Override
    public void onDestroy() {

        // The billing connection is closed before the activity is torn down.
        billingHelper.disconnect();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity finishes when less than 1000 ms have passed since Global.finishTime.
        if ((System.currentTimeMillis() - Global.finishTime) < 1000)
            finish();

        // Taken in onStart rather than onCreate, so the search field reference is refreshed each
        // time the activity becomes visible.
        searchField = findViewById(R.id.etWebViewSearch);

        EnotesApp.setKeepScreenOn(this, AppPreferences.getInstance().isKeepScreenOn());
    }

    public void openFolderIndex(boolean useHtml) {

        ViewSwitcher switcher = findViewById(R.id.indexPanelSwitcher);

        // With the first switcher child showing and jump-to-index off, nothing is loaded, because
        // the index view is not on screen.
        if (switcher.getDisplayedChild() == 0 && !AppPreferences.getInstance().shouldJumpToIndex())
            return;

        // For a browsed folder "/notes", each text extension is tried on "/notes/index" and the
        // first existing match is kept. If none matches, the bare "/notes/index" is still used
        // when it exists as a regular file.
        String path = controller.getCurrentPath() + "/index";

        //try to find a text index
        for (String ext : NoteFile.getTextExtensions()) {

            if (new NoteFile(path + ext).exists()) {

                path += ext;

                break;
            }
        }

        //there is no text index, fall back to the folder index page
        if (!new NoteFile(path).exists() || !new NoteFile(path).isFile())
            path = controller.getCurrentPath() + File.separator + "\u2726Folder_Index\u2726.md";

        // The index is always loaded into the panel, but it only becomes the open document when
        // useHtml and jump-to-index are both on, and then it goes into history.
        new IndexWebLoader(this, controller, path).loadIndex();

        if (useHtml && AppPreferences.getInstance().shouldJumpToIndex())
            openFile(new NoteFile(path), true);
    }

    public void removeWallpaper() {

        // The same files/images/wallpaper.jpg path that request 39 writes. Clearing the preference
        // and reloading the image then show no wallpaper.
        File imagePath = new File(getFilesDir(), "images");

        File file = new File(imagePath, "wallpaper.jpg");

        if (file.isFile())
            file.delete();

        AppPreferences.getInstance().setIndexWallpaper("");

        loadBackgroundImage();
    }

    public void editCurrentFile() {

        // The folder index page is not a real file, so the first check offers to create a document
        // and the second shows the error and stops before the editor opens.
        if (controller.getName().equals("\u2726Folder_Index\u2726.md")) {

            DrawerLayout dLayout = findViewById(R.id.drawer_layout);

            dLayout.openDrawer(GravityCompat.END);

            new NewDocumentAction(controller).showNewDocumentDialog();
        }

        if (controller.getName().equals("\u2726Folder_Index\u2726.md")) {

            EnotesApp.showError(EnotesApp.getStringRes(R.string.en_open_or_create_cm_file));

            return;
        }

        // The scroll position is saved before leaving, so the view can return to the same spot
        // after editing.
        controller.getWebView().saveScrollPosition();

        controller.getFileActions().openInEditor();
    }

    public void pushHistory(File file) {

        // The current file is pushed only when the target differs. Opening "/a/b.md" while
        // "/a/b.md" is showing adds no entry, so reopening a page does not stack duplicates.
        if (!new File(controller.getPath(), controller.getName()).equals(file))
            history.push(new FileRestoreState(new File(controller.getPath(), controller.getName()), controller.getWebView().computeScrollRatio()));
    }

    public void saveCurrentFile() {

        // Any checkbox save prompt is dismissed, since this call renders the note again from its
        // current text.
        if (saveSnackbar != null) {
            saveSnackbar.dismiss();
            saveSnackbar = null;
        }

        if (controller.getConsole().isVisible())
            controller.getConsole().hide();

        // The render context holds the note's directory and name for relative links, the toolbar,
        // the raw text and the console for errors.
        RenderContext context = new RenderContext();

        context.setBaseDirectory(controller.getPath(), controller.getName());
        context.setToolbar(controller.getToolbar());
        context.setCommonmarkText(controller.getNoteText());
        context.setConsole(controller.getConsole());

        // Linkify mode renders with mode 2. Otherwise a locked drawer shows the text unrendered
        // and returns before reloadFlag is reset, and the normal path renders with mode 0.
        if (AppPreferences.getInstance().isLinkifyOn())
            controller.getWebView().openPage(context, 2, reloadFlag, false);
        else {

            if (controller.isDrawerLocked()) {
                controller.getWebView().loadPlainText(context);

                return;
            }

            controller.getWebView().openPage(context, 0, reloadFlag, true);
        }

        reloadFlag = false;
    }

    @Override
    public void onCheckBoxChanged(int itemPos, boolean isChecked) {

        // The snackbar is kept in saveSnackbar so saveCurrentFile can dismiss it. Its action
        // reopens the current file without adding history or changing the browsed folder.
        saveSnackbar = new SaveChangesSnackbar(controller, this::reopenCurrentFile);

        saveSnackbar.show();

        // Only the in-memory note text changes here. The snackbar decides whether the result is
        // kept or the file is reopened.
        controller.setNoteText(MarkdownUtils.toggleCheckbox(controller, itemPos, isChecked));
    }

    public void showFabMenu() {

        // Row 0 holds the action keys and row 1 the labels shown in the list. A chosen index picks
        // the same position in both.
        final String[][] arrays = Utils.getResourcePairs(R.array.fab_context_menu);

        ListDialog.Listener selectionListener = selected -> runFabAction(arrays, selected);

        ListDialog menu = new ListDialog(this);

        menu.setTitle("Choose an action");

        menu.showList(arrays[1], selectionListener);
    }

    private void runFabAction(String[][] arrays, int selected) {

        // Keys are matched in lower case, and a key with no case here does nothing.
        switch (arrays[0][selected].toLowerCase()) {

            case "create_folder":

                new NewFolderAction(controller, controller.getFileDrawer());

                break;

            case "toggle_brsr":

                toggleDrawer();

                break;

            case "go_file_dir":

                // Jumps the browser to the open file's folder only if that folder still exists,
                // and reloads the browser list.
                if (new File(controller.getPath()).exists()) {

                    controller.setCurrentPath(controller.getPath());

                    controller.getFileDrawer().reload(true);
                } else
                    controller.getConsole().showError("Failed to open the folder");

                break;

            case "retag":

                Intent intent = new Intent(this, TagsResyncActivity.class);

                // Request 44 sends the browsed folder to the resync screen. Its result then opens
                // the tag jump screen in onActivityResult.
                intent.putExtra("path", new File(controller.getCurrentPath()).toString());

                startActivityForResult(intent, 44);

                break;

            case "create_file":

                new NewDocumentAction(controller).showNewDocumentDialog();

                break;

            case "lock_folder":

                // When the chooser is still at its default, locking goes through the lesson
                // dialog. Otherwise the locked path is passed again, which resets the chooser to
                // its default, and the indicator shows the lock off.
                if (!AppPreferences.getInstance().isFileChooserAtNonDefault())
                    new LessonDialog(this, "lesson_hide_exit_button", this::lockFolder).show();
                else {
                    AppPreferences.getInstance().setFileChooserPath(AppPreferences.getInstance().getFileChooserPath());

                    controller.getFileDrawer().reload(false);

                    lockSwitchButton.applyDarkTintAndNotify(controller, "Lock is OFF");
                }
                break;

            case "move_here":

                // Paths are compared ignoring case, so "/Notes" and "/notes" count as the same
                // folder and nothing is moved.
                if (controller.getPath().equalsIgnoreCase(controller.getCurrentPath())) {
                    controller.getConsole().showError(getString(R.string.msg_alreadyhere));

                    break;
                }

                // A move is a save under the new directory followed by deleting the old file. The
                // delete happens only when the new copy exists, so a failed save keeps the
                // original.
                NoteFile oldFile = new NoteFile(controller.getPath(), controller.getName());

                controller.setPath(controller.getCurrentPath());

                controller.getDocumentLoader().saveFile(controller.getName());

                if (new File(controller.getPath(), controller.getName()).exists())
                    oldFile.delete();
                else
                    controller.getConsole().showError("Moving failed. Please, go back to your file...");

                break;


            case "paste":

                // With nothing copied or moved there is no file to paste.
                if (controller.getPendingFile() == null) {
                    controller.getConsole().showError("Nothing to paste. Copy or move a file first.");

                    break;
                }

                String destination = controller.getCurrentPath();

                // The pending file is pasted into the browsed folder, and the list is reloaded to
                // show it.
                controller.getPendingFile().pasteTo(controller, destination);

                controller.getFileDrawer().reload(false);

                break;

            case "import_here":

                // checkAvailable gates the picker. The picked document comes back as request 35
                // and is imported by handleFileUri.
                if (AppPreferences.getInstance().checkAvailable())
                    controller.getFileActions().openDocumentPicker();

                break;
        }
    }

    void openFolder(String path) {

        // Only the browsed folder changes. The open document stays until openFolderIndex opens the
        // index page.
        controller.setCurrentPath(path);

        controller.getFileDrawer().reload(false);

        controller.getStartDrawer().openDrawer(GravityCompat.END);

        openFolderIndex(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Billing gets the result first. The superclass only sees it when a client exists and
        // declines the result. The request-code checks below run in every case.
        if (billingHelper.getClient() != null && !billingHelper.getClient().handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 44) {

            startActivityForResult(new Intent(this, TagsJumpActivity.class), 43);
        } else if (requestCode == 35 && resultCode == RESULT_OK && data != null)
            handleFileUri(data.getData());
        else if (requestCode == 36 && resultCode == RESULT_OK && data != null) {

            Uri uri = data.getData();

            DocumentHelper.finishExport(controller, uri);
        } else if (requestCode == 22 && data != null) {
            Global.wasStopped = false;
            controller.setPath(Objects.requireNonNull(data.getStringExtra("currentDirectory")));
            controller.setName(Objects.requireNonNull(data.getStringExtra("currentFile")));
            pendingNavigation = true;

        } else if (requestCode == 39 && resultCode == RESULT_OK && data != null) {

            try {
                Uri uri = data.getData();

                if (uri == null) throw new NullPointerException("Problem with the obtained data. (Uri is null).");

                // The thumbnail is 280 dp wide in pixels, so a screen density of 2.0 gives a
                // 560-pixel image. It is saved as JPEG at quality 95.
                int width = (int) ViewUtilsKt.dpToPx(this, 280);

                Bitmap bitmap = ViewUtilsKt.getThumbnail(uri, this, width);

                File imagePath = new File(getFilesDir(), "images");

                // mkdir is a no-op when the folder exists, so later picks overwrite the same
                // wallpaper file.
                imagePath.mkdir();

                File file = new File(imagePath, "wallpaper.jpg");

                ViewUtilsKt.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 95, file);

                String path = file.toString();

                AppPreferences.getInstance().setIndexWallpaper(path);

                loadBackgroundImage();

            } catch (Throwable e) {

                // Any failure in decoding, scaling or writing ends here, and the previous
                // wallpaper setting stays.
                controller.getConsole().showError("Unable to set up wallpaper. Error:\n" + e.getMessage());
            }
        } else if (requestCode == 41) {

            // Runs only when Global.downloadedFile names an existing regular file. Both Globals are
            // cleared afterwards so the transfer is taken once.
            if (!TextUtils.isEmpty(Global.downloadedFile) && new NoteFile(Global.downloadedFile).isFile()) {

                controller.getPasteMenu().setVisibility(View.VISIBLE);

                controller.setPendingTransfer(true, new NoteFile(Global.downloadedFile));

                Global.downloadedFile = "";
                Global.isDirty = false;
            }
        } else if (requestCode == 43 && resultCode == RESULT_OK && data != null) {

            // A result with an empty path is ignored. Otherwise the file opens after the 300 ms
            // delay in jumpToTaggedFile.
            String tagLink = data.getStringExtra("path");

            if (!TextUtils.isEmpty(tagLink))
                jumpToTaggedFile(tagLink);
        }
    }

    private void handleFileUri(Uri uri) {

        // Imports into the browsed folder, not the folder of the open file, then reloads so the
        // new file appears.
        DocumentHelper.importToDirectory(this, controller.getCurrentPath(), uri);

        controller.getFileDrawer().reload(false);
    }

    private void showFileSearch() {

        llFileSearch.setVisibility(View.VISIBLE);

        // The tint and message are the visible sign that folder search is active, and
        // toggleFileSearch's hide branch reverses them.
        fileSearchButton.applyLightTintAndNotify(controller, "Search in Folder");

        fileSearchField.requestFocus();

        new KeyboardHelper(fileSearchField).showKeyboard();
    }

    private void lockFolder() {

        // Locking stores the browsed folder as the chooser path. The lock_folder branch in
        // runFabAction reads it back to undo the lock.
        AppPreferences.getInstance().setFileChooserPath(controller.getCurrentPath());

        controller.getFileDrawer().reload(false);

        lockSwitchButton.applyLightTintAndNotify(controller, "Lock is ON");
    }

    private void openPathDelayed(String path) {

        openFile(new NoteFile(path.trim()), true);
    }

    private void clearExitPending() {

        // Called 1000 ms after the first back press, so a second press after that window starts
        // the exit prompt again.
        controller.setBusy(false);
    }

    @Override
    public void onBackPressed() {

        // When the app starts with the drawer or the back-button navigation preference is off,
        // history is cleared first, so back never walks through earlier files in those modes.
        if ((AppPreferences.getInstance().isStartWithDrawer()) || !AppPreferences.getInstance().isBbNavigation())
            history.removeAllElements();

        // Back is handled here when the right drawer is open, start-with-drawer is on, or the file
        // drawer is closed. Otherwise it just closes the file drawer. The branches run in order:
        // leave linkify, hide the sidebar, go back in history, exit, and finally open the file
        // drawer.
        if (controller.getRightDrawer().isRightDrawerOpen() || AppPreferences.getInstance().isStartWithDrawer() || !controller.getStartDrawer().isDrawerOpen(GravityCompat.END)) {
            if (AppPreferences.getInstance().isLinkifyOn())
                onOptionsItemSelected(linkifyItem);
            else if (!AppPreferences.getInstance().isSidebarHidden()) {
                saveCurrentFile();
                AppPreferences.getInstance().setSidebarHidden(true);
            } else if (!history.empty()) {
                // The busy flag also marks a pending exit press, so it is cleared before going
                // back in history so the next back press is not read as a second exit press.
                controller.setBusy(false);
                FileRestoreState state = history.pop();
                NoteFile file = new NoteFile(state.getFile().toString());

                // The value pushHistory saved from the web view's scroll goes into
                // Global.scrollRatio before the file is reopened.
                Global.scrollRatio = state.getRestore();

                controller.getWebView().requestRestorePosition();
                controller.setBusy(false);

                // The file opens without a new history entry, so repeated back presses go down the
                // stack instead of moving between two files.
                openFile(file, false);

                return;
            } else if (!AppPreferences.getInstance().isStartWithDrawer() || controller.getStartDrawer().isDrawerOpen(GravityCompat.END)) {

                if (AppPreferences.getInstance().isExtqn()) {

                    // The first press shows the toast, sets busy as an exit-pending marker and
                    // schedules clearExitPending. A second press within 1000 ms finds busy set,
                    // cancels the toast and exits.
                    if (!controller.isBusy()) {
                        Handler handler = new Handler();

                        (toast = Toast.makeText(this, "Press twice to exit", Toast.LENGTH_SHORT)).show();

                        controller.setBusy(true);

                        handler.postDelayed(this::clearExitPending, 1000);

                        return;
                    } else {

                        history.removeAllElements();
                        toast.cancel();
                    }
                } else
                    history.removeAllElements();

                finish();
                super.onBackPressed();

                return;
            } else
                controller.getStartDrawer().openDrawer(GravityCompat.END);
        } else
            controller.getStartDrawer().closeDrawer(GravityCompat.END);

        controller.setBusy(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call and before MainScreen is built from
        // this activity.
        setContentView(R.layout.main);

        if (!EnotesApp.hasStoragePermission()) {
            Toast.makeText(this, "Please, provide read/write permissions.", Toast.LENGTH_LONG).show();

            closeActivity();
        }

        // The controller is created before everything that takes it, including billing, the style
        // panel and each listener wired below.
        controller = new MainScreen(this);

        billingHelper = new PurchaseManager(controller);

        styleManager = new StylePanel();

        styleManager.bind(controller);

        history = new Stack<>();

        recentFiles = new RecentFiles();

        llFileSearch = findViewById(R.id.llFileSearch);

        pasteHereButton = findViewById(R.id.btPasteHere);

        pasteCloseButton = findViewById(R.id.btPasteClose);

        // Linkify always starts off in a new activity, so the first render uses the plain
        // rendering mode.
        AppPreferences.getInstance().setLinkifyOn(false);

        fabMenuButton = findViewById(R.id.btDrawerContextMenu);

        controller.getWebView().attachHost(controller);

        controller.getWebView().addJsInterfaces(controller);

        fileSearchField = findViewById(R.id.etSearchFiles);

        llFileSearch.setVisibility(View.GONE);

        final SearchEditorActionListener searchListener = new SearchEditorActionListener(controller);

        fileSearchField.setOnEditorActionListener(searchListener);

        pasteCloseButton.setOnClickListener(new PasteMenuCloseListener(controller));

        controller.getDebugView().setOnClickListener(new HomeButtonListener(controller));

        pasteHereButton.setOnClickListener(new PasteClickListener(controller));

        registerForContextMenu(controller.getWebView());

        SortButtonListener sortListener = new SortButtonListener(controller);

        controller.getSortButton().setOnClickListener(sortListener);

        controller.getSortButton().setOnLongClickListener(sortListener);

        dropboxButton = findViewById(R.id.btDbLaunch);

        dropboxButton.setOnClickListener(new UserActivityOpener(controller));

        fileSearchButton = findViewById(R.id.btFileSearch);

        fileSearchButton.setOnClickListener(this::onFileSearchClick);

        sdCardButton = findViewById(R.id.btSdCard);

        sdCardButton.setOnClickListener(this::onSdCardClick);

        indexSwitchButton = findViewById(R.id.btIndexSwitch);

        new IndexButtonListener().bind(controller, indexSwitchButton);

        lockSwitchButton = findViewById(R.id.btLockSwitch);

        // The lock button gets no click listener. Locking and unlocking happen only through the
        // FAB menu.
        lockSwitchButton.setOnClickListener(null);

        LinearLayout webviewContent = findViewById(R.id.wvHolder);

        controller.setStartDrawer(findViewById(R.id.drawer_layout));

        controller.getFab2().slideOutHorizontal();

        controller.getFabUp().slideOutHorizontal();

        EditText inputBox = findViewById(R.id.inputBox);

        controller.getToolbar().setVisibility(AppPreferences.getInstance().getReaderPadding());

        controller.getFab().setOnClickListener(this::onEditButtonClick);

        controller.getFab2().setOnClickListener(this::onCreateFolderClick);

        controller.getFabUp().setOnClickListener(new ScrollToTopListener(controller.getWebView()));

        fabMenuButton.setOnClickListener(this::onFabClick);

        controller.getRightDrawer().addDrawerListener(new MainDrawerToggle(controller));

        getTitle().toString();

        restoreState();

        // The change log is shown whenever savedAppVersion differs from Global.DEFAULT_CODE.
        if (savedAppVersion != Global.DEFAULT_CODE.intValue())
            new ChangeLogDialog(this).show();

        // A saved bundle takes priority. Only a fresh start looks at the launching intent, and
        // only when it names an existing regular file.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
        else {

            String openFile = getFileFromIntent();

            if (openFile != null && new File(openFile).isFile()) {

                File file = new File(openFile);

                Global.savedCurrentPath = Global.savedPath = file.getParent();

                controller.setCurrentPath(file.getParent());
                controller.setPath(file.getParent());

                Global.savedName = file.getName();

                controller.setName(file.getName());
            }
        }

        if (AppPreferences.getInstance().isStartWithDrawer())
            controller.getStartDrawer().openDrawer(GravityCompat.END);

        // Set last, so the first onResume always applies the Global copies filled above.
        initialized = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle takes the home button before any menu item is handled here.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        controller.setBusy(false);

        int id = item.getItemId();

        switch (id) {
            // clear_cache marks the preferences as modified and then falls through. The linkify
            // toggle applies only to action_linkify, so both items end in a fresh render.
            case R.id.clear_cache:

                AppPreferences.getInstance().setModified(true);

            case R.id.action_linkify:

                if (id == R.id.action_linkify)
                    AppPreferences.getInstance().setLinkifyOn(!AppPreferences.getInstance().isLinkifyOn());

                saveCurrentFile();

                break;

            case R.id.action_open:

                boolean isTablet = getResources().getBoolean(R.bool.isTablet);

                // On a tablet in landscape, when canLockDrawer is false, this item toggles the
                // drawer lock instead of just opening the file drawer.
                if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !AppPreferences.getInstance().canLockDrawer()) {

                    AppPreferences.getInstance().setLockDrawer(!AppPreferences.getInstance().isLockDrawer());

                    controller.getRightDrawer().openRightDrawer(controller);
                } else if (!controller.getStartDrawer().isDrawerOpen(GravityCompat.END))
                    controller.getStartDrawer().openDrawer(GravityCompat.END);

                break;

            case R.id.mndecrypt:

                EncryptionHelper decryptor = new EncryptionHelper();

                try {

                    // Decryption replaces the note text and saves it to disk before rendering. A
                    // wrong password throws before anything is saved.
                    controller.setNoteText(decryptor.decryptText(controller.getNoteText()));

                    controller.getDocumentLoader().saveFile(controller.getName());

                    saveCurrentFile();
                } catch (Exception e) {

                    controller.getConsole().showError("Wrong password or corrupt text.\n" + e.toString());
                }

                break;

            case R.id.mnencrypt:
                EncryptionHelper encryptor = new EncryptionHelper();
                try {

                    // Encrypts the note text, saves it and renders it again, so the file on disk
                    // holds only the encrypted text.
                    String name = encryptor.encryptText(controller.getNoteText());

                    controller.setNoteText(name);

                    controller.getDocumentLoader().saveFile(controller.getName());

                    saveCurrentFile();
                } catch (Exception e) {

                    controller.getConsole().showError(("Not able to encrypt text.\n" + e.toString()));
                }

                break;

            case R.id.mnpwd:

                new PasswordManager().showPasswordDialog(controller);

                break;

            case R.id.mnshow:

                // Shows the decrypted text without saving. It renders the plaintext, then puts the
                // original encrypted text back into the controller. The preloaded flag is reset
                // whether or not decryption failed.
                if (AppPreferences.getInstance().checkAvailable()) {

                    String open = controller.getNoteText();

                    EncryptionHelper decoder = new EncryptionHelper();

                    try {
                        String decoded = decoder.decryptText(controller.getNoteText());

                        controller.setNoteText(decoded);

                        AppPreferences.getInstance().setPreloaded(true);

                        saveCurrentFile();

                        AppPreferences.getInstance().setSidebarHidden(false);

                        controller.setNoteText(open);
                    } catch (Exception e) {

                        controller.getConsole().showError("Wrong password or corrupt text.\n" + e.toString());
                    }

                    AppPreferences.getInstance().setPreloaded(false);
                }
                break;

            case R.id.action_attachment:

                controller.getFileActions().shareAsAttachment(controller.getPath(), controller.getName());

                break;

            case R.id.action_preferences:

                controller.getWebView().saveScrollPosition();

                startActivity(new Intent(this, MyPrefs.class));

                break;

            case R.id.menu_pdf:

                com.belveren.enotes.help.HelpDialog pdfExporter = new com.belveren.enotes.help.HelpDialog(this);

                // The dialog gets the note text and the full file path built from the directory
                // and the name.
                pdfExporter.showHelp(controller.getNoteText(), controller.getPath() + "/" + controller.getName());

                break;

            case R.id.action_help:

                HelpDialog fullHelp = new HelpDialog(this);

                fullHelp.showHelpMenu(this);

                break;

            case R.id.menu_searchInPage:

                if (AppPreferences.getInstance().checkAvailable())
                    searchField.show(controller);

                break;

            case R.id.menu_tag:

                new LessonDialog(this, "lesson_tag_search", this::openTagsJump).show();

                break;

            case R.id.see_buffer:

                // The buffer dialog lists paths from the recent-files store loaded in onResume.
                new BufferDialogHelper().showBufferDialog(this, recentFiles.getRecentPaths());

                break;

            case R.id.menu_consume:

                billingHelper.launchPurchase();

                break;

            case R.id.menu_recents:

                recentFiles.showRecents(controller.getWebView());

                break;

            case R.id.export_html:

                new HtmlExporter(controller, true, null).startExport();

                break;

            case R.id.mnShowStyles:

                styleManager.show();

                break;

            case R.id.action_edit:

                editCurrentFile();

                break;

            case R.id.action_pay:

                billingHelper.connect();

                break;

            case R.id.action_exit:

                finish();

                break;

            default:

                // Any item not listed here goes to the superclass, which decides whether it is
                // consumed.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // The client is created once the activity is fully set up, and onResume creates it again
        // each time the activity resumes.
        billingHelper.createClient();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // After rotation or a resize, the right drawer and the drawer layout are reapplied, so the
        // drawer follows the new configuration.
        controller.getRightDrawer().openRightDrawer(controller);

        updateDrawer();
    }

    public void openFile(NoteFile file, boolean addToHistory) {

        // Public opens also move the browsed folder to the file's folder, unlike
        // reopenCurrentFile.
        openFileInternal(file, addToHistory, true);
    }

    public void openFileInternal(NoteFile file, boolean addToHistory, boolean updateCurrentPath) {

        // The search results file never moves the browsed folder, so the browser stays in the
        // folder that was searched.
        if (file.toString().equals(CacheDirs.INSTANCE.getResultsFile().toString()))
            updateCurrentPath = false;

        DrawerLayout drawerLayout = findViewById(R.id.start_drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);

        // A missing file ends the call quietly after the drawer closes, before history or paths
        // change, so nothing points at a file that is not there.
        if (!file.exists())
            return;

        if (addToHistory)
            pushHistory(file);

        // The directory, browsed path and name must all be set before openDocument, which receives
        // only the name.
        controller.setPath(file.getParent());

        if (updateCurrentPath)
            controller.setCurrentPath(file.getParent());

        controller.setName(file.getName());

        controller.openDocument(file.getName());

        controller.getFileDrawer().reload(true);
    }
}
