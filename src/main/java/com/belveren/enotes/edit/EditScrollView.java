/*
 * A NestedScrollView that forwards each scroll change to one optional listener, set with
 * setMyScrollListener, before the default handling runs.
 */
package com.belveren.enotes.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public final class EditScrollView extends NestedScrollView {
    private ScrollListener scrollListener;

    /**
     * Holds one listener; a new one replaces the old, and null stops the forwarding.
     */
    public final void setMyScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        ScrollListener listener = this.scrollListener;
        if (listener != null) {
            listener.onScroll(this,l,t,oldl,oldt);
            }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public EditScrollView(Context c, AttributeSet attr) {
        this(c, attr, 0);
    }

    public EditScrollView(Context c, AttributeSet attr, int defStyle) {
        super(c, attr, defStyle);
    }

    public interface ScrollListener {
        void onScroll(EditScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
