/*
 * Renders a folder's index file into the index web view, but only while the index panel shows its
 * second child. It reads the file named by the index path, applies the index font size from
 * preferences and may replace long text with alternative HTML. It then passes the text, base paths
 * and console from the MainScreen through a RenderContext to openPageDefault.
 */
package com.belveren.enotes.indexpanel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ViewSwitcher;

import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.webviews.MainWebView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class IndexWebLoader {
    private final Activity activity;
    private final MainScreen screen;
    private final String index;

    public IndexWebLoader(Activity activity, MainScreen screen, String index) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        Intrinsics.checkParameterIsNotNull(index, "index");
        this.activity = activity;
        this.screen = screen;
        this.index = index;
    }

    /**
     * Does nothing if the switcher is missing or shows child 0, so no file is read while child 0
     * is shown.
     */
    public final void loadIndex() {
        ViewSwitcher viewSwitcher = activity.findViewById(R.id.indexPanelSwitcher);
        if (viewSwitcher != null) {
            if ((viewSwitcher.getDisplayedChild() == 0)) {
                return;
            }
            View findViewById = activity.findViewById(R.id.start_drawer_index);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "activity.findViewById(R.id.start_drawer_index)");
            MainWebView mainWebView = (MainWebView) findViewById;
            mainWebView.attachHost(screen);
            String str;
            NoteFile folderIndexFile = null;

            // An empty path renders empty text instead of reading a file. folderIndexFile then
            // stays null, so no base directory is set.
            if (!TextUtils.isEmpty(index)) {
                NoteFile indexFile = new NoteFile(index);
                String readTextFile = indexFile.readText();
                Intrinsics.checkExpressionValueIsNotNull(readTextFile, "indexFile.readTextFile()");
                str = readTextFile;
                folderIndexFile = indexFile;
            } else {
                str = "";
            }
            WebSettings settings = mainWebView.getSettings();
            Intrinsics.checkExpressionValueIsNotNull(settings, "webView.settings");
            settings.setDefaultFontSize(AppPreferences.getInstance().getIndexFontSize());
            AppPreferences prefs = AppPreferences.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(prefs, "Options.i()");
            // Swaps in Utils.getPremiumHtml() only when prefs.isAvailable() is false and the text
            // is longer than 3600 characters. For example, 4000 characters are replaced and
            // exactly 3600 are kept; any length is kept when isAvailable() is true.
            if (!(prefs.isAvailable() || str.length() <= 3600)) {
                str = Utils.getPremiumHtml();
                Intrinsics.checkExpressionValueIsNotNull(str, "Z.contentLimitString()");
            }
            RenderContext renderContext = new RenderContext();
            // The base directory is set only for an index that exists as a regular file. The base
            // file is built from the screen's current path, a separator and the screen's name.
            if (folderIndexFile != null && folderIndexFile.isFile()) {
                renderContext.setBaseDirectory(folderIndexFile.getParent(), folderIndexFile.getName());
            }
            renderContext.setBaseFile(screen.getCurrentPath() + File.separator + screen.getName());
            renderContext.setCommonmarkText(str);
            renderContext.setConsole(screen.getConsole());
            mainWebView.openPageDefault(renderContext);
        }
    }
}
