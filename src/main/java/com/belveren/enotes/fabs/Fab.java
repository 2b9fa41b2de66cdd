/*
 * Floating action button that hides and shows itself by sliding, while staying VISIBLE. Horizontal
 * slides set the shown flag, which isShown reports. Vertical slides set movedOut, so the two
 * directions are tracked separately and can combine. applyOptions places the button from the
 * stored preferences. onTouch, fed raw events by the host, turns taps into slides back into view.
 * Every animation is posted, so it runs after pending layout and reads the measured size at that
 * point.
 */
package com.belveren.enotes.fabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.belveren.enotes.preferences.AppPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Fab extends FloatingActionButton {

    /**
     * Set by slideIn and cleared by slideOutHorizontal; this flag is the only record of the
     * horizontal state.
     */
    private boolean shown;
    /**
     * True between slideOutVertical and slideInVertical; while it is set, any tap handled in
     * onTouch brings the button back up.
     */
    private boolean movedOut;
    /**
     * Created lazily on the first onTouch call.
     */
    private GestureDetector gestureDetector;

    public Fab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void slideIn() {
        setVisibility(View.VISIBLE);
        shown = true;
        post(() -> animate()
                .translationX(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start());
    }

    /**
     * Reports the slide flag, not View visibility, so the double-tap toggle in onTouch can tell
     * whether the button is slid out.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public final void slideOutVertical() {
        post(() -> animate()
                .translationY(getMeasuredHeight() * 2f)
                .setInterpolator(new AccelerateInterpolator(2))
                .start());
        // The flag is set at once, before the posted animation has run.
        movedOut = true;
    }

    public void slideOutHorizontal() {
        shown = false;
        post(() -> animate()
                .translationX(getMeasuredWidth() * 2f)
                .setInterpolator(new AccelerateInterpolator(2))
                .start());
    }

    public final void applyOptions(boolean animate) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (AppPreferences.getInstance().isShowFab()) {
                    // If the button is enabled but animate is false, nothing moves and the button
                    // keeps its current position.
                    if (animate) slideIn();
                } else {
                    slideOutHorizontal();
                }

                // Checked after the first branch, so a reader padding of 8 hides the button even
                // when it is enabled. That slide-out is posted after any slide-in, so it runs
                // last.
                if (AppPreferences.getInstance().getReaderPadding() == 8) {
                    slideOutHorizontal();
                }
            }
        };

        runnable.run();

    }

    /**
     * Returns false so the event is not consumed and the host still handles it.
     */
    public final boolean onTouch(MotionEvent motionEvent) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (movedOut) {
                        slideInVertical();
                    } else if (!AppPreferences.getInstance().isShowFab() || AppPreferences.getInstance().getReaderPadding() == 8) {
                        if (!isShown()) {
                            slideIn();
                        } else {
                            slideOutHorizontal();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (movedOut) {
                        slideInVertical();
                    }
                    return true;
                }
            });
        }
        if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    public final void slideInVertical() {
        post(() -> animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start());
        movedOut = false;
    }

}
