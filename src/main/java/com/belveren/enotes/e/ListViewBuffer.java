/*
 * A ListView subclass that adds nothing beyond the three standard view constructors, so it can be
 * named in layouts and inflated like a plain ListView.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewBuffer extends ListView {
    public ListViewBuffer(Context context) {
        super(context);
    }

    public ListViewBuffer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewBuffer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
