/*
 * Finishes the activity given at construction whenever the view it is attached to is clicked.
 */
package com.belveren.enotes.e;

import android.app.Activity;
import android.view.View;

public class FabClick implements View.OnClickListener {

    private Activity activity;

    FabClick(Activity ma) {
        activity = ma;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
