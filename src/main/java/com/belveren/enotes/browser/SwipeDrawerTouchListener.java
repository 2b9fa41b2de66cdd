/*
 * Turns horizontal flings on a view into drawer openings: a rightward fling opens the start drawer
 * and a leftward one the end drawer. onTouch first forwards every event to the floating action
 * button, then feeds a GestureDetector whose listener judges the fling. A swiping speed of 0 in
 * preferences turns flings off entirely.
 */
package com.belveren.enotes.browser;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;

public class SwipeDrawerTouchListener implements View.OnTouchListener {

    private final MainScreen fileBrowser;
    private final GestureDetector gestureDetector;
    /**
     * The start drawer layout is looked up once; the end drawer is reached through the browser
     * instead.
     */
    DrawerLayout drawerLayout;
    /**
     * Read once in the constructor, so a later change to the preference does not reach this
     * instance.
     */
    private int minFlingVelocity;

    public SwipeDrawerTouchListener(MainScreen browser) {

        fileBrowser = browser;
        drawerLayout = browser.getMain().findViewById(R.id.start_drawer_layout);
        gestureDetector = new GestureDetector(fileBrowser.getMain(), new FlingGestureListener());
        minFlingVelocity = AppPreferences.getInstance().getSwipingSpeed();
    }

    public void openEndDrawer() {
        fileBrowser.getRightDrawer().openDrawer(Gravity.END);
    }

    public void openStartDrawer() {
        // Acts only when the start drawer is unlocked.
        if (drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Exceptions from either consumer are swallowed, and the event is then reported as
        // unhandled.
        try {
            fileBrowser.getFab().onTouch(event);

            if (minFlingVelocity != 0) {
                return gestureDetector.onTouchEvent(event);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {

            try {
                float deltaX = to.getX() - from.getX();
                float deltaY = to.getY() - from.getY();

                // A fling counts only if it is mostly horizontal, longer than 100 pixels and
                // faster than minFlingVelocity. For example, deltaX -200 with deltaY 40 passes,
                // since 200 > 160 and 200 > 100, so given enough speed it opens the end drawer.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 4 &&
                        Math.abs(deltaX) > 100 &&
                        Math.abs(velocityX) > minFlingVelocity) {

                    if (deltaX > 0) {
                        openStartDrawer();
                    } else {
                        openEndDrawer();
                    }

                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
