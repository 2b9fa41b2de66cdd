/*
 * Toggles the index panel between its two switcher children on each click, saves the chosen child
 * index in AppPreferences and tints the button to match. Only a switch to the second child calls
 * back to load the index.
 */
package com.belveren.enotes.indexpanel;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belveren.enotes.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class IndexSwitchListener implements View.OnClickListener {

    private final ViewSwitcher switcher;
    private final ImageView buttonImage;
    private final Callback callback;

    public IndexSwitchListener(ViewSwitcher switcher, ImageView buttonImage, Callback callback) {
        Intrinsics.checkParameterIsNotNull(switcher, "switcher");
        Intrinsics.checkParameterIsNotNull(buttonImage, "buttonImage");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.switcher = switcher;
        this.buttonImage = buttonImage;
        this.callback = callback;
    }

    // White while the first child is shown, the highlight colour otherwise.
    public final void refreshColor() {
        if (this.switcher.getDisplayedChild() == 0) {
            this.buttonImage.setColorFilter(Color.WHITE);
        } else {
            this.buttonImage.setColorFilter(0xFF073642);
        }
    }

    /**
     * From child 1 it returns to child 0 with a white tint and no callback. From any other child
     * it shows child 1, stores 1, calls onToggle with false as forceLoad, then sets the second
     * colour.
     */
    @Override
    public void onClick(View view) {
        if (this.switcher.getDisplayedChild() == 1) {
            this.switcher.setDisplayedChild(0);
            AppPreferences.getInstance().setIndexTab(0);
            this.buttonImage.setColorFilter(Color.WHITE);
            return;
        }
        this.switcher.setDisplayedChild(1);
        AppPreferences.getInstance().setIndexTab(1);
        this.callback.onToggle(false);
        this.buttonImage.setColorFilter(0xFF073642);
    }

    public interface Callback {
        void onToggle(boolean forceLoad);
    }
}
