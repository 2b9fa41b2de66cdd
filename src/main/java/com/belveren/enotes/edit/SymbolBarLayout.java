/*
 * A symbol bar row that, after attachToWindow registers it on the window's root view, shows itself
 * while the soft keyboard appears open and hides itself otherwise. Each global layout compares the
 * root view's height with the visible frame height.
 */
package com.belveren.enotes.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.belveren.enotes.preferences.AppPreferences;

public class SymbolBarLayout extends LinearLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    public SymbolBarLayout(Context context, AttributeSet attrs) { super(context,attrs); }
    public void attachToWindow(Activity parent) {
        rootView = parent.getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Needs attachToWindow to have run first, because that call sets rootView.
     */
    public void detachFromWindow(){
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getHeight();

        // Example: a root height of 2400 with a visible frame of 1500 gives 900, which is above
        // 800, so the bar shows if its preference allows; with the preference off, the visibility
        // is left unchanged.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // The keyboard counts as shown when it covers more than a third of the root view
        if (keypadHeight > screenHeight / 3) {
            if(!AppPreferences.getInstance().isSbShow()) return;
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
