/*
 * A LinearLayout that shows or hides itself with the soft keyboard by watching global layout
 * changes of the activity's root view. attachLayoutListener must run before onGlobalLayout or
 * detachLayoutListener, since both use the anchor view it stores. EditActivity attaches in
 * onResume and detaches in onPause when the listener setting is on.
 */
package com.belveren.enotes.e;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.belveren.enotes.AppSettings;

public class SymbolBarLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private View anchorView;

    public SymbolBarLayout(Context context) {
        super(context);
    }

    public SymbolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SymbolBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void detachLayoutListener() {
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void attachLayoutListener(Activity activity) {
        anchorView = activity.getWindow().getDecorView().getRootView();
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = anchorView.getHeight();
        // The bar is shown only while the soft keyboard takes more than a third of the screen
        int keypadHeight = screenHeight - (r.bottom - r.top);
        if (keypadHeight > screenHeight / 3) {
            if (!AppSettings.get().isSymbolBarEnabled()) return;
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);

        }

    }


}
