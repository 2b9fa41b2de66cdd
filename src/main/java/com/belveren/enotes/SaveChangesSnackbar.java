/*
 * Wraps a Material snackbar that asks the user to save the note open on the main screen. The
 * snackbar is built once in the constructor and stays up until it is dismissed. Tapping SAVE saves
 * through the document loader, while swiping it away runs the SaveCallback the caller supplied.
 */
package com.belveren.enotes;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.belveren.enotes.appcontext.MainScreen;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a "Save changes" prompt; its SAVE action hands the current file to the document loader's
 * saveFile.
 */
public final class SaveChangesSnackbar implements View.OnClickListener {

    public interface SaveCallback {

        void onConfirm();
    }

    private Snackbar snackbar;
    private final MainScreen controller;
    private final SaveCallback callback;


    public SaveChangesSnackbar(MainScreen controller, SaveCallback callback) {
        this.controller = controller;
        this.callback = callback;
        // LENGTH_INDEFINITE keeps the prompt on screen until SAVE, a swipe or dismiss removes it.
        Snackbar sb = Snackbar.make(controller.getMain().findViewById(R.id.coordinator_layout), "Save changes", Snackbar.LENGTH_INDEFINITE);
        sb.setAction("SAVE", this);
        sb.setTextColor(ContextCompat.getColor(EnotesApp.context, R.color.white));
        sb.setActionTextColor(ContextCompat.getColor(EnotesApp.context, R.color.base3));
        this.snackbar = sb;
    }

    public final void dismiss() {
        this.snackbar.dismiss();
    }

    public final void show() {
        this.snackbar.getView().setBackgroundColor(ContextCompat.getColor(EnotesApp.context, R.color.blue));
        this.snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar sb, int event) {
                // Only a swipe runs onConfirm; all other events are ignored.
                if (event == DISMISS_EVENT_SWIPE) {
                    SaveChangesSnackbar.this.callback.onConfirm();
                }
            }
        });
        this.snackbar.show();
    }

    @Override
    public void onClick(View view) {
        // This dismissal is not a swipe, so onConfirm does not run on a SAVE tap; only saveFile
        // does.
        dismiss();
        controller.getDocumentLoader().saveFile(controller.getName());
    }
}
