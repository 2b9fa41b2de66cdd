/*
 * Web view for the main editor screen, bound to an editor fragment through setEditor. setEditor
 * must run before any scroll event or shown render, because both read the editor field.
 * renderAndShow renders through the inherited renderer and can hand the resulting URL to a
 * page-load task. setEditor also installs a client that restores the saved scroll after each load
 * and sends link clicks to a URL loader. Scrolling moves the floating button and the bottom bar.
 */
package com.belveren.enotes;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belveren.enotes.render.RenderRequest;
import com.belveren.enotes.render.RenderResult;

public class MAWebView extends MyWebView {

    EditorFragment editor;

    public MAWebView(Context context) {
        super(context);
    }

    public MAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MAWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MAWebView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public RenderResult renderAndShow(RenderRequest request, boolean showPage) {

        request.setForceReload(true);

        RenderResult renderResult = renderPage(request, 0, true, true);

        if (showPage && renderResult.getUrl() != null) {
            PageLoadTask pageLoadTask = new PageLoadTask(editor, false, renderResult.getUrl());

            pageLoadTask.start();
        }

        return renderResult;

    }

    public void addJsBridges(EditorFragment editor) {
        addJavascriptInterface(new CheckBoxBridge(editor.getCheckHost()), "ENCheckBox");
        addJavascriptInterface(new JsBridge(editor), "ENJSI");
        addJavascriptInterface(new ContentBridge(editor), "ENCON");
    }

    @Override
    public void applyToolbarColor(String linkColor, MAToolbar ab) {
        if (ab == null) {
            return;
        }

        // Example: no link colour and an empty saved colour give the default colour. A null link
        // colour with a saved colour uses the saved one. Any non-null link colour wins.
        if ((linkColor == null) && TextUtils.isEmpty(AppSettings.get().getToolbarColor())) {
            ab.applyDefaultColor();
        } else {
            String color = (linkColor == null) ? AppSettings.get().getToolbarColor() : linkColor;
            ab.setAutoColor(color);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // While either drawer is open, the method returns before the super call, so the button and
        // bar stay put and a registered scroll listener is not told.
        if (editor.getDrawer().isOpen() || editor.getDrawer().isOpen(Gravity.END)) {
            return;
        }

        Fab fab = editor.getFab();

        if (fab == null) {
            return;
        }

        EditorFragment editor = this.editor;

        // The bottom bar shows only when the button was visible before this event, the view is
        // more than 10 px from the top, and auto-hide is on. An upward scroll hides the button,
        // and a downward scroll shows it.
        if (oldt > t) { // scrolling Up

            if (editor.getFab().isShown() && t > 10 && AppSettings.get().isFabAutoHide()) {
                editor.getBottomBar().show();
            } else {
                editor.getBottomBar().hide();
            }

            fab.hideAnimated();
        } else {  // scrolling Down

            editor.getBottomBar().hide();

            fab.showAnimated();
        }

        super.onScrollChanged(l, t, oldl, oldt);

    }

    public void setEditor(EditorFragment editor) {
        setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                // restoreScroll waits another 300 ms, so the jump lands about 600 ms after the
                // page finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreScroll();
                    }
                }, 300);

                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the view from loading the URL itself, and the loader
                // handles it.
                new UrlLoader(editor).load(view, url, true);

                return true;
            }

        });
        getSettings().setJavaScriptEnabled(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setLoadsImagesAutomatically(true);

        // cache
        getSettings().setAppCacheEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        getSettings().setBuiltInZoomControls(true); // allow pinch to zooom
        getSettings().setDisplayZoomControls(false); // disable the default zoom controls on the page

        this.editor = editor;
    }
}
