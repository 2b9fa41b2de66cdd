/*
 * A ScrollView that reports each scroll change to one optional listener before the default
 * handling runs. EditActivity passes its editor and preview scroll views to LivePreviewHelper.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class EditScrollView extends ScrollView {
    public EditScrollView(Context context) {
        super(context);
    }

    public EditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks.
     */
    private ScrollListener myScrollListener;

    /**
     * l and t are the new horizontal and vertical offsets, and oldl and oldt the previous ones, as
     * ScrollView passes them.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (myScrollListener != null)
            myScrollListener.onScroll(this,l,t,oldl,oldt);
        super.onScrollChanged(l,t,oldl,oldt);
    }

    public interface ScrollListener {
        public void onScroll(EditScrollView v, int l, int t, int oldl, int oldt);
    }

    public void setMyScrollListener(ScrollListener l) {
        myScrollListener = l;
    }

}
