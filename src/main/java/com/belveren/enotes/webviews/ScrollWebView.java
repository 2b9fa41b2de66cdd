/*
 * Keeps a reading position across reloads as a fraction of content height. saveScrollPosition
 * stores that fraction in the static Global.scrollRatio, shared by every instance, and sets a
 * flag. The next restoreIfNeeded, called by MainWebView after each page load, scrolls back 300 ms
 * later and clears the flag. Scroll changes are forwarded to an optional listener.
 */
package com.belveren.enotes.webviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.MAToolbar;

public class ScrollWebView extends WebView {
    /**
     * Cleared as soon as a restore is posted, so one save yields one restore.
     */
    private boolean mustRestorePosition = false;
    private ScrollListener scrollListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient());
        getSettings().setSaveFormData(true);
    }

    private void restoreScrollPosition() {
        float ratio = Global.scrollRatio;
        // Inverse of computeScrollRatio: content height 2000, top 0 and ratio 0.25 scroll to y
        // 500.
        float offset = getContentHeight() * ratio;
        scrollTo(0, Math.round(getTop() + offset));
    }

    /**
     * No-op here; MainWebView overrides it to color the toolbar.
     */
    public void applyToolbarColor(String theme, MAToolbar toolbar) {
    }

    public void restoreIfNeeded() {
        if (mustRestorePosition) {
            final Handler handler = new Handler();
            Runnable runnable = this::restoreScrollPosition;
            handler.postDelayed(runnable, 300);
            mustRestorePosition = false;
        }
    }

    public void configureZoomAndLinks() {

        getSettings().setSupportZoom(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        // Every link goes to EnotesApp.openUrl; the WebView never navigates itself.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                EnotesApp.openUrl(url);
                return true;
            }
        });
    }

    public void requestRestorePosition() {
        mustRestorePosition = true;
    }

    public boolean getMustRestorePosition() {
        return mustRestorePosition;
    }

    public void saveScrollPosition() {
        Global.scrollRatio = computeScrollRatio();
        mustRestorePosition = true;
    }

    public float computeScrollRatio() {

        float top = getTop(),
                contentHeight = getContentHeight();
        // Float division: scrollY 500, top 0 and content height 2000 give 0.25; a zero content
        // height yields infinity or NaN rather than an exception.
        return (getScrollY() - top) / contentHeight;

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Call callback
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setMyScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    //define callback interface
    public interface ScrollListener {
        void onScrolled(View v, int l, int t, int oldl, int oldt);
    }
}
