/*
 * Wires the index panel's toggle button in the main activity to an IndexSwitchListener, which
 * flips the panel switcher and asks the activity to open the folder index.
 */
package com.belveren.enotes.indexpanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belveren.enotes.Main;
import com.belveren.enotes.R;

import kotlin.jvm.internal.Intrinsics;

public final class IndexPanelBinder {
    private final Main activity;

    public IndexPanelBinder(Main activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * Call only once the activity's layout holds both views, since each lookup throws if one is
     * missing. refreshColor runs before any click so the button's tint matches whichever child the
     * switcher already shows.
     */
    public final void bindIndexPanel() {
        IndexSwitchListener.Callback callback = new IndexSwitchListener.Callback() {
            @Override
            public void onToggle(boolean forceLoad) {
                // Forwards the listener's flag unchanged; the toggle in IndexSwitchListener passes
                // false.
                activity.openFolderIndex(forceLoad);
            }
        };
        View findViewById = activity.findViewById(R.id.indexPanelSwitcher);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "activity.findViewById(R.id.indexPanelSwitcher)");
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById;
        View findViewById2 = activity.findViewById(R.id.globaIndexButtonImage);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "activity.findViewById(R.id.globaIndexButtonImage)");
        IndexSwitchListener indexSwitchListener = new IndexSwitchListener(viewSwitcher, (ImageView) findViewById2, callback);
        indexSwitchListener.refreshColor();
        activity.findViewById(R.id.globaIndexButtonImage).setOnClickListener(indexSwitchListener);
    }
}
