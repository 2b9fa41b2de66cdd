/*
 * A plain ListView subclass that only passes on the constructor arguments used by layout
 * inflation.
 */
package com.belveren.enotes.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewBuffer
        extends ListView {
    public ListViewBuffer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
