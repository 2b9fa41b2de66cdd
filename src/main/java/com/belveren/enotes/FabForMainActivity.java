/*
 * A floating action button with the parent's three constructors, plus two calls that swap its
 * image between an edit icon and a plus icon.
 */
package com.belveren.enotes;

import android.content.Context;
import android.util.AttributeSet;

public class FabForMainActivity extends Fab {
    public FabForMainActivity(Context context) {
        super(context);
    }

    public FabForMainActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabForMainActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showEditIcon () {
        setImageResource(R.drawable.ic_edit_white_24dp);
    }

    public void showAddIcon () {
        setImageResource(R.drawable.en_plus);
    }

}
