/*
 * Displays rendered notes for a MainScreen host. attachHost installs a client that restores the
 * saved scroll position after each load and routes every clicked link through LinkOpener. It also
 * stores the host, which onScrollChanged needs before it slides the floating buttons. openPage
 * hands rendering to PageRenderer, first clearing the cache when preferences changed, and
 * addJsInterfaces exposes three bridges to page scripts.
 */
package com.belveren.enotes.webviews;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belveren.enotes.MAToolbar;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.compat.PageRenderer;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.compat.TemplateContext;
import com.belveren.enotes.fabs.Fab;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.webjs.CheckBoxBridge;
import com.belveren.enotes.webjs.ConsoleBridge;
import com.belveren.enotes.webjs.NoteScriptBridge;

public class MainWebView extends ScrollWebView {

    /**
     * Null until attachHost; onScrollChanged and openPage read this field, not the attachHost
     * argument.
     */
    MainScreen host = null;

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyToolbarColor(String theme, MAToolbar toolbar) {
        if (toolbar == null)
            return;

        // With no explicit theme the saved style is used; only when both are missing or empty does
        // the toolbar get its default color.
        if (theme == null && TextUtils.isEmpty(AppPreferences.getInstance().getMatStyle()))
            toolbar.applyDefaultColor();
        else
            toolbar.setAutoColor(theme == null ? AppPreferences.getInstance().getMatStyle() : theme);
    }

    public void addJsInterfaces(MainScreen host) {
        if (host == null)
            return;

        // Page JavaScript reaches each bridge through the global name given as the second
        // argument.
        addJavascriptInterface(new CheckBoxBridge(host.getMain()), "ENCheckBox");
        addJavascriptInterface(new NoteScriptBridge(host), "ENJSI");
        addJavascriptInterface(new ConsoleBridge(host), "ENCON");
    }

    @SuppressWarnings("UnusedReturnValue")
    public TemplateContext openPage(RenderContext rc, int mode, boolean exportToFile, boolean indexTags) {
        // A preference change can make cached page resources stale, so the whole cache, disk files
        // included, is cleared once and the flag reset before rendering.
        if (AppPreferences.getInstance().isModified()) {
            clearCache(true);
            AppPreferences.getInstance().setModified(false);
        }

        // Delegate rendering to PageRenderer
        return new PageRenderer(rc, this, mode, exportToFile, indexTags, host).render();
    }

    public void openPageDefault(RenderContext rc) {

        openPage(rc, 3, false, false);
    }

    public void loadPlainText(RenderContext rc) {

        // Shows the raw text as text/plain without markdown rendering, recording about:blank as
        // the history URL.
        loadDataWithBaseURL("", rc.getText(), "text/plain", "UTF-8", "about:blank");
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (host == null) {
            super.onScrollChanged(l, t, oldl, oldt);
            return;
        }

        // Returning here skips super, so the ScrollListener from ScrollWebView is not notified
        // while the right drawer is open or there is no fab.
        if (host.getRightDrawer().isRightDrawerOpen() || host.getRightDrawer().isDrawerOpen(Gravity.END))
            return;

        Fab fab = host.getFab();
        if (fab == null)
            return;

        // Scrolling up brings the main fab back; the scroll-up fab appears only if the main fab is
        // shown, the view is more than 10 pixels down and the preference allows it. A scroll with
        // no vertical change takes the else branch and hides both.
        if (oldt > t) {

            if (!host.getFab().isShown() || t <= 10 || !AppPreferences.getInstance().isScrollUpFab())
                host.getFabUp().slideOutHorizontal();
            else
                host.getFabUp().slideIn();

            fab.slideInVertical();

        } else {

            host.getFabUp().slideOutHorizontal();
            fab.slideOutVertical();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void attachHost(MainScreen host) {
        // Replaces any client set earlier, such as the one from configureZoomAndLinks, so calling
        // that afterwards would drop scroll restoring and LinkOpener handling.
        setWebViewClient(new WebViewClient() {

            private void restoreAfterLoad() {
                restoreIfNeeded();
            }

            @Override
            public void onPageFinished(WebView view, final String url) {

                // Wait a bit before restoring the scroll position.
                final Handler handler = new Handler();
                // restoreIfNeeded adds its own 300 ms delay, so a pending restore runs about 600
                // ms after the page finishes.
                handler.postDelayed(this::restoreAfterLoad, 300L);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes through LinkOpener with replaceCurrent true; returning
                // true stops the WebView from loading the URL itself.
                new LinkOpener(host).handleUrl(view, url, true);

                return true;
            }
        });
        getSettings().setJavaScriptEnabled(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        this.host = host;
    }
}
