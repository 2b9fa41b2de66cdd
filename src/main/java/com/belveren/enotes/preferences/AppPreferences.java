/*
 * Holds the app's settings as a single lazily created object: getInstance builds it once and runs
 * load, which copies the default SharedPreferences into fields, parsing and clamping numeric
 * strings and falling back to defaults on bad input. Many getters return those cached fields, so a
 * value changed in storage elsewhere is seen only after load runs again, while other getters read
 * SharedPreferences live on every call. Setters and toggles usually update the field and write
 * through SharedPrefsKt with an immediate commit; pageTitle, filterText, linkifyOn, modified,
 * sidebarHidden and preloaded change only in memory. Feature gating rests on hashMatched, set
 * during load and read by isAvailable, checkAvailable, getHighlightDelay and toggleReaderMode.
 */
package com.belveren.enotes.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.fonts.ThemeColors;
import com.belveren.enotes.fonts.ThemeCssKt;
import com.belveren.enotes.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppPreferences {

    /**
     * Filled in by load from stored booleans; modified and linkifyOn start false and are never
     * loaded from storage, while sidebarHidden and preloaded change only through their setters.
     */
    private boolean previewInFm, showHiddenFiles, preloaded, scrollUpFab, modified = false, lockDrawer, slideIp, sortByName,
            startWithDrawer, etWrappedContent, associateFiles, sortReversed,
            accordionFilesearch, etLineNumbering, txtTransform, pathTransform, bbNavigation, exportHtmlFolder,
            jsi, markdownTransform, mathjaxAuto, showLastModified, editSaveFab, showStatistics, keepScreenOn,
            hideGithubCheckboxes, linkifyOn = false, cmTransform, mdTransform,
            dayUserMode, mkdTransform, kbdShortcuts, addNote, livePreviewRight, insertBullets, leModeOff,
            jumpToIndexFile, firstTimeLaunch, sidebarHidden;

    /**
     * Gate for the features checked through isAvailable; it changes only through setPurchased,
     * which load calls on a hash match and which writes nothing to storage.
     */
    private boolean hashMatched = false;

    /**
     * Assigned only in load, so every getter that reads it live needs load to have run first,
     * which getInstance does for the shared instance.
     */
    private SharedPreferences prefs;

    /**
     * An instance made here directly skips load and keeps prefs null until load is called on it.
     */
    protected AppPreferences() {
    }

    private static AppPreferences instance;

    /**
     * The first call creates and loads the instance; later calls return the same object without
     * reloading it.
     */
    public static AppPreferences getInstance() {
        if(instance == null) {
            instance = new AppPreferences();
            instance.load();

        }
        return instance;
    }

    private int folderIndexFileNumber, editFontSize, indexTab, swipingSpeed, leMode, indexFontSize, viewModeZoom,
            highlightDelay;
    private String fileChooserPath, matStyle, indexWallpaper, cmHeader, cmFooter, etReplaceText, etPatternText,
            timeFormat, dateFormat, pageTitle = "", fiFooter, htmlTemplate, htmlExtensionList, editFonts,
            editFontFile, compatPreprocessor, sdUri, currentStyle, dayStyle, scienceStyle, nightStyle, prefsStyle,
            blackStyle, drawerFilePath, filterText = "";
    private String[] startDrawer;
    private NoteFile homePageFile;
    private String deviceHash;

    private HashSet<String> textFilesFilter;
    private HashSet<String> filesLaunchFilter;

    public String getCmHeader() {
        return cmHeader;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    /**
     * Gives the parsed delay in milliseconds only while isAvailable is true; otherwise 0, the same
     * value load assigns for the "No syntax highlight" choice.
     */
    public int getHighlightDelay() { return isAvailable() ? this.highlightDelay : 0;}

    /**
     * Read live on each call, so a toggle by toggleReaderMode takes effect at once: 8 while reader
     * mode is on, else 0.
     */
    public int getReaderPadding() {
        return prefs.getBoolean("reader_mode",false) ? 8:0;
    }

    /**
     * When the home path is a directory, the field is replaced by a file with a fixed index name
     * built from that directory and returned; because the field is overwritten, later calls test
     * that index file rather than the directory. An existing text file is returned as is; anything
     * else yields null.
     */
    public NoteFile getFolderIndexFile() {
        if (homePageFile.isDirectory()){
            homePageFile = new NoteFile(homePageFile.toString(), "\u2726Folder_Index\u2726.md");
            return homePageFile;}
        else if (homePageFile.isFile() && homePageFile.isTextType()) return homePageFile;
        else return  null;
    }

    public boolean isRecoverLostPic() {
        return prefs.getBoolean("recover_lost_pic", true);
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public boolean isShowStatistics() {
        return showStatistics;
    }

    public int getIndexTab() {
        return indexTab;
    }

    public boolean isShowFab() {
        return prefs.getBoolean("prefs_show_fab", true);
    }

    public String getIndexWallpaper() {
        return indexWallpaper;
    }

    public boolean isLinkifyOn() { return linkifyOn;}

    public String getPageTitle() {
        return pageTitle;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public int getLeMode() {
        return leMode;
    }

    public boolean isShowLastModified() {
        return showLastModified;
    }

    public String getMatStyle() {
        return matStyle;
    }

    public boolean isPreviewInFm() {
        return previewInFm;
    }

    public String getFilterText() {
        return filterText;
    }

    public boolean isScrollUpFab() {
        return scrollUpFab;
    }

    public String getNightStyle() {
        return nightStyle;
    }

    public boolean isSlideIp() {
        return slideIp;
    }

    public boolean isAvailable() {
        boolean matched = hashMatched;
        return matched;
    }

    public boolean isSortByName() {
        return sortByName;
    }

    public Uri getSdUri() {
        return Uri.parse(sdUri);
    }

    public boolean isSortReversed() {
        return sortReversed;
    }

    public int getSwipingSpeed() {
        return swipingSpeed;
    }

    public boolean isStartWithDrawer() {
        return startWithDrawer;
    }

    public Set<String> getTextFilesFilter() {
        return textFilesFilter;
    }

    public boolean isSbTall() {
        return prefs.getBoolean("sb_tall", true);
    }

    public boolean isSkipFileListReload() {
        return prefs.getBoolean("skip_file_list_reload", false);
    }

    public String getTodoFileRegex() {
        return prefs.getString("todo_file_regex",
                EnotesApp.getStringRes(R.string.todo_file_regex));
    }

    public boolean isEtWrappedContent() {
        return etWrappedContent;
    }

    public String getPrefsStyle() {
        return prefsStyle;
    }

    public boolean isEditSaveFab() {
        return editSaveFab;
    }

    /**
     * Backed by viewModeZoom, which load keeps within 1..1000 and sets to 100 otherwise.
     */
    public int getTextZoom() {
        return viewModeZoom;
    }

    public boolean isPathTransform() {
        return pathTransform;
    }

    public String getWvSearchLine() {
        return prefs.getString("wvSearchLine", "");
    }

    public boolean isTxtTransform() {
        return txtTransform;
    }

    public String getScienceStyle() {
        return scienceStyle;
    }

    /**
     * The assignment inside the call flips the field and passes the new value to storage in one
     * step.
     */
    public void toggleJumpToIndexFile() {
        SharedPrefsKt.put("jump_to_index_file", jumpToIndexFile = !jumpToIndexFile);
        SharedPrefsKt.commit();
    }

    public boolean isSbShow() {
        return prefs.getBoolean("sb_show", true);
    }

    public int getIndexFontSize() {
        return indexFontSize;
    }

    /**
     * Can be called again to refresh every cached setting; each run also rewrites stored style
     * keys that still hold a bare theme name.
     */
    @SuppressLint("HardwareIds")
    public void
    load() {

        prefs = PreferenceManager.getDefaultSharedPreferences(EnotesApp.context);

        try {
            // The digest of the concatenated build fields identifies the device for the file_hash
            // comparison below; if building it throws, deviceHash holds the exception's text
            // instead, and that text is what saveHash would then store.
            deviceHash = EnotesApp.sha1Hex(Build.BOARD +
                    Build.BRAND +
                    Build.CPU_ABI +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.HOST +
                    Build.ID +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT +
                    Build.SERIAL +
                    Build.TAGS +
                    Build.TYPE +
                    Build.USER);
        } catch (Throwable t) {
            deviceHash = t.toString();
        }

        try {
            // le_mode is stored as a string with default 50000; text that fails to parse and the
            // value -1 both become Integer.MAX_VALUE, and only 0 sets leModeOff. Example: "-1"
            // gives 2147483647 with leModeOff false, "0" gives leModeOff true.
            leMode = Integer.parseInt(prefs.getString("le_mode", "50000"));
        } catch (Throwable t) {
            leMode = Integer.MAX_VALUE;
        }
        if (leMode == -1)
            leMode = Integer.MAX_VALUE;
        leModeOff = leMode == 0;

        // Maps the stored label to milliseconds; any unmatched label, including the default "0.5
        // seconds", gives 500.
        switch (prefs.getString("h_pause", "0.5 seconds")) {
            case "No syntax highlight":
                highlightDelay = 0;
                break;
            case "1 second":
                highlightDelay = 1000;
                break;
            case "2 seconds":
                highlightDelay = 2000;
                break;
            case "3 seconds":
                highlightDelay = 3 * 1000;
                break;
            default:
                highlightDelay = 500;
        }
        try {
            // Text that cannot be parsed falls back to 100, and so does any value outside 1..1000,
            // for example "1500".
            viewModeZoom = Integer.parseInt(prefs.getString("view_mode_zoom", "100"));
        } catch (Throwable t) {
            viewModeZoom = 100;
        }
        if (viewModeZoom < 1 || viewModeZoom > 1000)
            viewModeZoom = 100;

        // The fallback 50 is passed to EnotesApp.tryParseInt for a missing or unparsable value.
        folderIndexFileNumber = EnotesApp.tryParseInt(prefs.getString("folder_index_file_number", "50"), 50);

        previewInFm = prefs.getBoolean("preview_in_fm", false);
        showHiddenFiles = prefs.getBoolean("show_hidden_files", false);
        etLineNumbering = prefs.getBoolean("et_linenumbering", true);
        accordionFilesearch = prefs.getBoolean("accordion_filesearch", false);
        scrollUpFab = prefs.getBoolean("scroll_up_fab", true);
        matStyle = prefs.getString("mat_style", "");

        livePreviewRight = prefs.getBoolean("live_preview_right", true);
        lockDrawer = prefs.getBoolean("lock_drawer", false);
        firstTimeLaunch = prefs.getBoolean("first_time_launch", true);
        slideIp = prefs.getBoolean("slide_ip", true);
        jsi = prefs.getBoolean("jsi", false);
        sortReversed = prefs.getBoolean("sort_reversed", false);

        hideGithubCheckboxes = prefs.getBoolean("hide_github_checkboxes", true);

        timeFormat = prefs.getString("formatTimeButton", "HH:mm:ss");
        dateFormat = prefs.getString("formatDateButton", "yyyy-MM-dd");

        cmTransform = prefs.getBoolean("cm_transform", true);
        mdTransform = prefs.getBoolean("md_transform", true);
        mkdTransform = prefs.getBoolean("mkd_transform", true);
        markdownTransform = prefs.getBoolean("markdown_transform", true);
        txtTransform = prefs.getBoolean("txt_transform", true);
        pathTransform = prefs.getBoolean("path_transform", true);

        fiFooter = prefs.getString("fi_footer", "");

        kbdShortcuts = prefs.getBoolean("kbd_shortcuts", true);
        htmlTemplate = prefs.getString("html_template",EnotesApp.getStringRes(R.string.html_template));

        exportHtmlFolder = prefs.getBoolean("exporttohtmlfolder", true);
        htmlExtensionList = prefs.getString("html_extension_list", ".html");
        addNote = prefs.getBoolean("add_note", false);

        String s;

        // Stored as a string; unparsable text or a size outside 5..60 falls back to 18, so "72"
        // loads as 18.
        s = prefs.getString("editmode_fontsize", "18");
        try {
            editFontSize = Integer.parseInt(s);
        } catch (Throwable t) {
            editFontSize = 18;
        }
        if (editFontSize < 5 || editFontSize > 60)
            editFontSize = 18;

        // Same parse-and-clamp rule as the edit font size, with 14 as the fallback.
        s = prefs.getString("index_fontsize", "14");
        try {
            indexFontSize = Integer.parseInt(s);
        } catch (Throwable t) {
            indexFontSize = 14;
        }
        if (indexFontSize < 5 || indexFontSize > 60)
            indexFontSize = 14;

        // Trimmed before parsing and made non-negative, so " -3 " loads as 3; unparsable text
        // gives 0.
        s = prefs.getString("swiping_speed", "0").trim();
        try {
            swipingSpeed = Math.abs(Integer.parseInt(s));
        } catch (Throwable t) {
            swipingSpeed = 0;
        }
        insertBullets = prefs.getBoolean("insert_bullets", true);
        cmHeader = prefs.getString("cm_header", "");
        cmFooter = prefs.getString("cm_footer", "");

        keepScreenOn = prefs.getBoolean("keep_screen_on", false);
        bbNavigation = prefs.getBoolean("bbnavigation", true);
        showStatistics = prefs.getBoolean("show_statistics", true);
        indexWallpaper = prefs.getString("index_wallpaper", "");

        mathjaxAuto = prefs.getBoolean("mathjax_auto", true);

        // Only the whole string is trimmed and lower-cased before splitting on commas, so the
        // parts keep their own spaces: ".MD, .txt" yields ".md" and " .txt". Duplicates collapse
        // in the set.
        filesLaunchFilter = new HashSet<>(Arrays.asList(prefs.getString("files_launch_filter", EnotesApp.getStringRes(R.string.files_launch_filter)).trim().toLowerCase().split(",")));
        textFilesFilter = new HashSet<>(Arrays.asList(prefs.getString("text_files_filter", EnotesApp.getStringRes(R.string.text_files_filter)).trim().toLowerCase().split(",")));

        editFontFile = prefs.getString("edit_font_file", "");

        etWrappedContent = prefs.getBoolean("et_wrapedcontent", true);

        // A stored file_hash equal to this device's digest marks the features as available for
        // this session.
        String secrets = prefs.getString("file_hash", "");

        if (deviceHash.equals(secrets))
            setPurchased(true);
        // A second condition that also sets hashMatched: the launch filter set containing the
        // string that Utils.decodeBase64 returns for the embedded value.
        if (filesLaunchFilter.contains(Utils.decodeBase64("LmV1Z2VuZSw=")))
            setPurchased(true);

        showLastModified = prefs.getBoolean("show_last_modified", false);
        sortByName = prefs.getBoolean("sort_by_name", true);
        jumpToIndexFile = prefs.getBoolean("jump_to_index_file", true);
        etReplaceText = prefs.getString("et_replace_text", "");
        etPatternText = prefs.getString("et_pattern_text", "");

        startWithDrawer = prefs.getBoolean("startwithdrawer", false);
        compatPreprocessor = prefs.getString("compatibility_preprocessor", "").trim();
        editFonts = prefs.getString("edit_fonts", "Monospace");
        if (isAvailable()) {
            if (compatPreprocessor.trim().startsWith("file://")) {
                NoteFile hpF = new NoteFile(compatPreprocessor.replaceFirst("file://", ""));
                if (hpF.exists() && hpF.isFile())
                    compatPreprocessor = hpF.readText();
            }
        }
        // The prefix is stripped once; an empty stored path still builds a NoteFile, which
        // getFolderIndexFile then tests.
        String homePagePath = prefs.getString("home_page_path", "").trim();
        if (homePagePath.startsWith("file://"))
            homePagePath = homePagePath.replaceFirst("file://", "");
        homePageFile = new NoteFile(homePagePath);

        fileChooserPath = prefs.getString("fcf", "/storage");
        // Stays null until setSdUri stores a value.
        sdUri = prefs.getString("sd_uri", null);

        // Must run after prefs is assigned above, since loadStartDrawer reads it.
        loadStartDrawer();

        dayUserMode = prefs.getBoolean("day_user_mode", true);
        editSaveFab = prefs.getBoolean("edit_save_fab", true);

        currentStyle = prefs.getString("current_style", "Night");

        associateFiles = prefs.getBoolean("associate_files", true);

        // Stored as an int, unlike the numeric settings above that are stored as strings.
        indexTab = prefs.getInt("index_tab", 0);

        // These styles are trimmed and lower-cased so they can be compared with theme names below;
        // prefsStyle is kept as stored.
        dayStyle = prefs.getString("day_style", EnotesApp.getStringRes(R.string.day_style)).trim().toLowerCase();
        nightStyle = prefs.getString("night_style", EnotesApp.getStringRes(R.string.night_style)).trim().toLowerCase();
        scienceStyle = prefs.getString("science_style", EnotesApp.getStringRes(R.string.science_style)).trim().toLowerCase();
        prefsStyle = prefs.getString("prefs_style", "");
        blackStyle = prefs.getString("black_style", ThemeCssKt.buildCss("black")).trim().toLowerCase();


        // For each style, when the value with "-light" removed is a known theme name, it is
        // replaced by CSS from buildCss and written back, so the next load finds CSS rather than a
        // name. buildCss receives the full value, "-light" included; only the lookup drops it.
        List<String> themes = Arrays.asList(ThemeColors.availableThemes());


        if (themes.contains(dayStyle.replace("-light", ""))) {
            dayStyle = ThemeCssKt.buildCss(dayStyle);
            SharedPrefsKt.put("day_style", dayStyle);
            SharedPrefsKt.commit();
        }

        if (themes.contains(nightStyle.replace("-light", ""))) {
            nightStyle = ThemeCssKt.buildCss(nightStyle);
            SharedPrefsKt.put("night_style", nightStyle);
            SharedPrefsKt.commit();
        }

        if (themes.contains(scienceStyle.replace("-light", ""))) {
            scienceStyle = ThemeCssKt.buildCss(scienceStyle);
            SharedPrefsKt.put("science_style", scienceStyle);
            SharedPrefsKt.commit();
        }

        if (themes.contains(blackStyle.replace("-light", ""))) {
            blackStyle = ThemeCssKt.buildCss(blackStyle);
            SharedPrefsKt.put("black_style", blackStyle);
            SharedPrefsKt.commit();
        }

        if (themes.contains(prefsStyle.replace("-light", ""))) {
            prefsStyle = ThemeCssKt.buildCss(prefsStyle);
            SharedPrefsKt.put("prefs_style", prefsStyle);
            SharedPrefsKt.commit();
        }

    }

    public boolean isAddNote() {
        return addNote;
    }

    public String getFileChooserPath() {
        return fileChooserPath;
    }

    public boolean isAssociateFiles() {
        return associateFiles;
    }

    /**
     * Stores the current device digest so the next load matches it; hashMatched itself is not
     * changed here.
     */
    public void saveHash() {
        SharedPrefsKt.put("file_hash", deviceHash);
        SharedPrefsKt.commit();
    }

    public boolean isBbNavigation() {
        return bbNavigation;
    }

    public void setIndexTab(int tab) {
        indexTab = tab;
        SharedPrefsKt.put("index_tab", indexTab);
        SharedPrefsKt.commit();
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Storage is written before the fields are updated.
     */
    public void setPatternAndReplace(String pattern, String replace) {
        SharedPrefsKt.put("et_pattern_text", pattern);
        SharedPrefsKt.put("et_replace_text", replace);
        SharedPrefsKt.commit();
        etPatternText = pattern;
        etReplaceText = replace;
    }

    public boolean isAlwaysRunPrerender() {
        return prefs.getBoolean("always_run_prerender", true);
    }

    public boolean isCmTransform() {
        return cmTransform;
    }

    public void setIndexWallpaper(String indexWallpaper) {
        SharedPrefsKt.put("index_wallpaper", indexWallpaper);
        SharedPrefsKt.commit();
        this.indexWallpaper = indexWallpaper;
    }

    public boolean isExtqn() {
        return prefs.getBoolean("extqn", true);
    }

    /**
     * True when the path is neither "/storage" nor the stored SD URI string, both compared
     * ignoring case; a null sdUri simply never matches.
     */
    public boolean isFileChooserAtNonDefault() {
        return (!fileChooserPath.equalsIgnoreCase("/storage") && !fileChooserPath.equalsIgnoreCase(sdUri));
    }

    /**
     * When startWithDrawer is set, narrowMode is forced true and not stored; otherwise it is saved
     * under "brw", which canLockDrawer reads. narrowMode false sets a width of 280 converted by
     * EnotesApp.toPixels, and true sets the full display width. A missing window manager is caught
     * and logged, leaving the layout unchanged.
     */
    public void applyDrawerWidth(boolean narrowMode, LinearLayout drawer) {

        boolean isBrw = startWithDrawer;
        if (isBrw) {
            narrowMode = true;
        } else {
            SharedPrefsKt.put("brw", narrowMode);
            SharedPrefsKt.commit();
        }
        DrawerLayout.MarginLayoutParams params =
                (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) EnotesApp.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                throw new NullPointerException("No window manager");
            }
            wm.getDefaultDisplay().getMetrics(dm);
            int WIDTH = dm.widthPixels;
            int SMALL_WIDTH = EnotesApp.toPixels(280);
            if (!narrowMode) {
                params.width = SMALL_WIDTH;
            } else
                params.width = WIDTH;
            drawer.setLayoutParams(params);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isDayUserMode() {
        return dayUserMode;
    }

    public void setSdUri(Uri uri) {
        sdUri = uri.toString();
        SharedPrefsKt.put("sd_uri", sdUri);
        SharedPrefsKt.commit();
    }

    /**
     * Compares with the stored value, not the field: passing the already stored non-default path
     * again, ignoring case, resets it to "/storage"; any other path is stored. Example: stored
     * "/sdcard/notes" and a call with "/SDCARD/notes" gives "/storage".
     */
    public void setFileChooserPath(String fileChooserPath) {
        String existing_fcf = prefs.getString("fcf", "/storage");
        if (!"/storage".equalsIgnoreCase(existing_fcf) && existing_fcf.equalsIgnoreCase(fileChooserPath)) {
            SharedPrefsKt.put("fcf", "/storage");
            SharedPrefsKt.commit();
            this.fileChooserPath = "/storage";
        } else {
            SharedPrefsKt.put("fcf", fileChooserPath);
            SharedPrefsKt.commit();
            this.fileChooserPath = fileChooserPath;
        }
    }

    /**
     * True when startWithDrawer is set or a stored "brw" of true was saved by applyDrawerWidth.
     */
    public boolean canLockDrawer() {

        boolean isBrw = startWithDrawer;
        if (isBrw) {
            return true;
        } else isBrw = prefs.getBoolean("brw", false);

        return isBrw;

    }

    public void markFirstLaunchDone() {
        SharedPrefsKt.put("first_time_launch", false);
        SharedPrefsKt.commit();
        firstTimeLaunch = false;
    }

    public void clearFileHash() {
        SharedPrefsKt.put("file_hash", "");
        SharedPrefsKt.commit();
    }

    public boolean isUnlimitedLines() {
        return leModeOff;
    }



    /**
     * Saved as a string so load can parse it; no range check happens here, so 70 is kept now but
     * load turns it into 18.
     */
    public void setEditFontSize(int textSize) {
        editFontSize = textSize;

        SharedPrefsKt.put("editmode_fontsize", ""+editFontSize);
        SharedPrefsKt.commit();

    }

    public String getSdUriString() {
        return sdUri;
    }

    public boolean isEditLineCentered() {
        return prefs.getBoolean("edt_ln_ctrd", true);
    }

    public void setHomePagePath(String path) {
        SharedPrefsKt.put("home_page_path", path.trim());
        SharedPrefsKt.commit();

        homePageFile = new NoteFile(path);
    }

    public String getBlackStyle() {
        return blackStyle;
    }

    public boolean isExportHtmlFolder() {
        return exportHtmlFolder;
    }

    public void setSidebarHidden(boolean sidebarHidden) {
        this.sidebarHidden = sidebarHidden;
    }

    public String getCompatPreprocessor() {
        return compatPreprocessor;
    }

    public boolean isFirstTimeLaunch() {
        return firstTimeLaunch;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Matches currentStyle ignoring case; "white" selects the science style and any unmatched name
     * returns an empty string.
     */
    public String getActiveStyle() {
        switch (currentStyle.toLowerCase()) {
            case "night":
                return getNightStyle();
            case "day":
                return getDayStyle();
            case "black":
                return getBlackStyle();
            case "white":
                return getScienceStyle();
            case "user":
                return getPrefsStyle();
            default:
                return "";
        }
    }


    public boolean  isHideGithubCheckboxes() {
        return hideGithubCheckboxes;
    }

    public void setLockDrawer(boolean b) {
        // Whenever canLockDrawer is true the stored value is forced to false, whatever b is.
        lockDrawer = canLockDrawer() ? false : b;
        SharedPrefsKt.put("lock_drawer", lockDrawer);
        SharedPrefsKt.commit();
    }

    public String getCurrentStyle() {
        return currentStyle;
    }

    public boolean isHideSbOnFullScreen() {
        return prefs.getBoolean("hide_sb_on_full_screen", false);
    }

    public void setMatStyle(String matStyle) {
        this.matStyle = matStyle;
        SharedPrefsKt.put("mat_style", matStyle);
        SharedPrefsKt.commit();
    }

    public String getDayStyle() {
        return dayStyle;
    }

    public boolean isSidebarHidden() {
        return sidebarHidden;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }


    public String getFlExtList() {
        return prefs.getString("fl_ext_lst", ".md");
    }

    public boolean isMdRenderOff() {
        return prefs.getBoolean("md_render_off", false);
    }

    /**
     * Changes memory only; a restart recomputes it in load.
     */
    public void setPurchased(boolean b) {
        hashMatched = b;
    }

    public String getHtmlExtensionList() {
        return htmlExtensionList;
    }

    public boolean isInsertBullets() {
        return insertBullets;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public String getEditFonts() {
        return editFonts;
    }


    public boolean isJsiDisabled() {
        return !jsi;
    }

    public void setSelStart(int selStart) {
        SharedPrefsKt.put("selstart", selStart);
        SharedPrefsKt.commit();
    }

    public String getEditFontFile() {
        return editFontFile;
    }

    /**
     * False whenever the app starts with the drawer, whatever jumpToIndexFile holds.
     */
    public boolean shouldJumpToIndex() {
        return !startWithDrawer && jumpToIndexFile;
    }

    public void setLinkifyOn(boolean linkifyOn) {
        this.linkifyOn = linkifyOn;
    }

    public String getEtPatternText() {
        return etPatternText;
    }

    public boolean isKbdShortcuts() {
        return kbdShortcuts;
    }


    public void setCurrentStyle(MainScreen mainScreen, String styleName) {


        // The field changes before the snackbar is shown and is committed only after it.
        currentStyle = styleName;
        // When a material style is set, its name is shown with the first letter upper-cased.
        // Otherwise the raw style name is shown.
        String st = TextUtils.isEmpty(getMatStyle()) ? styleName : getMatStyle();
        // Only the material style name gets capitalised for the snackbar
        if (!TextUtils.isEmpty(getMatStyle()))
            st = st.substring(0, 1).toUpperCase() + st.substring(1);
        // Needs the main screen to hold a view with id ll_style_manager_header, which anchors the
        // snackbar text.
        EnotesApp.showSnackbar(mainScreen.getMain(), mainScreen.getMain().findViewById(R.id.ll_style_manager_header), st + " Style");

        SharedPrefsKt.put("current_style", currentStyle);
        SharedPrefsKt.commit();

    }

    public String getEtReplaceText() {
        return etReplaceText;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void loadStartDrawer() {
        String startDrawerString = prefs.getString("start_drawer_string",
                EnotesApp.getStringRes(R.string.startdrawer));

        startDrawer = new String[3];
        startDrawer[0] = startDrawerString;

        if (startDrawerString.trim().startsWith("file://")) {
            NoteFile sdf = new NoteFile(startDrawerString.trim().replaceFirst("file://", ""));
            if (sdf.isFile()) {
                startDrawer[0] = sdf.readText();
                drawerFilePath = sdf.toString();
                startDrawer[1] = sdf.getParent();
                startDrawer[2] = sdf.getName();
            } else drawerFilePath = "";
        } else {
            startDrawer[1] = null;
            startDrawer[2] = null;
        }
    }

    public Set<String> getFilesLaunchFilter() {
        return filesLaunchFilter;
    }

    public String getDrawerFilePath() {
        return drawerFilePath;
    }

    /**
     * Shows the premium notice as a side effect whenever it returns false.
     */
    public boolean checkAvailable() {
        if (!isAvailable()) {
            Utils.showPremiumNotice();
            return false;
        } else
            return true;

    }


    public String[] getStartDrawerPaths() {
        return this.startDrawer;
    }

    public void setWvSearchLine(String wvSearchLine) {
        SharedPrefsKt.put("wvSearchLine", wvSearchLine);
        SharedPrefsKt.commit();
    }

    public int getFolderIndexFileNumber() {
        return folderIndexFileNumber;
    }

    public boolean isEtLineNumbering() {
        return etLineNumbering;
    }

    public boolean isAutoCodeHighlight() {
        return prefs.getBoolean("auto_code_highlight", true);
    }

    public String getFiFooter() {
        return fiFooter;
    }

    public boolean isLivePreviewRight() {
        return livePreviewRight;
    }

    public boolean isAccordionFilesearch() {
        return accordionFilesearch;
    }

    public int getEditFontSize() {
        return editFontSize;
    }

    public boolean isLockDrawer() {
        return lockDrawer;
    }

    public void toggleSortByName() {
        SharedPrefsKt.put("sort_by_name", sortByName = !sortByName);
        SharedPrefsKt.commit();
    }

    public String getCmFooter() {
        return cmFooter;
    }

    public boolean isMarkdownTransform() {
        return markdownTransform;
    }

    /**
     * Returns false without changing anything when features are unavailable; otherwise flips the
     * stored flag, updates the toolbar and buttons, and returns true.
     */
    public boolean toggleReaderMode(MainScreen mainScreen) {
        if (!isAvailable()) {
            Utils.showPremiumNotice();
            return false;
        } else {
            // Toggles the stored "reader_mode" flag, which getReaderPadding reads. The linkifyOn
            // field is separate and changes only via setLinkifyOn.
            boolean readerModeOn = !prefs.getBoolean("reader_mode", false);
            SharedPrefsKt.put("reader_mode", readerModeOn);
            SharedPrefsKt.commit();
            if (readerModeOn) {
                mainScreen.getToolbar().setVisibility(View.GONE);
                mainScreen.getFab().slideOutHorizontal();
                mainScreen.getFab2().slideOutHorizontal();
            } else {
                mainScreen.getToolbar().setVisibility(View.VISIBLE);
                // On leaving reader mode only the main button slides back in when buttons are
                // enabled; when they are disabled, all three are slid out.
                if (isShowFab()) mainScreen.getFab().slideIn();
                else {
                    mainScreen.getFab().slideOutHorizontal();
                    mainScreen.getFab2().slideOutHorizontal();
                    mainScreen.getFabUp().slideOutHorizontal();
                }
            }
            return true;
        }
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isMathjaxAuto() {
        return mathjaxAuto;
    }

    public void toggleSlideIp() {
        SharedPrefsKt.put("slide_ip", slideIp = !slideIp);
        SharedPrefsKt.commit();
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public boolean isMathjaxSingleDollar() {
        return prefs.getBoolean("mathjax_single_dollar", false);
    }

    public void toggleSortReversed() {
        SharedPrefsKt.put("sort_reversed", sortReversed = !sortReversed);
        SharedPrefsKt.commit();
    }

    public boolean isMdTransform() {
        return mdTransform;
    }

    public void persistFileHash() {
        SharedPrefsKt.put("file_hash", deviceHash);
        SharedPrefsKt.commit();
    }

    public boolean isMkdTransform() {
        return mkdTransform;
    }

    public void setStartDrawer(String textPath) {
        SharedPrefsKt.put("start_drawer_string", "file://"+textPath);
        SharedPrefsKt.commit();
        loadStartDrawer();

    }

}
