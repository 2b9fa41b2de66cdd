/*
 * DrawerLayout whose end drawer is pinned open in landscape when the lock-drawer preference is on.
 * Both open methods post applyRightDrawerState 300 ms later. Here, open means locked open, and the
 * overridden setDrawerLockMode records that lock so touch interception stops while it holds.
 */
package com.belveren.enotes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;

public class RightDrawer extends DrawerLayout {

    private boolean isRightLocked;

    public RightDrawer(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * In the else branch, the method acts only if the drawer is currently locked open: it hides
     * the second container and unlocks, and it closes the drawers only when requestFocus is true.
     */
    private void applyRightDrawerState(MainScreen ms, boolean requestFocus) {
        boolean landscape = ms.getMain().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape && AppPreferences.getInstance().isLockDrawer()) {
            findViewById(R.id.right_drawer_container2).setVisibility(View.VISIBLE);
            openDrawer(Gravity.END);
            setDrawerLockMode(LOCK_MODE_LOCKED_OPEN);
            setScrimColor(Color.TRANSPARENT);
            ms.getFab().slideInVertical();
            ms.getFabUp().slideOutHorizontal();
            ms.getFab2().slideIn();
            ms.getFab().showPlusIcon();
        } else {
            if (!isRightDrawerOpen()) {
                return;
            }
            ms.getMain().findViewById(R.id.right_drawer_container2).setVisibility(View.GONE);
            setDrawerLockMode(LOCK_MODE_UNLOCKED);
            setScrimColor(Color.TRANSPARENT);
            if (requestFocus) {
                closeDrawers();
            }
        }
    }

    public void openRightDrawer(MainScreen ms) {
        openRightDrawerDelayed(ms, true);
    }


    public void openRightDrawerDelayed(MainScreen ms, boolean requestFocus) {
        Runnable applyState = () -> applyRightDrawerState(ms, requestFocus);
        // Handler() uses the calling thread's looper, so this must run on a looper thread such as
        // the main one.
        Handler handler = new Handler();
        handler.postDelayed(applyState, 300);
    }


    /**
     * A drawer opened by swiping but not locked counts as closed here.
     */
    public boolean isRightDrawerOpen() {
        return getDrawerLockMode(Gravity.END) == LOCK_MODE_LOCKED_OPEN;
    }

    public void openEndDrawer() {
        openDrawer(Gravity.END);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While locked open, touches are never intercepted and go straight to the children.
        if (isRightLocked){
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    /**
     * Any mode other than LOCK_MODE_LOCKED_OPEN clears the flag. Only this one-argument overload
     * updates it.
     */
    @Override
    public void setDrawerLockMode(int lockMode) {
        super.setDrawerLockMode(lockMode);
        isRightLocked = lockMode==LOCK_MODE_LOCKED_OPEN;
    }
}
