/*
 * Abstract base for an open file, holding its path, name and modified flag in public fields, plus
 * a helper that shows a short message through snackbarParent.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class FileEntry {
    public CoordinatorLayout snackbarParent;
    public boolean modified;
    public Activity activity;

    public abstract Activity getActivity();

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String path;
    public String name;


    /**
     * snackbarParent must be set first. The cast assumes the snackbar's view is laid out inside a
     * CoordinatorLayout, where the message is centered and given the base02 background color.
     */
    public void showSnackbar(String msg){
        Snackbar bar = Snackbar.make(snackbarParent, msg, Snackbar.LENGTH_SHORT);
        final View sbView = bar.getView();
        CoordinatorLayout.LayoutParams params=(CoordinatorLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        sbView.setLayoutParams(params);
        sbView.setBackgroundColor(ContextCompat.getColor(EnotesApp.context, R.color.base02));
        bar.show();
    }
}
