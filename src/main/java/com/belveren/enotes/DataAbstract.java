/*
 * Abstract base that holds shared editor state (current file name, its directory, a markdown flag,
 * activity and layout references) behind plain setters and getters, and shows a centered short
 * snackbar; subclasses supply activity().
 */
package com.belveren.enotes;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public abstract class DataAbstract {

    public String mCurrentFile;
    public CoordinatorLayout mCoordinatorLayout;
    public String mCurrentDirectory;
    public Activity mActivity;
    public boolean isMd;
    public Toast mToast;

    abstract public Activity activity();

    /**
     * mCoordinatorLayout must be set before this is called. The cast below requires the snackbar
     * view's layout params to be CoordinatorLayout params.
     */
    public void snackMAShort(String message) {
        Snackbar s = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_SHORT);

        View view = s.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // Both centering flags replace the snackbar's usual bottom placement, so the message
        // appears mid-screen.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        view.setLayoutParams(params);
        s.show();
    }

    public void setCurrentFile(String value){
        mCurrentFile = value;
    }

    public void setMdFlag(boolean value) {
        isMd = value;
    }

    public String getCurrentFile() {
        return mCurrentFile;
    }

    public void setCurrentFileDirectory(String value) {
        mCurrentDirectory = value;
    }

    public String getCurrentFileDirectory(){
        return mCurrentDirectory;
    }
}
