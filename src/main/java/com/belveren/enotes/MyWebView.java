/*
 * A WebView with JavaScript and DOM storage enabled. It renders pages through a PageRenderer,
 * passes scroll changes to an optional listener, and saves and restores scroll position as a
 * fraction of content height. saveScrollRatio stores that fraction in G.scrollRatio and marks a
 * restore pending. A later restoreScroll, such as one run after a page load, uses up the pending
 * mark and scrolls back after 300 ms. Because G.scrollRatio is read through the class, every
 * instance restores to the last fraction saved by any instance.
 */
package com.belveren.enotes;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belveren.enotes.render.PageRenderer;
import com.belveren.enotes.render.RenderRequest;
import com.belveren.enotes.render.RenderResult;

public class MyWebView extends WebView {

    public interface ScrollListener {
        void onScrolled(View view, int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    /**
     * Set by saveScrollRatio or markRestorePending, and cleared by restoreScroll as soon as it
     * schedules a scroll.
     */
    private boolean restorePending;
    private int restoreDelay;

    public PageRenderer renderer;

    public MyWebView(Context context) {
        super(context);
        initSettings();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initSettings();
    }

    private void initSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient());
        getSettings().setSaveFormData(true);

        renderer = new PageRenderer();

    }

    public RenderResult renderPage(RenderRequest request, int flag, boolean visible, boolean autoRender) {

        // The cache is cleared once, and the setting is reset right away, so later renders keep
        // their cache.
        if(AppSettings.get().shouldClearCache()) {
            // clear if based on a setting
            clearCache(true);
            AppSettings.get().setClearCache(false);
        };

        // flag 2 or plain text mode: show the source as plain text
        if ((flag == 2) || AppSettings.get().isPlainTextMode()) {
            loadDataWithBaseURL("", request.getHtml(), "text/plain", "UTF-8", "about:blank");
            RenderResult rr = new RenderResult();
            rr.setHtml(request.getHtml());
            return rr;
        }

        request.attachTo(this);

        RenderResult renderResult = renderer.render(request, flag, visible, autoRender);

        return renderResult;
    }

    /**
     * Does nothing here; MAWebView overrides it.
     */
    public void applyToolbarColor(String linkColor, MAToolbar ab) {
    }

    public boolean isRestorePending() {
        return restorePending;
    }

    public void restoreScroll() {

        if (!restorePending) {
            return;
        }

        Runnable restoreTask = new Runnable() {
            @Override
            public void run() {

                float scrollRatio = G.scrollRatio;

                float cH = getContentHeight();
                float wT = getTop();

                // The inverse of computeScrollRatio: content height 2000, top 0 and saved ratio 0.25
                // give a target Y of 500.
                float targetScroll = scrollRatio * cH;

                // Adding the top offset reverses its subtraction in computeScrollRatio; for
                // example, a top of 100 makes the target 600.
                int targetY = Math.round(targetScroll + wT);
                scrollTo(0, targetY);

            }
        };

        restoreDelay = 300;

        new Handler().postDelayed(restoreTask, restoreDelay);

        // Cleared when the scroll is scheduled rather than when it runs, so a second call within
        // the delay schedules nothing.
        restorePending = false;
    }

    public void configureViewer() {

        getSettings().setSupportZoom(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setBuiltInZoomControls(true); // allow pinch to zooom
        getSettings().setDisplayZoomControls(false); // disable the default zoom controls on the page

        // Replaces any client set earlier, such as the one from MAWebView.setEditor. Links go to
        // AppLog.openLink and never load in this view.
        setWebViewClient(new WebViewClient() {
                             @Override
                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                 AppLog.openLink(url);
                                 return true;
                             }
                         }
        );
    }

    public void markRestorePending() {
        this.restorePending = true;
    }

    public void saveScrollRatio() {
        G.scrollRatio = computeScrollRatio();
        restorePending = true;
    }

    public float computeScrollRatio() {

        float wT = getTop();
        float cH = getContentHeight();
        int sY = getScrollY();

        // Example: scroll Y 600, top 100 and content height 2000 give 0.25. With a content height
        // of 0, the float division yields infinity or NaN.
        float r = (sY - wT) / cH;

        return r;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setMyScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }
}
