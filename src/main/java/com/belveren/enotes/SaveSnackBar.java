/*
 * Shows an indefinite "Save changes" snackbar whose SAVE action saves the current file through the
 * file reader and then dismisses the bar. hide dismisses the bar only when one exists and is
 * showing.
 */
package com.belveren.enotes;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SaveSnackBar implements View.OnClickListener{

    private final AppContext controller;

    SaveSnackBar (AppContext controller) {
        this.controller = controller;
    }

    private Snackbar sb;

    public void hide() {
        if (this.sb != null) {
            if (this.sb.isShown()) {
                this.sb.dismiss();
            }
        }
    }

    public void saveSnackBar(){

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)controller.main().findViewById(R.id.coordinator_layout);
            // The indefinite length keeps the bar up until SAVE is tapped or hide is called. Each
            // call replaces the stored reference.
            this.sb = Snackbar.make(coordinatorLayout, "Save changes", Snackbar.LENGTH_INDEFINITE).setAction("SAVE",this);
        this.sb.show();

    }

    @Override
    public void onClick(View view) {
        controller.getFileReader().saveFileToCurrentDir(controller.getCurrentFile());
        sb.dismiss();
    }
}
