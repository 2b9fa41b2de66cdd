/*
 * Keeps a preview scroll view (mSv2) at the same relative position as the editor scroll view
 * (mSv1), and lets a double tap on the web view pin the preview at a saved position instead. One
 * object serves as the web view's client and touch listener and as scroll listener for both scroll
 * views. turnOn registers all of these and turnOff removes them. A scroll of mSv1, turnOn or a
 * finished page load calls sync, which posts a delayed setScrollY on mSv2. isLoadingPage is true
 * from page start until 300 ms after it finishes, and while it is set, scroll events on mSv2 do
 * not overwrite the pinned position.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belveren.enotes.MyWebView;

public class SyncScroll extends android.webkit.WebViewClient implements View.OnTouchListener,
    EditScrollView.OnMyScrollListener {

    private final Dt editorHost;
    private EditScrollView mSv1, mSv2;
    /**
     * Preview position restored while isFixed is set; it is captured on each double tap and on
     * scrolls of mSv2 that happen outside a page load.
     */
    private int mFixedY;
    private MyWebView mWebView;
    private GestureDetector mGD;
    private boolean isFixed;
    private boolean isLoadingPage;
    private Context mContext;
    /**
     * Target computed by sync and read later by ApplySyncScroll; a newer sync before the post runs
     * overwrites it, so the runnable applies the latest value.
     */
    private int mNewY;

    /**
     * Only configures the web view (JavaScript, pinch zoom without on-screen controls); no
     * listener is registered until turnOn is called.
     */
    SyncScroll(Dt editorHost, MyWebView webView, EditScrollView sv1, EditScrollView sv2) {
        mSv1 = sv1;
        mSv2 = sv2;
        this.editorHost = editorHost;
        mContext = this.editorHost.edit();
        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public boolean onTouch( View aView, MotionEvent aEvent ) {

        // Формируем системный обработчик двойного тапа один раз (первичная инициализация)
        if( mGD == null ){
            DoubleTapListener aListener = new DoubleTapListener();
            // Created lazily on the first touch and then reused, so double-tap state carries
            // across events.
            mGD = new GestureDetector( aListener );
        }

        // Отправляем события в системный обработчик
        mGD.onTouchEvent( aEvent );

        // Даем возможность продолжить обработку (скролл)
        return false;
    }

    // Double tap toggles between fixed and synchronized preview scrolling
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap( MotionEvent aEvent ) {
            // The current position is captured before toggling, so entering fixed mode pins the
            // preview where it is now.
            mFixedY = mSv2.getScrollY();
            isFixed = !isFixed;
            if(isFixed) {
                Toast.makeText(mContext, "Fixed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Scroll", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    class ClearLoadingFlag implements Runnable {
        public void run() {
            isLoadingPage = false;
        }
    }

    @Override
    public void onPageStarted(WebView aView, String aUrl, Bitmap aFavicon) {
        isLoadingPage = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        sync();
        // The flag is cleared 300 ms later rather than at once, so scroll events still arriving
        // from the new page's layout do not replace mFixedY.
        view.postDelayed(new ClearLoadingFlag(), 300);
    }

    // Blocks all navigation inside the preview
    @Override
    public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {
        // Returning true stops the WebView from loading the requested URL.
        return true;
    }

    public void turnOff() {
        mSv1.setMyScrollListener(null);
        mSv2.setMyScrollListener(null);
        mWebView.setWebViewClient(null);
        mWebView.setOnTouchListener(null);
    }

    public void turnOn() {
        // Each turnOn starts in synchronized mode, whatever mode was active before turnOff.
        isFixed = false;
        mSv1.setMyScrollListener(this);
        mSv2.setMyScrollListener(this);
        mWebView.setOnTouchListener(this);
        mWebView.setWebViewClient(this);
        sync();
    }

    @Override
    public void scrolling(EditScrollView aView, int aX, int aY, int aOldX, int aOldY) {
        // Views are matched by id: a scroll of mSv1 drives the preview, and any other view only
        // updates the pinned position.
        if( aView.getId() == mSv1.getId() ){
            sync();
        } else {
            // Скролл вьюхи, пришедший после загрузки страницы, зафиксируем новый Y
            if( isFixed && !isLoadingPage ){
                mFixedY = mSv2.getScrollY();
            }
        }
    }

    class RestoreFixedScroll implements Runnable {
        public void run() {
            mSv2.setScrollY(mFixedY);
        }
    }

    class ApplySyncScroll implements Runnable {
        public void run() {
            mSv2.setScrollY(mNewY);
        }
    }

    private void sync() {
        if (editorHost.edit().isLivePreviewVisible()) {
            int aMaxEdt = getHeight(mSv1);
            // A zero scroll range would make the ratio below divide by zero, so nothing is
            // scheduled.
            if (0 == aMaxEdt) {
                return;
            }

            if (isFixed) {
                // Если задан фиксированный скролл - восстановим его после 100 мс (может успеет перерисоваться)
                mSv2.postDelayed(new RestoreFixedScroll(), 100);
            } else {
                int aMaxWeb = getHeight(mSv2);
                // Scales the editor's fraction onto the preview's range, e.g. scroll 250 of range
                // 1000 with preview range 4000 gives 250 / 1000 * 4000 = 1000.
                mNewY = (int) (mSv1.getScrollY() / (float) aMaxEdt * aMaxWeb);

                // Сохраняем значение скролла веба не раньше, чем через 100 мс (может успеет перерисоваться)
                mSv2.postDelayed(new ApplySyncScroll(), 100);
            }
        }
    }

    private int getHeight(ScrollView aView) {
        // Scrollable range is the first child's height minus the viewport height, e.g. 3000 - 800
        // = 2200; the view must already have a child at index 0.
        return aView.getChildAt(0).getHeight() - aView.getHeight();
    }
}
