/*
 * Fab variant whose icon switches between a plus drawable and an edit drawable; neither method
 * changes the slide state.
 */
package com.belveren.enotes.fabs;

import android.content.Context;
import android.util.AttributeSet;

import com.belveren.enotes.R;

public final class FabForMainActivity extends Fab {


    public FabForMainActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showPlusIcon() {
        setImageResource(R.drawable.en_plus);
    }

    public final void showEditIcon() {
        setImageResource(R.drawable.ic_edit_white_24dp);
    }
}
