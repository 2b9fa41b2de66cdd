/*
 * Links two EditScrollView containers, one holding the text editor and one holding the preview
 * WebView. Scrolling the text moves the preview to the same fraction of its own range. This object
 * is the WebView's client and touch listener and the scroll listener of both containers.
 * attachListeners wires all of these and detachListeners unwires them. Fixed mode, toggled by a
 * double tap, pins the preview at a saved offset instead. pageLoading stops offsets reported while
 * a page reloads from overwriting that saved offset.
 */
package com.belveren.enotes.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.webviews.ScrollWebView;

/**
 * Keeps the text editor and the HTML preview scrolled in relative sync.
 * A double-tap on the preview toggles between scroll-sync and a fixed scroll position.
 */
public class ScrollSyncWebClient extends WebViewClient implements View.OnTouchListener, EditScrollView.ScrollListener {

    private final EditController host;
    private GestureDetector gestureDetector;
    private Context context;
    private EditScrollView textScroll;
    private EditScrollView previewScroll;
    private int pendingScrollY;
    private int savedScrollY;
    private boolean fixedScroll;
    private boolean pageLoading;
    private ScrollWebView webView;

    ScrollSyncWebClient(EditController host, ScrollWebView webView, EditScrollView textScroll, EditScrollView webScroll) {
        this.textScroll = textScroll;
        previewScroll = webScroll;
        this.host = host;
        context = host.getEditActivity();
        this.webView = webView;

        // JavaScript, zoom and automatic image loading are enabled for the preview. Zoom works
        // through gestures only, because the on-screen zoom controls are hidden.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
    }

    private int scrollRange(EditScrollView scroll) {
        // Gives the scrollable distance: the height of the single child minus the viewport height.
        // It is zero when the content exactly fits and negative when the content is shorter.
        return scroll.getChildAt(0).getHeight() - scroll.getHeight();
    }

    private void clearLoading() {
        pageLoading = false;
    }

    private void restoreScroll() {
        previewScroll.setScrollY(savedScrollY);
    }

    private void scrollToPending() {
        previewScroll.setScrollY(pendingScrollY);
    }

    private void syncScroll() {
        if (!host.getEditActivity().isLivePreviewVisible()) {
            return;
        }
        int srcRange = scrollRange(textScroll);
        // A zero range would divide by zero in the ratio below, so nothing is synced when the text
        // range is zero.
        if (srcRange == 0) {
            return;
        }
        if (fixedScroll) {
            previewScroll.postDelayed(this::restoreScroll, 100);
        } else {
            int dstRange = scrollRange(previewScroll);
            // If the text range is 1000 and it is scrolled to 250, the ratio is 0.25. A preview
            // range of 3000 then makes pendingScrollY 750, applied 100 ms later.
            float ratio = (float) textScroll.getScrollY() / srcRange;
            pendingScrollY = (int) (ratio * dstRange);
            previewScroll.postDelayed(this::scrollToPending, 100);
        }
    }

    @Override
    public void onScroll(EditScrollView owner, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Scroll events from the text container drive the sync. Events from the preview matter
        // only in fixed mode, where a scroll outside page loading becomes the offset to restore.
        if (owner.getId() == textScroll.getId()) {
            syncScroll();
            return;
        }
        if (!fixedScroll) return;
        if (pageLoading) return;
        savedScrollY = previewScroll.getScrollY();
    }

    public void detachListeners() {
        textScroll.setMyScrollListener(null);
        previewScroll.setMyScrollListener(null);
        webView.setWebViewClient(null);
        webView.setOnTouchListener(null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        syncScroll();
        // pageLoading stays true for 300 ms after the load, longer than the 100 ms restore delay.
        // This keeps the scrolls caused by the reload and by the restore from being saved as the
        // pinned offset.
        view.postDelayed(this::clearLoading, 300);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageLoading = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // The detector is created on the first touch and reused for later ones.
            gestureDetector = new GestureDetector(context, new DoubleTapListener());
        }
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the WebView still scrolls and zooms as
        // usual.
        return false;
    }

    public void attachListeners() {
        // Attaching always starts in sync mode, which drops any fixed mode set before.
        fixedScroll = false;
        textScroll.setMyScrollListener(this);
        previewScroll.setMyScrollListener(this);
        webView.setOnTouchListener(this);
        webView.setWebViewClient(this);
        syncScroll();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from following any link, so the preview stays on the
        // rendered note.
        return true;
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The current offset is saved before the mode flips, so switching into fixed mode pins
            // the preview where it is now.
            savedScrollY = previewScroll.getScrollY();
            fixedScroll = !fixedScroll;
            if (fixedScroll) {
                ViewUtilsKt.showShortToast(context, "Fixed");
            } else {
                ViewUtilsKt.showShortToast(context, "Scroll");
            }
            return true;
        }
    }
}
